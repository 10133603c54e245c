package app.player;

import android.widget.SeekBar;

import com.calsato.nationalanthem.Main2Activity;

/**
 * Handles user interaction with the seek bar.
 */
public class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    public final Main2Activity activity;

    public SeekBarChangeHandler(Main2Activity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // No-op.
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops queued progress updates while the thumb is being dragged.
        activity.handler.removeCallbacks(activity.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.handler.removeCallbacks(activity.progressUpdater);
        // Whole seconds. Integer division drops any fraction of a second.
        int totalDuration = Main2Activity.mediaPlayer.getDuration() / 1000;
        // The seek bar runs from 0 to 10000 over the whole track; the result is in seconds.
        int currentPosition = (int) (seekBar.getProgress() / 10000.0 * totalDuration);
        // Example: progress 2500 on a 200 s track gives 50 s, so seekTo(50000).
        Main2Activity.mediaPlayer.seekTo(currentPosition * 1000);
        // Updates restart only after the seek has been issued.
        activity.handler.post(activity.progressUpdater);
    }
}
