/*
 * Drives the real activities under Robolectric against a Python stub of the API, started once per
 * class on a free local port whose address goes into the api.url property that ApiClient reads.
 * Each test signs in through the login form, then polls while idling the main looper until the
 * results reach the screen. The tests cover the stored account, field errors, highlight and
 * playback, double taps, and a picked start time that outlives recreation.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ots_net.moidomkhotkovo.FullscreenActivity;
import ru.ots_net.moidomkhotkovo.LoginActivity;
import ru.ots_net.moidomkhotkovo.R;

/** Runs the app from LoginActivity against the stub API server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The stub's process, started before the first test and destroyed after the last.
     */
    private static Process server;

    @BeforeClass
    public static void startStubServer() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed again so the stub can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/api_server.py", "" + port).inheritIO().start();
        // Set before any activity is built, since ApiClient reads it each time it makes a service.
        System.setProperty("api.url", "http://localhost:" + port + "/");
        // Connects until the stub accepts, failing after 200 refused tries 50 ms apart, about 10
        // seconds.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                assertTrue(i < 200);
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopStubServer() {
        server.destroy();
    }

    /**
     * Each failed check sleeps 25 ms and then idles the main looper, so results posted from
     * background loads are delivered. After 400 failed checks, about 10 seconds, the test fails. A
     * condition that is already true returns without idling.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns at once; any answer from the API appears only after the main looper is idled, which
     * is why callers follow it with waitFor.
     */
    static void signIn(LoginActivity activity, String login, String password) {
        ((TextView) activity.findViewById(R.id.login)).setText(login);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    /**
     * Waits first for the records screen's grid to exist, then for exactly streams cells, and
     * returns that grid.
     */
    private static RecyclerView signedInGrid(LoginActivity activity, String login, String password, int streams)
            throws InterruptedException {
        signIn(activity, login, password);
        waitFor(() -> activity.findViewById(R.id.streams_recycler_view) != null);
        RecyclerView grid = activity.findViewById(R.id.streams_recycler_view);
        waitFor(() -> grid.getChildCount() == streams);
        return grid;
    }

    @Test
    public void signInStoresAccountWithTokenAndOpensRecords() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        RecyclerView grid = signedInGrid(activity, "anna", "secret", 2);
        AccountManager accountManager = AccountManager.get(activity);
        Account account = accountManager.getAccountsByType("ru.ots_net")[0];
        assertEquals("anna", account.name);
        assertEquals("secret", accountManager.getPassword(account));
        assertNotNull(accountManager.peekAuthToken(account, "ru.ots_net.TOKEN_FULL_ACCESS"));
        assertEquals("Entrance", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("Yard", ((TextView) grid.getChildAt(1)).getText().toString());
        // Replaces the stored token with one the stub is expected to refuse, so the recreated
        // records screen fails to load streams and shows the error toast.
        accountManager.setAuthToken(account, "ru.ots_net.TOKEN_FULL_ACCESS", "expired");
        controller.recreate();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_load_streams), ShadowToast.getTextOfLatestToast());
        // A fresh activity signing in as another user replaces the first account and lists only
        // that user's stream.
        RecyclerView borisGrid = signedInGrid(Robolectric.setupActivity(LoginActivity.class), "boris", "qwerty", 1);
        assertEquals("Parking", ((TextView) borisGrid.getChildAt(0)).getText().toString());
    }

    @Test
    public void signInShowsEachErrorOnItsFieldAndStoresNothing() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        TextView login = activity.findViewById(R.id.login);
        TextView password = activity.findViewById(R.id.password);
        String required = activity.getString(R.string.error_field_required);
        // An empty field's required error is checked right after the click, with no waiting, and
        // appears only on that field.
        signIn(activity, "", "secret");
        assertEquals(required, login.getError().toString());
        assertNull(password.getError());
        signIn(activity, "anna", "");
        assertEquals(required, password.getError().toString());
        // A wrong password is known only after the API answers, so its error is waited for.
        // Nothing is stored, and the sign-in button is still on screen.
        signIn(activity, "anna", "wrong");
        String incorrect = activity.getString(R.string.error_incorrect_password);
        waitFor(() -> password.getError() != null && incorrect.equals(password.getError().toString()));
        assertNull(login.getError());
        assertEquals(0, AccountManager.get(activity).getAccountsByType("ru.ots_net").length);
        assertNotNull(activity.findViewById(R.id.btn_sign_in));
    }

    @Test
    public void tapHighlightsAndPlayShowsTheLastHourFullScreen() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        RecyclerView grid = signedInGrid(activity, "anna", "secret", 2);
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 0xFF00FFFF is Color.CYAN for the selected cell; 0 is Color.TRANSPARENT.
        assertEquals(0xFF00FFFF, ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
        activity.findViewById(R.id.record_play_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = intent.getStringExtra("stream_url_param");
        // The stub stream's server followed by the getRecordUrl pattern, with a duration of 3600
        // seconds, one hour.
        assertTrue(url, url.matches("http://localhost:8081/dvr/yard/index-\\d+-3600\\.m3u8"));
        // The captured intent starts a real FullscreenActivity, to check its title and that its
        // VideoView got the same URL.
        FullscreenActivity player = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        assertEquals("Yard", player.getTitle().toString());
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
    }

    @Test
    public void doubleTapPlaysTheTappedStreamButASlowSecondTapDoesNot() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        RecyclerView grid = signedInGrid(activity, "anna", "secret", 2);
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Robolectric's clock stands still while the looper isn't idled, so this second click
        // falls within the double-tap timeout and plays the tapped stream.
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("entrance", intent.getStringExtra("stream_fid_param"));
        assertTrue(intent.getStringExtra("stream_url_param").contains("/entrance/index-"));
        // Moving the clock on by one second puts the next click past the double-tap timeout, so it
        // only selects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedTimeMovesTheRangeAndSurvivesRecreation() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        signedInGrid(controller.get(), "anna", "secret", 2);
        // Play starts disabled after recreation, so a cell is tapped again before a time is
        // picked.
        controller.recreate();
        assertFalse(controller.get().findViewById(R.id.record_play_button).isEnabled());
        RecyclerView grid = controller.get().findViewById(R.id.streams_recycler_view);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        TextView from = controller.get().findViewById(R.id.time_from);
        // Tapping the start time opens a date picker whose confirmation opens a time picker; month
        // 0 is January.
        from.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2026, 0, 2);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(3, 4);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar.set keeps the current milliseconds, which the division by 1000 below drops when
        // turning the expected start into Unix seconds.
        Calendar picked = Calendar.getInstance();
        picked.set(2026, 0, 2, 3, 4, 0);
        // The field must show the time in this format: medium date and short time, in the default
        // locale.
        String pickedText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(picked.getTime());
        assertEquals(pickedText, from.getText().toString());
        // A second recreation checks that the picked start survives in saved state and still sets
        // the playlist URL.
        controller.recreate();
        LoginActivity activity = controller.get();
        assertEquals(pickedText, ((TextView) activity.findViewById(R.id.time_from)).getText().toString());
        activity.findViewById(R.id.record_play_button).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("stream_url_param");
        assertTrue(url, url.startsWith("http://localhost:8081/dvr/entrance/index-" + picked.getTimeInMillis() / 1000 + "-"));
    }
}
