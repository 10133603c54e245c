/*
 * A plain holder of view references that callers fill and read, doing no work itself.
 */
package app.player;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for view references.
 */
public class PlayerViews {
    public TextView abbreviationView, nameView, descriptionView;
    public Button actionButton;
    public ImageView flagImage;
}
