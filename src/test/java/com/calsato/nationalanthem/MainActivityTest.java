package com.calsato.nationalanthem;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsato.allnationalanthem.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest names as launcher, as the launcher would. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startShowsActionBarAndAllTab() throws Exception {
        MainActivity activity = launch();
        assertEquals("National Anthems", activity.getSupportActionBar().getTitle());
        assertEquals("Flags, anthems and lyrics", activity.getSupportActionBar().getSubtitle());
        TabLayout tabs = activity.findViewById(R.id.tabBar);
        assertEquals("All", tabs.getTabAt(0).getText());
    }

    @Test
    public void listShowsEveryCountryOfTheSheetWithItsFlag() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabBar);
        String[] tabNames = {"All", "Africa", "Asia", "Europe"};
        assertEquals(tabNames.length, tabs.getTabCount());
        for (int i = 0; i < tabNames.length; i++) {
            assertEquals(tabNames[i], tabs.getTabAt(i).getText());
        }
        ListView list = activity.findViewById(R.id.countryLV);
        String[][] rows = {{"GH", "Ghana", "Africa"}, {"KE", "Kenya", "Africa"}, {"JP", "Japan", "Asia"},
                {"IN", "India", "Asia"}, {"FR", "France", "Europe"}, {"IT", "Italy", "Europe"}, {"ES", "Spain", "Europe"}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.item_abb)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.item_name)).getText().toString());
            assertEquals("Continents of " + rows[i][2], ((TextView) row.findViewById(R.id.item_desc)).getText().toString());
            assertEquals("download", row.findViewById(R.id.btnDynamic).getTag());
            assertEquals("Continents/" + rows[i][2] + "/" + rows[i][1] + ".gif", activity.itemsToShow.get(i).flagPath);
            // The bundled flags are 90 x 60; the globe is square.
            assertEquals(90, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getBitmap().getWidth());
        }
    }
}
