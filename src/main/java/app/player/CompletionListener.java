/*
 * When playback reaches its end, resets the activity's play button to the play icon, so the next
 * tap on that button starts playback again.
 */
package app.player;

import android.media.MediaPlayer;

import com.calsato.allnationalanthem.R;
import com.calsato.nationalanthem.Main2Activity;

/**
 * Listens for media playback completion.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {

    public final Main2Activity activity;

    public CompletionListener(Main2Activity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.playButton.setImageResource(R.drawable.ic_play_arrow);
    }
}
