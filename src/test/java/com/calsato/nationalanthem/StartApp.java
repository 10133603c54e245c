/*
 * Prints the main screen as text: the action bar title and subtitle, the tab labels, and one line
 * per country row.
 */
package com.calsato.nationalanthem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsato.allnationalanthem.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start with Robolectric as its host (see README): launches the manifest's launcher
 * activity and prints its first screen. Not a test, and not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // It uses the same launch helper as the tests, so the printed screen is the one those
        // tests start from.
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " / " + activity.getSupportActionBar().getSubtitle());
        TabLayout tabs = activity.findViewById(R.id.tabBar);
        StringBuilder line = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            line.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        }
        System.out.println(line);
        ListView list = activity.findViewById(R.id.countryLV);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so every country is
            // printed, not only the rows laid out on screen.
            View row = adapter.getView(i, null, (ViewGroup) list);
            // Widths 4, 12 and 22 align the columns for short values, and longer values push the
            // rest of the line right. The download button is shown by its tag.
            System.out.println(String.format("%-4s %-12s %-22s button: %s",
                    ((TextView) row.findViewById(R.id.item_abb)).getText(),
                    ((TextView) row.findViewById(R.id.item_name)).getText(),
                    ((TextView) row.findViewById(R.id.item_desc)).getText(),
                    row.findViewById(R.id.btnDynamic).getTag()));
        }
    }
}
