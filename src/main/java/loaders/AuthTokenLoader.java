package loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

import network.ApiClient;
import ru.ots_net.moidomkhotkovo.api.AuthService;

/**
 * Asks the API for a token with a login and password; the result is null when the API refuses
 * them or can't be reached.
 */
public class AuthTokenLoader extends AsyncTaskLoader<String> {

    private final String login;
    private final String password;

    public AuthTokenLoader(Context context, String login, String password) {
        super(context);
        this.login = login;
        this.password = password;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        try {
            return ApiClient.createService(AuthService.class, null)
                    .token(login, password).execute().body();
        } catch (IOException e) {
            return null;
        }
    }
}
