/*
 * Robolectric tests of MainActivity as launch() starts it: the action bar, continent tabs, the
 * country list and its flags, search, the menu's status filters, about dialog, policy page, more
 * apps, share, back and the storage permission. shownNames reads the adapter's current items, so
 * it reflects whatever filter is active, and noNetwork clears the active network so network-gated
 * actions take their offline path. Several tests count on the seven countries checked in
 * listShowsEveryCountryOfTheSheetWithItsFlag, in their list order, and the more apps test needs a
 * StubServer on localhost.
 */
package com.calsato.nationalanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.player.Country;

import com.calsato.allnationalanthem.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest names as launcher, as the launcher would. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher, so a subclass set as launcher is the
        // one tested; asSubclass throws ClassCastException if it is not a MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() runs the activity through create, start, resume and visible, as a real launch
        // would.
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
        // Exactly four tabs: All, then the three continents of the list.
        assertEquals(tabNames.length, tabs.getTabCount());
        for (int i = 0; i < tabNames.length; i++) {
            assertEquals(tabNames[i], tabs.getTabAt(i).getText());
        }
        ListView list = activity.findViewById(R.id.countryLV);
        // Expected rows follow the list order: Africa, then Asia, then Europe.
        String[][] rows = {{"GH", "Ghana", "Africa"}, {"KE", "Kenya", "Africa"}, {"JP", "Japan", "Asia"},
                {"IN", "India", "Asia"}, {"FR", "France", "Europe"}, {"IT", "Italy", "Europe"}, {"ES", "Spain", "Europe"}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build a fresh row each time.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.item_abb)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.item_name)).getText().toString());
            assertEquals("Continents of " + rows[i][2], ((TextView) row.findViewById(R.id.item_desc)).getText().toString());
            // Nothing is downloaded yet, so every row starts with the download tag.
            assertEquals("download", row.findViewById(R.id.btnDynamic).getTag());
            // The flag path is built from continent and name.
            assertEquals("Continents/" + rows[i][2] + "/" + rows[i][1] + ".gif", activity.itemsToShow.get(i).flagPath);
            // The bundled flags are 90 x 60; the globe is square.
            assertEquals(90, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void tabsShowOneContinentOrAll() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabBar);
        // Tab 2 is Asia, which holds Japan and India.
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Japan", "India"), shownNames(activity));
        tabs.getTabAt(0).select();
        // Back on All, all seven rows return.
        assertEquals(7, shownNames(activity).size());
    }

    @Test
    public void searchMatchesNamesInAnyCaseAndEmptyGoesBackToAll() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabBar);
        // Tab 3 is Europe, yet the search spans every country: AN matches Ghana, Japan and France
        // in any case.
        tabs.getTabAt(3).select();
        activity.searchView.setQuery("AN", false);
        assertEquals(Arrays.asList("Ghana", "Japan", "France"), shownNames(activity));
        // Clearing the query shows all seven and selects tab 0 again.
        activity.searchView.setQuery("", false);
        assertEquals(7, shownNames(activity).size());
        assertTrue(tabs.getTabAt(0).view.isSelected());
    }

    @Test
    public void menuFiltersShowRowsToDownloadOrToPlay() throws Exception {
        MainActivity activity = launch();
        // Kenya is marked ready before the filter runs, so it alone has status 1.
        activity.countryItems.get(1).status = 1;
        shadowOf(activity).clickMenuItem(R.id.play);
        assertEquals(Arrays.asList("Kenya"), shownNames(activity));
        assertEquals("View all ready to play", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.download);
        // The download filter shows the other six.
        assertEquals(6, shownNames(activity).size());
        assertFalse(shownNames(activity).contains("Kenya"));
        assertEquals("View all need to download", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutCountsEachContinentAndOkCloses() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Counts come from the list: 2 + 2 + 3 = 7.
        assertEquals("Countries National Anthem\nAll(7)\nAfrica(2)\nAsia(2)\nEurope(3)\n",
                ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dismissal posted by the click takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void policyOpensThePageOrToastsWithoutNetwork() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.policy);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), started.getComponent().getClassName());
        // Builds the viewer from the intent the menu started, as the system would.
        WebViewerActivity page = Robolectric.buildActivity(WebViewerActivity.class, started).setup().get();
        assertEquals("http://localhost:8000/policy.html", shadowOf(page.webView).getLastLoadedUrl());
        // Back finishes the viewer.
        page.onBackPressed();
        assertTrue(page.isFinishing());

        noNetwork(activity);
        shadowOf(activity).clickMenuItem(R.id.policy);
        // With no network the menu toasts instead.
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensTheStoreOnlyWhenThePolicyUrlAnswers200() throws Exception {
        MainActivity activity = launch();
        // Drains earlier started activities so the next one read is the store intent.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the storage permission request of the start
        }
        try (StubServer ignored = StubServer.files()) {
            // The store opens only after policy.html answers 200 from the stub.
            shadowOf(activity).clickMenuItem(R.id.moreapp);
        }
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.app_url_store), store.getDataString());
        // Any request now gets 500, which gives the slow-connection toast.
        try (StubServer ignored = new StubServer(exchange -> StubServer.send(exchange, 500, new byte[0]))) {
            shadowOf(activity).clickMenuItem(R.id.moreapp);
        }
        assertEquals("Slow or no internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.shareapp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share link!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps a plain-text send intent carrying the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.calsato.allnationalanthem", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backLeavesTheApp() throws Exception {
        MainActivity activity = launch();
        // Back on the main screen finishes it too.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageGrantMakesTheAnthemFolder() throws Exception {
        MainActivity activity = launch();
        // launch() already asked for storage permission, and its request code is reused for the
        // grant.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Before the grant the folder could not be made.
        assertTrue(MainActivity.musicDirectory.delete());
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(MainActivity.musicDirectory.isDirectory());
    }

    @Test
    public void filterByContinentRules() throws Exception {
        MainActivity activity = launch();
        // The bracketed part goes, keeping the space before it.
        assertEquals("Congo ", MainActivity.removeBracketContent(activity, "Congo (Kinshasa)"));
        assertEquals("Asia", MainActivity.removeBracketContent(activity, "Asia"));
        // An unknown continent shows no rows.
        activity.filterByContinent("Oceania");
        assertTrue(shownNames(activity).isEmpty());
        // An empty name falls back to All.
        activity.filterByContinent("");
        assertEquals(7, shownNames(activity).size());
        assertEquals("All", activity.continent);
        activity.filterByContinent("Asia");
        // ALL in capitals also shows all seven.
        activity.filterByContinent("ALL");
        assertEquals(7, shownNames(activity).size());
    }

    /**
     * Reads adapter items, not views, so rows off screen count too.
     */
    static List<String> shownNames(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.countryLV)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Country) adapter.getItem(i)).name);
        }
        return names;
    }

    static void noNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
