package com.alvivel.camera.ui.gl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivel.camera.R;

/**
 * The player's control bar over player_tbar_progress: play/pause, previous, next, the seek bar
 * with position and duration, the view mode bar and full screen buttons.
 */
public class VideoControlBar implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface PlaybackCallback {
        void play();

        void seekTo(int msec);

        void playNext();

        void playPrevious();

        int getDuration();

        int getCurrentPosition();

        void openViewExt();

        void openModels();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView playButton;
    private final View modelsButton;
    private final SeekBar seekBar;
    private final TextView positionText;
    private final TextView durationText;
    private PlaybackCallback listener;
    private boolean updatePending;
    private boolean tracking;
    private boolean playing;
    private final Activity activity;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updatePending = false;
            if (listener != null && !tracking) {
                int position = listener.getCurrentPosition();
                seekBar.setProgress(position);
                positionText.setText(TimeFormatter.formatDuration(position));
            }
            // While playing the position also moves between frames, as a media controller's does.
            if (playing && !activity.isDestroyed()) {
                updatePending = true;
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VideoControlBar(LinearLayout bar, Context context) {
        activity = (Activity) context;
        playButton = (ImageView) bar.findViewById(R.id.bt_play);
        modelsButton = bar.findViewById(R.id.bt_models);
        seekBar = (SeekBar) bar.findViewById(R.id.seek_bar);
        positionText = (TextView) bar.findViewById(R.id.tv_position);
        durationText = (TextView) bar.findViewById(R.id.tv_duration);
        playButton.setOnClickListener(this);
        modelsButton.setOnClickListener(this);
        bar.findViewById(R.id.bt_previous).setOnClickListener(this);
        bar.findViewById(R.id.bt_next).setOnClickListener(this);
        bar.findViewById(R.id.video_view_ext).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /** Called on every frame while playing: the icon is only set when the state changes. */
    public void setPlaying(boolean playing) {
        boolean changed = playing != this.playing;
        this.playing = playing;
        scheduleUpdate();
        if (changed) {
            playButton.setImageResource(playing ? R.drawable.player_pause : R.drawable.player_play);
        }
    }

    public void setModelsSelected(boolean selected) {
        modelsButton.setSelected(selected);
    }

    /**
     * Sets the seek bar's range and the duration text, in ms.
     */
    public void updateProgress(int duration) {
        seekBar.setMax(duration);
        durationText.setText(TimeFormatter.formatDuration(duration));
        scheduleUpdate();
    }

    /** The album's call, from its loading thread too: the duration in seconds, until the player reports it exactly. */
    public void setDuration(final int seconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(seconds * 1000);
            }
        });
    }

    /**
     * Shows the current position on the main thread; calls while one is pending add nothing.
     */
    public void scheduleUpdate() {
        if (!updatePending) {
            updatePending = true;
            handler.post(update);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bt_play) {
            listener.play();
        } else if (id == R.id.bt_previous) {
            listener.playPrevious();
        } else if (id == R.id.bt_next) {
            listener.playNext();
        } else if (id == R.id.bt_models) {
            listener.openModels();
        } else if (id == R.id.video_view_ext) {
            listener.openViewExt();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            positionText.setText(TimeFormatter.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        if (listener != null) {
            listener.seekTo(bar.getProgress());
        }
    }
}
