package accounts;

import android.accounts.Account;

/**
 * The app's account on the device: named by the login, of type "ru.ots_net".
 */
public class Credentials extends Account {

    public Credentials(String login) {
        super(login, "ru.ots_net");
    }
}
