package app.player;

import android.content.DialogInterface;

import com.calsato.nationalanthem.MainActivity;

/**
 * Cancels the running task when the dialog is cancelled.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity.BackgroundTask task;

    public DialogCancelListener(MainActivity.BackgroundTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The task is stopped and marked cancelled, and finish still runs with its current result.
        task.cancel(true);
        task.cancelled = true;
        task.finish(task.result);
    }
}
