/*
 * Builds its whole screen from the launching intent: the window goes full screen, the title is
 * set, and a single VideoView is made in code, pointed at the URL and started at once.
 */
package ru.ots_net.moidomkhotkovo;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays stream_url_param full screen, titled with stream_name_param.
 */
public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(getIntent().getStringExtra("stream_name_param"));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("stream_url_param")));
        videoView.start();
    }
}
