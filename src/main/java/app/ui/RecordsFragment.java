/*
 * Lets the user choose a time range and one of the account's streams, then opens that stream's
 * recording for the range in FullscreenActivity. Two calendars hold the range; tapping a time view
 * runs a date dialog and then a time dialog through DatePickerListener and TimePickerListener,
 * which write that same calendar and update the view. The stream list is loaded asynchronously: an
 * auth token is requested from AccountManager, then StreamService is called through Retrofit and
 * the result feeds a StreamsAdapter whose select and double-tap callbacks come back here. The
 * range and selection survive recreation through onSaveInstanceState and onCreateView.
 */
package app.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.ui.styles.StreamsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.ots_net.moidomkhotkovo.FullscreenActivity;
import ru.ots_net.moidomkhotkovo.R;
import ru.ots_net.moidomkhotkovo.api.StreamService;
import ru.ots_net.moidomkhotkovo.models.Stream;

import network.ApiClient;

public class RecordsFragment extends Fragment
        implements StreamsAdapter.Listeners.StreamSelectListener {

    /**
     * TimePickerListener also logs under this tag.
     */
    static final String LOG_TAG = "b";


    // Stores user's time selection
    private Calendar fromCalendar = Calendar.getInstance();
    /**
     * The play paths send toCalendar minus fromCalendar, in seconds, as the record duration.
     */
    private Calendar toCalendar = Calendar.getInstance();
    /**
     * Medium date with short time; TimePickerListener reads it through the fragment to format a
     * newly picked value.
     */
    DateFormat dateFormat;

    private RecyclerView streamsRecyclerView;
    private StreamsAdapter streamsAdapter;
    /**
     * Set by onStreamSelected or restored from saved state; both play paths read it.
     */
    private Stream selectedStream;

    public Button playButton;

    private TextView fromTimeView;
    private TextView toTimeView;

    /**
     * Defaults to the last hour with seconds zeroed, but not milliseconds: created at 14:37:52 the
     * range is 13:37 to 14:37.
     */
    public RecordsFragment() {

        this.dateFormat= DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Formats times in the same zone as the calendars, so the text matches the stored values.
        this.dateFormat.setTimeZone(this.fromCalendar.getTimeZone());
        this.fromCalendar.set(Calendar.SECOND, 0);
        this.fromCalendar.add(Calendar.HOUR, -1);
        this.toCalendar.set(Calendar.SECOND, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_records_form, container, false);
        final Context context = view.getContext();

        this.playButton = view.findViewById(R.id.record_play_button);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start in Unix seconds; for 13:37 to 14:37 the duration is 3600.
                final long from = fromCalendar.getTimeInMillis()/1000;
                final long duration = (toCalendar.getTimeInMillis()
                        - fromCalendar.getTimeInMillis())/1000;

                Intent intent = new Intent(context, FullscreenActivity.class);
                // Besides the stream's fid and name, the intent carries a record URL built from
                // the start and duration, and the category "Record".
                intent.putExtra("stream_fid_param", selectedStream.getFid());
                intent.putExtra("stream_name_param", selectedStream.getName());
                intent.putExtra("stream_url_param",
                        selectedStream.getRecordUrl(from, duration));
                intent.putExtra("category_param", "Record");
                context.startActivity(intent);
            }
        });

        // Restores what onSaveInstanceState stored and re-enables play if a stream was selected,
        // overriding the defaults from the constructor.
        if (savedInstanceState != null) {
            this.fromCalendar.setTimeInMillis(savedInstanceState.getLong("time_from"));
            this.toCalendar.setTimeInMillis(savedInstanceState.getLong("time_to"));
            this.selectedStream = savedInstanceState.getParcelable("selected_stream");
            this.playButton.setEnabled(this.selectedStream != null);
        }

        this.fromTimeView = view.findViewById(R.id.time_from);
        this.toTimeView = view.findViewById(R.id.time_to);
        // Runs after the restore above, so the views show restored times rather than the
        // constructor defaults.
        this.fromTimeView.setText(dateFormat.format(this.fromCalendar.getTime()));
        this.toTimeView.setText(dateFormat.format(this.toCalendar.getTime()));

        this.fromTimeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The calendar itself is passed and the picker listeners write into it, so nothing
                // has to be copied back here.
                showDatePicker(fromCalendar, fromTimeView);
            }
        });

        this.toTimeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showDatePicker(toCalendar, toTimeView);
            }
        });


        this.streamsRecyclerView = view.findViewById(R.id.streams_recycler_view);
        this.streamsRecyclerView.setHasFixedSize(true);

        // use a grid layout
        int gridSpan = view.getContext().getResources().getInteger(R.integer.grid_span_count);
        GridLayoutManager layoutManager =
                new GridLayoutManager(this.getActivity(), gridSpan);
        this.streamsRecyclerView.setLayoutManager(layoutManager);

        AccountManager accountManager = AccountManager.get(this.getActivity());

        // At least one account of this type must exist, since the first is taken by index.
        Account account = accountManager.getAccountsByType("ru.ots_net")[0];
        // With a null handler the callback runs on the main thread after the token request ends,
        // so getResult inside it does not wait; true lets AccountManager raise a notification if
        // the user must act.
        accountManager.getAuthToken(
                account, "ru.ots_net.TOKEN_FULL_ACCESS", new Bundle(),
                true, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // The token authorizes the service; myStreams is called with an empty list and
                    // enqueued, so streams arrive in a later callback.
                    ApiClient.createService(StreamService.class,
                            future.getResult().getString(
                                    AccountManager.KEY_AUTHTOKEN)).myStreams(
                                    new ArrayList<>()).enqueue(
                                            new Callback<Stream[]>() {

                        @Override
                        public void onResponse(
                                Call<Stream[]> call,
                                Response<Stream[]> response) {
                            // specify an adapter
                            Stream[] streams = response.body();
                            // An error answer, such as a refused token, has no body.
                            if (streams == null) {
                                onFailure(call, new IOException(response.message()));
                                return;
                            }
                            streamsAdapter = new StreamsAdapter(streams, RecordsFragment.this);

                            // Passes a restored selection on to the new adapter.
                            if (selectedStream != null)
                                streamsAdapter.selectedFid = selectedStream.getFid();

                            streamsRecyclerView.setAdapter(streamsAdapter);
                        }

                        @Override
                        public void onFailure(Call<Stream[]> call, Throwable t) {
                            Log.e(LOG_TAG, "fail");
                            // Uses the context captured from the inflated view.
                            Toast.makeText(context, R.string.error_load_streams, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        }, null);

        return view;
    }

    @Override
    public void onStreamSelected(Stream stream) {
        // The adapter is told the new fid and refreshed so it reflects the selection.
        this.playButton.setEnabled(true);
        this.selectedStream = stream;
        this.streamsAdapter.selectedFid = stream.getFid();
        this.streamsAdapter.refresh();
    }

    @Override
    public void onStreamDoubleTap(Stream stream) {
        Log.d(LOG_TAG, "double tap " + stream.getName());

        Context context = this.getActivity();

        final long from = this.fromCalendar.getTimeInMillis()/1000;
        final long duration = (this.toCalendar.getTimeInMillis()
                - this.fromCalendar.getTimeInMillis())/1000;

        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra("stream_fid_param", this.selectedStream.getFid());
        intent.putExtra("stream_name_param", this.selectedStream.getName());
        intent.putExtra("stream_url_param",
                this.selectedStream.getRecordUrl(from, duration));
        intent.putExtra("category_param", "Record");
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        // Both ends are stored as epoch milliseconds and the stream as a Parcelable, under the
        // keys onCreateView reads back.
        bundle.putLong("time_from", this.fromCalendar.getTimeInMillis());
        bundle.putLong("time_to", this.toCalendar.getTimeInMillis());
        bundle.putParcelable("selected_stream", this.selectedStream);
        super.onSaveInstanceState(bundle);
    }

    public void showDatePicker(Calendar targetCal, TextView textView) {
        // The dialog opens on the target calendar's current date, with its zero-based month as
        // Calendar stores it.
        new DatePickerDialog(getActivity(),
                new DatePickerListener(this, targetCal, textView),
                targetCal.get(Calendar.YEAR),
                targetCal.get(Calendar.MONTH),
                targetCal.get(Calendar.DAY_OF_MONTH)).show();
    }
}
