/*
 * Collects a login and password, checks that neither is empty, then runs an AuthTokenLoader with
 * them. A non-empty loader result is taken as the auth token and passed with the credentials to
 * the host LoginActivity, while an empty one marks the password as wrong. The sign-in click
 * listener is attached only between onResume and onPause.
 */
package app.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;

import ru.ots_net.moidomkhotkovo.LoginActivity;
import ru.ots_net.moidomkhotkovo.R;

import accounts.Credentials;
import loaders.AuthTokenLoader;

public class LoginFragment extends Fragment implements LoaderManager.LoaderCallbacks<String>,
        View.OnClickListener {

    private TextInputEditText loginField;
    private TextInputEditText passwordField;
    private Button signInButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_form, container, false);
        this.loginField  = view.findViewById(R.id.login);
        this.passwordField = view.findViewById(R.id.password);
        this.signInButton = view.findViewById(R.id.btn_sign_in);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removed again in onPause, so a click cannot start a load while the fragment is not
        // resumed.
        signInButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        signInButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v == signInButton) {
            // Only one error is shown per click: the password is checked only once the login is
            // filled.
            if (TextUtils.isEmpty(loginField.getText())) {
                loginField.setError(getString(R.string.error_field_required));
            } else if (TextUtils.isEmpty(passwordField.getText())) {
                passwordField.setError(getString(R.string.error_field_required));
            } else {
                // restartLoader drops any earlier loader with this id, so each click builds a new
                // AuthTokenLoader through onCreateLoader with the field values at that moment.
                getLoaderManager().restartLoader(R.id.auth_token_loader, null, this);
            }
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        if (id == R.id.auth_token_loader) {
            // Errors from an earlier attempt are cleared when a new one starts.
            loginField.setError(null);
            passwordField.setError(null);
            return new AuthTokenLoader(getActivity().getApplicationContext(),
                    loginField.getText().toString(),
                    passwordField.getText().toString());
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String result) {

        if (loader.getId() == R.id.auth_token_loader) {
            // Null or empty both count as a failed sign-in.
            if (!TextUtils.isEmpty(result)) {
                // The cast requires the host activity to be a LoginActivity.
                LoginActivity activity = (LoginActivity) getActivity();
                activity.addAccount(
                        new Credentials(loginField.getText().toString()),
                        passwordField.getText().toString(),
                        result
                );
            } else {
                passwordField.setError(getString(R.string.error_incorrect_password));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }
}
