/*
 * Binds an array of streams to text cells, one per stream, and turns taps into listener calls. The
 * highlight follows the public selectedFid, which the adapter only reads; whoever changes it calls
 * refresh so every cell is rebound with the new colour. A tap on the already selected cell soon
 * after the previous tap is reported as a double tap, and any other tap as a selection.
 */
package app.ui.styles;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.ots_net.moidomkhotkovo.R;
import ru.ots_net.moidomkhotkovo.models.Stream;

/**
 * A cell per stream with its name; the cell whose fid is selectedFid is highlighted.
 */
public class StreamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listeners {
        interface StreamSelectListener {
            void onStreamSelected(Stream stream);

            void onStreamDoubleTap(Stream stream);
        }
    }

    private final Stream[] streams;
    private final Listeners.StreamSelectListener listener;
    public String selectedFid;
    /**
     * Uptime of the most recent tap on any cell, shared by all cells.
     */
    private long lastTapTime;

    public StreamsAdapter(Stream[] streams, Listeners.StreamSelectListener listener) {
        this.streams = streams;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty subclass; stream_item's root must be a TextView,
        // since binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stream_item, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Stream stream = streams[position];
        TextView view = (TextView) holder.itemView;
        view.setText(stream.getName());
        view.setBackgroundColor(stream.getFid().equals(selectedFid) ? Color.CYAN : Color.TRANSPARENT);
        // A second tap on the selected stream within the double-tap timeout is a double tap.
        view.setOnClickListener(v -> {
            long now = SystemClock.uptimeMillis();
            if (stream.getFid().equals(selectedFid)
                    && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                listener.onStreamDoubleTap(stream);
            } else {
                listener.onStreamSelected(stream);
            }
            // Set after every tap, so with a 300 ms timeout, taps at 1000 and 1200 ms on the
            // selected cell give a double tap, and a third tap at 1400 ms gives another.
            lastTapTime = now;
        });
    }

    @Override
    public int getItemCount() {
        return streams.length;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
