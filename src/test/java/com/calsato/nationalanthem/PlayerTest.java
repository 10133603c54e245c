/*
 * Robolectric tests for the anthem player screen, Main2Activity, reached the way a user would
 * reach it. openPlayer places a stub MP3 in the public Music/Anthem folder, finds the country
 * through MainActivity's search, taps its row button and starts the intent that the tap produced.
 * Playback, progress and completion are driven by advancing the main looper's clock. The player is
 * read through the static Main2Activity.mediaPlayer, which points at whichever player was opened
 * last.
 */
package com.calsato.nationalanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.SeekBar;

import com.calsato.allnationalanthem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Taps the play button of a country whose anthem is already downloaded. The host's media
     * player is told that the file lasts 2:05.
     */
    static Main2Activity openPlayer(String name) throws Exception {
        // mkdirs creates the folder when it is absent, and REPLACE_EXISTING lets several tests, or
        // a second openPlayer in one test, copy the same file.
        File anthem = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Anthem");
        anthem.mkdirs();
        Files.copy(new File("stubs/audio/" + name + ".mp3").toPath(), new File(anthem, name + ".mp3").toPath(), StandardCopyOption.REPLACE_EXISTING);
        MainActivity list = MainActivityTest.launch();
        // Filtering by the country name leaves that country as the first row, so row 0's button is
        // the one to tap.
        list.searchView.setQuery(name, false);
        DownloadTest.rowButton(list, 0).performClick();
        // The intent is captured rather than followed, so its audioFilePath can be registered with
        // ShadowMediaPlayer before the player activity opens that file.
        Intent intent = shadowOf(list).getNextStartedActivity();
        // ShadowMediaPlayer plays only data sources it has info for: 125000 ms gives the 2:05
        // duration, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("audioFilePath")), new ShadowMediaPlayer.MediaInfo(125000, 0));
        // setup() takes the activity through its start-up lifecycle, so playback has begun by the
        // time it is returned.
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    static int icon(Main2Activity player) {
        // Robolectric records the resource id a drawable was created from, so the button's current
        // icon can be compared with R.drawable ids.
        return shadowOf(player.playButton.getDrawable()).getCreatedFromResId();
    }

    static void play(Duration duration) {
        // Advancing the paused main looper's clock runs everything posted for that span, which
        // moves ShadowMediaPlayer's simulated position and any progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void playOpensTheCountryWithLyricsInTwoColoursAndStartsPlayback() throws Exception {
        Main2Activity player = openPlayer("Ghana");
        assertEquals("Ghana", player.getSupportActionBar().getTitle());
        assertEquals("National Anthem", player.getSupportActionBar().getSubtitle());
        Spanned lyrics = (Spanned) player.lyricsView.getText();
        assertTrue(lyrics.toString().startsWith("Land of gold beneath the sun,\nwe stand together, many as one.\n"));
        ForegroundColorSpan[] spans = lyrics.getSpans(0, lyrics.length(), ForegroundColorSpan.class);
        // Only the span count and the first two colours are pinned; any later spans may have any
        // colour.
        assertEquals(4, spans.length);
        assertEquals(0xFF000000, spans[0].getForegroundColor());
        assertEquals(0xFF1B5E20, spans[1].getForegroundColor());
        assertTrue(Main2Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(player));
    }

    @Test
    public void countryWithoutLyricsSaysSo() throws Exception {
        Main2Activity player = openPlayer("Spain");
        // The text is trimmed, so only the message itself is pinned and not any whitespace around
        // it.
        assertEquals("lyrics not found.", player.lyricsView.getText().toString().trim());
    }

    @Test
    public void downloadedFlagTakesItsLyricsFromBesideIt() throws Exception {
        File anthem = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Anthem");
        anthem.mkdirs();
        // A flag image and a .txt named after the country sit beside the audio. The lyrics then
        // come from that file instead of the bundled text seen in the first test.
        Files.copy(new File("src/main/assets/Continents/Africa/Ghana.gif").toPath(), new File(anthem, "Ghana.gif").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(anthem, "Ghana.txt").toPath(), "Downloaded words".getBytes());
        Main2Activity player = openPlayer("Ghana");
        assertEquals("Downloaded words", player.lyricsView.getText().toString().trim());
    }

    @Test
    public void progressFollowsPlaybackSeeksPausesAndEnds() throws Exception {
        Main2Activity player = openPlayer("Ghana");
        play(Duration.ofSeconds(5));
        assertEquals("0:05", player.currentDurationView.getText().toString());
        assertEquals("2:05", player.totalDurationView.getText().toString());
        // 5 s of 125 s is 4 %, which is 400 on the same 0–10000 scale where 5000 is half; the
        // delta of 2 allows for rounding.
        assertEquals(400, player.seekBar.getProgress(), 2);

        // Calling the listener by hand stands in for a drag: start tracking, move the bar, stop
        // tracking. The position is checked only after the stop and a looper idle.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(player.seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(player.seekBar);
        player.seekBar.setProgress(5000);
        drag.onStopTrackingTouch(player.seekBar);
        // idle() runs what is already posted without advancing time, so the seek and the time
        // label settle.
        shadowOf(Looper.getMainLooper()).idle();
        // Half of 125 s, in whole seconds: 62 s, not 62.5 s.
        assertEquals(62000, Main2Activity.mediaPlayer.getCurrentPosition());
        assertEquals("1:02", player.currentDurationView.getText().toString());

        player.playButton.performClick();
        assertFalse(Main2Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, icon(player));
        player.playButton.performClick();
        assertTrue(Main2Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(player));

        // From 62 s, 70 more seconds passes the 125 s end, so completion must leave the player
        // stopped and reset the icon to play.
        play(Duration.ofSeconds(70));
        assertFalse(Main2Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, icon(player));
    }

    @Test
    public void plusAndMinusChangeTheLyricsSizeBy2Px() throws Exception {
        Main2Activity player = openPlayer("Ghana");
        float size = player.lyricsView.getTextSize();
        // Two plus clicks then one minus click give +4 and then +2 px relative to the starting
        // size.
        shadowOf(player).clickMenuItem(R.id.plus);
        shadowOf(player).clickMenuItem(R.id.plus);
        assertEquals(size + 4, player.lyricsView.getTextSize(), 0.01f);
        shadowOf(player).clickMenuItem(R.id.minus);
        assertEquals(size + 2, player.lyricsView.getTextSize(), 0.01f);
    }

    @Test
    public void homeOrBackStopsPlaybackAndCloses() throws Exception {
        Main2Activity player = openPlayer("Ghana");
        shadowOf(player).clickMenuItem(android.R.id.home);
        // STOPPED, not END: home stops the player, and the static field still points at it.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Main2Activity.mediaPlayer).getState());
        assertTrue(player.isFinishing());

        MediaPlayer first = Main2Activity.mediaPlayer;
        player = openPlayer("Ghana");
        // Opening a second player leaves the first one in END, that is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        player.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Main2Activity.mediaPlayer).getState());
        assertTrue(player.isFinishing());
    }
}
