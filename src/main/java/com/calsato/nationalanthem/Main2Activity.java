/*
 * Plays one anthem with its lyrics and flag, all named by paths in the starting intent. onCreate
 * sets the action bar title and flag icon, reads the lyrics line by line into HTML with
 * alternating colours, then replaces any earlier shared player with a new one that starts at once.
 * A self-reposting runnable calls updateProgress every 100 ms while audio plays, mapping the
 * position onto the seek bar. Listeners for completion, seeking and play/pause all receive this
 * activity. The plus and minus menu items grow or shrink the lyrics text by 2 px.
 */
package com.calsato.nationalanthem;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.SeekBarChangeHandler;
import app.player.CompletionListener;
import app.player.PlayPauseClickListener;
import app.player.TimeFormatter;

import com.calsato.allnationalanthem.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class Main2Activity extends AppCompatActivity {
    /**
     * Static so that a later instance of this activity can reach, stop and release the player
     * left by an earlier one before replacing it in onCreate.
     */
    public static MediaPlayer mediaPlayer;
    public SeekBar seekBar;
    public FloatingActionButton playButton;
    public TextView currentDurationView;
    public TextView totalDurationView;
    public Handler handler = new Handler();
    public TimeFormatter formatter;
    /**
     * Each run refreshes the time labels and seek bar, then reposts itself 100 ms later only while
     * the player is playing, so the loop ends once playback stops; onDestroy removes any pending
     * run.
     */
    public Runnable progressUpdater = new Runnable() {
        public void run() {
            updateProgress();
            if (mediaPlayer.isPlaying())
                handler.postDelayed(this, 100);
        }
    };
    public TextView lyricsView;
    public MenuItem plusItem, minusItem;
    public String countryName, audioFilePath, flagFilePath;

    @Override
    public void onBackPressed() {
        // Stops the shared player so audio does not continue after leaving; it stays unreleased
        // until a later onCreate replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        BackPressHandler.handle(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        this.countryName = intent.getStringExtra("countryName");
        this.flagFilePath = intent.getStringExtra("flagFilePath");
        this.audioFilePath = intent.getStringExtra("audioFilePath");
        String textFilePath = intent.getStringExtra("textFilePath");
        getSupportActionBar().setTitle(this.countryName);
        getSupportActionBar().setSubtitle("National Anthem");
        // Flag paths containing "Continents" are read from assets and those containing "Anthem"
        // from the file system; any other path leaves the action bar icon unchanged.
        if (this.flagFilePath.contains("Continents")) {
            InputStream flagStream;
            try {
                flagStream = getAssets().open(this.flagFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                flagStream = null;
            }
            getSupportActionBar().setIcon(new BitmapDrawable(BitmapFactory.decodeStream(flagStream)));
        } else if (this.flagFilePath.contains("Anthem")) {
            getSupportActionBar().setIcon(Drawable.createFromPath(this.flagFilePath));
        }
        lyricsView = findViewById(R.id.songLyrics);
        // A given lyrics path is read as is. Otherwise lyrics sit beside the flag under the same
        // name, e.g. "Continents/x.gif" becomes "Continents/x.txt"; every "gif" in the path is
        // replaced. As with the flag, "Continents" paths are read from assets and others from the
        // file system.
        String fName = textFilePath.isEmpty() ? flagFilePath.replace("gif", "txt") : textFilePath;
        StringBuilder text = new StringBuilder();
        try {
            InputStream is = fName.contains("Continents") ? getAssets().open(fName) : new FileInputStream(fName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            int count = 0;

            while (line != null) {
                count++;
                if ((count & 1) != 0)
                    text.append("<font color='#000000'>").append(line).append("</font><br>");
                else
                    text.append("<font color='#1B5E20'>").append(line).append("</font><br>");
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            // A read failure discards any partial text, so the fallback message below is shown; an
            // empty file gets the same message.
            text = new StringBuilder();
            e.printStackTrace();
        }
        if (text.toString().isEmpty())
            text.append("lyrics not found.");
        lyricsView.setText(Html.fromHtml(text.toString()));
        seekBar = findViewById(R.id.seek_song_progressbar);
        playButton = findViewById(R.id.btn_play);

        seekBar.setProgress(0);
        // 10000 matches the scale used in updateProgress, so the bar moves in steps of one
        // ten-thousandth of the track.
        seekBar.setMax(10000);

        currentDurationView = findViewById(R.id.tv_song_current_duration);
        totalDurationView = findViewById(R.id.total_duration);

        // The player from an earlier instance is stopped and released before the static field is
        // overwritten, otherwise it would keep playing with no reference left to it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();

        // A failure to set the source, prepare or start is only logged; the new player is kept and
        // the listeners below are still attached.
        try {
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the pause icon because playback has just been started.
        playButton.setImageResource(R.drawable.ic_pause);
        // The run is queued rather than executed now, so it happens after onCreate has set
        // formatter below.
        handler.post(progressUpdater);
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        formatter = new TimeFormatter();
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
        // Fills the labels and bar at once instead of waiting for the queued run.
        updateProgress();
        playButton.setOnClickListener(new PlayPauseClickListener(this));
    }


    /**
     * Example: a duration of 200000 ms and a position of 50000 ms give 0.25 × 10000 = 2500; a zero
     * duration with position zero gives NaN, which converts to 0.
     */
    public final void updateProgress() {
        long duration = mediaPlayer.getDuration();
        long currentPosition = mediaPlayer.getCurrentPosition();
        totalDurationView.setText(formatter.formatDuration(duration));
        currentDurationView.setText(formatter.formatDuration(currentPosition));
        // Position scaled to the seek bar's 0..10000 range
        int progress = Double.valueOf((double) currentPosition / (double) duration * 10000.0).intValue();
        // Updating progress bar
        seekBar.setProgress(progress);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        this.plusItem = menu.findItem(R.id.plus);
        this.minusItem = menu.findItem(R.id.minus);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the progress loop so no update runs against views of a destroyed activity; the
        // shared player itself is not stopped here.
        handler.removeCallbacks(progressUpdater);
    }


    /**
     * Home (the up arrow) acts like back and then falls through to the superclass. Plus and minus
     * change the lyrics size by 2 px, reading it in pixels from getTextSize so the units match.
     * Any other id goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i != android.R.id.home) {
            if (i != R.id.minus) {
                if (i == R.id.plus) {
                    lyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricsView.getTextSize() + 2);
                    return true;
                }
            } else {
                lyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lyricsView.getTextSize() - 2);
                return true;
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
