/*
 * Toggles the activity's shared media player between paused and playing, and swaps the button icon
 * to match.
 */
package app.player;

import android.view.View;

import com.calsato.allnationalanthem.R;
import com.calsato.nationalanthem.Main2Activity;

/**
 * Handles play/pause button clicks.
 */
public class PlayPauseClickListener implements View.OnClickListener {

    public final Main2Activity activity;

    public PlayPauseClickListener(Main2Activity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (Main2Activity.mediaPlayer.isPlaying()) {
            Main2Activity.mediaPlayer.pause();
            activity.playButton.setImageResource(R.drawable.ic_play_arrow);
        } else {
            Main2Activity.mediaPlayer.start();
            activity.playButton.setImageResource(R.drawable.ic_pause);
            // Posting progressUpdater to the handler on each resume lets it run again, while
            // pausing posts nothing.
            activity.handler.post(activity.progressUpdater);
        }
    }
}
