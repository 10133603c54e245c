/*
 * Robolectric tests of the download button on a MainActivity row, served by a StubServer on
 * localhost. They check the file written under MainActivity.musicDirectory, the button's tag, the
 * progress dialog, toasts and the status filters, for success, HTTP errors, dropped connections,
 * cancelling, and rows scrolled or filtered away. Downloads run as an AsyncTask, so the helpers
 * idle the main looper to let posted results and list layout happen. Row 0 is Ghana and row 2 is
 * Japan in the launched list.
 */
package com.calsato.nationalanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.calsato.allnationalanthem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    static Button rowButton(MainActivity activity, int position) {
        // Idling first lets the list lay out its rows. getChildAt counts from the first visible
        // row, so position must be on screen or the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.countryLV);
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.btnDynamic);
    }

    static void finish(MainActivity.DownloadTask task) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s, idling the main looper each time; it
        // returns without failing if the task is still running.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadWritesTheAnthemAndTheRowTurnsToPlay() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        Button button = rowButton(activity, 0);
        // The stub stops when the try block closes, so click and finish both run inside it.
        try (StubServer ignored = StubServer.files()) {
            button.performClick();
            // The tag turns to downloading on click, before any bytes arrive.
            assertEquals("downloading", button.getTag());
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            finish(activity.myAdapter.downloadTask);
            assertFalse(dialog.isShowing());
        }
        File mp3 = new File(MainActivity.musicDirectory, "Ghana.mp3");
        // Equal length to the stub file shows the whole body was written.
        assertEquals(new File("stubs/audio/Ghana.mp3").length(), mp3.length());
        assertEquals("play", rowButton(activity, 0).getTag());
        // Ghana now has status 1, so the status 0 filter hides it.
        activity.filterByStatus(0);
        assertFalse(MainActivityTest.shownNames(activity).contains("Ghana"));
        activity.filterByStatus(1);
        assertEquals("[Ghana]", MainActivityTest.shownNames(activity).toString());
    }

    @Test
    public void failedDownloadsToastAndWriteNothing() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // Every request gets 404 with an empty body.
        try (StubServer ignored = new StubServer(exchange -> StubServer.send(exchange, 404, new byte[0]))) {
            rowButton(activity, 0).performClick();
            finish(activity.myAdapter.downloadTask);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
        assertFalse(new File(MainActivity.musicDirectory, "Ghana.mp3").exists());
        activity.filterByStatus(0);
        assertTrue(MainActivityTest.shownNames(activity).contains("Ghana"));

        // The connection drops midway: no partial file is left to pass for the anthem.
        try (StubServer ignored = new StubServer(exchange -> {
            // A length of 0 asks for chunked streaming, so the client knows no total size in
            // advance.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            // Throwing ends the exchange mid-body, so the client's read fails with an IOException.
            throw new java.io.IOException("dropped");
        })) {
            rowButton(activity, 0).performClick();
            finish(activity.myAdapter.downloadTask);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : IOException"));
        assertFalse(new File(MainActivity.musicDirectory, "Ghana.mp3").exists());
        activity.filterByStatus(0);
        // After the failure the row offers download again.
        assertEquals("download", rowButton(activity, 0).getTag());

        // Without an active network the click toasts, and the tag stays download.
        MainActivityTest.noNetwork(activity);
        rowButton(activity, 0).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertEquals("download", rowButton(activity, 0).getTag());
    }

    /** Downloads the row's anthem while move takes its row away from the screen. */
    static void downloadWhile(MainActivity activity, int position, Runnable move) throws Exception {
        // The stub blocks until the row has moved, so the download is still running when the row
        // leaves.
        CountDownLatch moved = new CountDownLatch(1);
        try (StubServer ignored = new StubServer(exchange -> {
            try {
                moved.await();
            } catch (InterruptedException e) {
                // Rethrown as IOException, the one checked exception the handler may throw.
                throw new java.io.IOException(e);
            }
            StubServer.send(exchange, 200, new byte[1000]);
        })) {
            rowButton(activity, position).performClick();
            // The task is read before move so finish waits on this download.
            MainActivity.DownloadTask task = activity.myAdapter.downloadTask;
            move.run();
            // Idles so the list lays out again before the stub answers.
            shadowOf(Looper.getMainLooper()).idle();
            moved.countDown();
            finish(task);
        }
    }

    @Test
    public void downloadEndsWellWhenItsRowLeavesTheScreen() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // Row 2 is Japan; the Kenya search takes it off the list mid-download.
        downloadWhile(activity, 2, () -> activity.searchView.setQuery("Kenya", false));
        assertEquals("[Kenya]", MainActivityTest.shownNames(activity).toString());
        activity.searchView.setQuery("", false);
        ListView list = activity.findViewById(R.id.countryLV);
        // Selecting row 6 moves the list towards Spain, so Ghana's row can leave the screen.
        downloadWhile(activity, 0, () -> list.setSelection(6));
        activity.filterByStatus(1);
        // Both downloads set status 1 even though their rows had left the screen.
        assertEquals("[Ghana, Japan]", MainActivityTest.shownNames(activity).toString());
    }

    @Test
    public void cancellingTheDialogStopsAndDeletesThePartialFile() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        CountDownLatch cancelled = new CountDownLatch(1);
        File mp3 = new File(MainActivity.musicDirectory, "Ghana.mp3");
        try (StubServer ignored = new StubServer(exchange -> {
            // Announces 2000 bytes but sends only 1000, then waits, so the client stays
            // mid-download.
            exchange.sendResponseHeaders(200, 2000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                cancelled.await();
                out.write(new byte[1000]);
            } catch (InterruptedException | java.io.IOException ignoredToo) {
            }
            exchange.close();
        })) {
            try {
                rowButton(activity, 0).performClick();
                // Polls for about 5 s until the first 1000 bytes reach the file.
                for (int i = 0; i < 500 && mp3.length() < 1000; i++) {
                    Thread.sleep(10);
                }
                assertTrue(mp3.exists());
                ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(mp3.exists());
                assertEquals("You cancel the download, file deleted.", ShadowToast.getTextOfLatestToast());
                assertEquals("download", rowButton(activity, 0).getTag());
            } finally {
                // Released in finally so the stub handler is not left waiting if an assert fails.
                cancelled.countDown();
            }
            finish(activity.myAdapter.downloadTask);
        }
        // Once the task ends no file is left behind either.
        assertFalse(mp3.exists());
    }

    @Test
    public void downloadingButtonGoesBackToDownload() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // Status 2 renders the button as downloading; a click turns it back.
        activity.countryItems.get(0).status = 2;
        activity.myAdapter.notifyDataSetChanged();
        Button button = rowButton(activity, 0);
        assertEquals("downloading", button.getTag());
        button.performClick();
        assertEquals("download", button.getTag());
    }

    @Test
    public void updateItemViewFollowsTheMp3() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // Built without execute, so updateItemView can run on the test thread with a chosen
        // outputFile.
        MainActivity.DownloadTask task = activity.new DownloadTask(activity, 0, activity.countryItems.get(0), "Ghana.mp3");
        rowButton(activity, 0);
        task.outputFile = new File(MainActivity.musicDirectory, "Ghana.mp3");
        // No file yet, so status stays 0.
        task.updateItemView(0);
        assertEquals(0, activity.itemsToShow.get(0).status);
        assertEquals("download", rowButton(activity, 0).getTag());

        // Once the file exists the same call sets status 1.
        assertTrue(task.outputFile.createNewFile());
        task.updateItemView(0);
        assertEquals(1, activity.countryItems.get(0).status);
        assertEquals("play", rowButton(activity, 0).getTag());

        // With cancel set the existing file is deleted and status goes back to 0.
        task.cancel = true;
        task.updateItemView(0);
        assertFalse(task.outputFile.exists());
        assertEquals(0, activity.countryItems.get(0).status);
    }
}
