package app.player;

import android.app.Activity;

import com.calsato.nationalanthem.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Listens for tab events in the main tab layout.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final MainActivity activity;

    public TabSelectedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Back on the list leaves the app.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    // Shows the tab whose text matches the given tab.
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab text is turned into text with toString, so it must not be null.
        String tabName = tab.getText().toString();
        activity.continent = MainActivity.removeBracketContent(activity, tabName);
        activity.filterByContinent(activity.continent);
    }

    /**
     * Left empty. Only onTabSelected and onTabReselected update the shown tab.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    // Shows the tab whose text matches the given tab.
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Same steps as onTabSelected, so both callbacks end on the matched tab.
        String tabName = tab.getText().toString();
        activity.continent = MainActivity.removeBracketContent(activity, tabName);
        activity.filterByContinent(activity.continent);
    }
}
