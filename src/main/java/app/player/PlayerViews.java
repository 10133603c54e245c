package app.player;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for view references.
 */
public class PlayerViews {
    /**
     * Every field is null until assigned.
     */
    public TextView titleView, artistView, timeView;
    public Button actionButton;
    public ImageView coverImage;
}
