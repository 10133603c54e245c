/*
 * Turns a millisecond count into an h:m:ss or m:ss string, and leaves out the hour part when it is
 * zero.
 */
package app.player;

/**
 * Formats milliseconds into a duration string such as 1:02:05 or 2:05.
 */
public class TimeFormatter {

    public String formatDuration(long durationMs) {
        int hours = (int) (durationMs / (1000 * 60 * 60));
        int minutes = (int) ((durationMs % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((durationMs % (1000 * 60)) / 1000);

        String duration;
        if (hours > 0) {
            duration = hours + ":";
        } else {
            duration = "";
        }

        // Seconds below 10 get a leading zero, so 125000 ms gives 0 hours, 2 minutes and 5
        // seconds, which formats as "2:05".
        return duration + minutes + ":" + (seconds < 10 ? "0" + seconds : seconds + "");
    }
}
