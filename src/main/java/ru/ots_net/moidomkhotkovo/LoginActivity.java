package ru.ots_net.moidomkhotkovo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import accounts.Credentials;
import app.ui.LoginFragment;
import app.ui.RecordsFragment;

/**
 * Shows LoginFragment, then, once signed in, RecordsFragment.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LoginFragment()).commit();
        }
    }

    /**
     * Stores the account with its password and token in place of any earlier account, as
     * RecordsFragment uses the first one, then opens the records screen.
     */
    public void addAccount(Credentials credentials, String password, String token) {
        AccountManager accountManager = AccountManager.get(this);
        for (Account account : accountManager.getAccountsByType(credentials.type)) {
            accountManager.removeAccountExplicitly(account);
        }
        accountManager.addAccountExplicitly(credentials, password, null);
        accountManager.setAuthToken(credentials, "ru.ots_net.TOKEN_FULL_ACCESS", token);
        // Called from onLoadFinished, where only a commit allowing state loss is let through.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new RecordsFragment()).commitAllowingStateLoss();
    }
}
