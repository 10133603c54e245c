package app.player;

import com.calsato.nationalanthem.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Listens for tab events in the main tab layout.
 */
public class TabSelectedListener implements TabLayout.d {

    public final MainActivity activity;

    public TabSelectedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    // Shows the tab whose text matches the given tab.
    @Override
    public void b(TabLayout.g tab) {
        // tab.b is turned into text with toString, so it must not be null.
        String tabName = tab.b.toString();
        activity.currentTab = MainActivity.findTab(activity, tabName);
        activity.showTab(activity.currentTab);
    }

    /**
     * Left empty. Only b and c update the shown tab.
     */
    @Override
    public void a(TabLayout.g tab) {}

    // Shows the tab whose text matches the given tab.
    @Override
    public void c(TabLayout.g tab) {
        // Same steps as b, so both callbacks end on the matched tab.
        String tabName = tab.b.toString();
        activity.currentTab = MainActivity.findTab(activity, tabName);
        activity.showTab(activity.currentTab);
    }
}
