package app.player;

import android.content.DialogInterface;

import com.calsato.nationalanthem.MainActivity;

/**
 * Dismisses the dialog when one of its buttons is clicked.
 */
public class DialogClickListener implements DialogInterface.OnClickListener {

    public DialogClickListener(MainActivity activity) {
        // The activity is not kept.
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button, whatever its which value, only dismisses the dialog.
        dialog.dismiss();
    }
}
