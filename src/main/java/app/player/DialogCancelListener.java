package app.player;

import android.content.DialogInterface;

import com.calsato.nationalanthem.MainActivity;

/**
 * Cancels the running task when the dialog is cancelled.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity.DownloadTask task;

    public DialogCancelListener(MainActivity.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The task is stopped and marked cancelled, and onPostExecute still runs with its current
        // result.
        task.cancel(true);
        task.cancel = true;
        task.onPostExecute(task.result);
    }
}
