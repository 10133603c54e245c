/*
 * Loads countries from a spreadsheet asset, matches each with a flag from a downloaded GIF or an
 * image asset, and lists them under an "All" tab plus one tab per continent, with a search box and
 * menu filters. countryItems is the master list; each filter builds a subset and passes it to
 * showCountries, which makes it itemsToShow and binds a fresh CountryAdapter. A row's button
 * starts a DownloadTask that saves the anthem MP3 into musicDirectory, or opens Main2Activity once
 * the file exists. In onCreate the music folder is resolved first and loadAssetFolder runs before
 * the sheets are read, because both flag lookups depend on them.
 */
package com.calsato.nationalanthem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.player.AppUtils;
import app.player.Country;
import app.player.ConnectivityChecker;
import app.player.DialogCancelListener;
import app.player.DialogClickListener;
import app.player.PlayerViews;
import app.player.TabSelectedListener;
import app.util.TextHelper;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.SheetImpl;

import com.calsato.allnationalanthem.R;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    /**
     * Reassigned in onCreate to the "Anthem" folder under Music. Every later existence check, flag
     * path and download target reads it, so it must be set before the spreadsheet rows are turned
     * into Country objects.
     */
    public static File musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    /**
     * Only filterByContinent's "All" branch and the search listener set it, both to "All";
     * choosing one continent does not update it.
     */
    public String continent = "African";
    public String countryListFileName = "COUNTRYLIST.xls";
    /**
     * Filled by loadAssetFolder with one Country per image or text asset. onCreate only uses it to
     * look up a flag path by exact country name.
     */
    public List<Country> countryImageAssets = new ArrayList<>();
    /**
     * Master list of every spreadsheet country; downloads write updated entries back into it by
     * name so later filters see the new status.
     */
    public List<Country> countryItems = new ArrayList<>();
    /**
     * The list the current adapter shows. After showCountries(countryItems) it is the same object
     * as countryItems, not a copy.
     */
    public List<Country> itemsToShow = new ArrayList<>();
    public ListView countryListView;

    public CountryAdapter myAdapter;
    public SearchView searchView;
    public ArrayList<String> continents;
    public TabLayout tabBar;
    public Context appContext;
    public Activity activity;

    /**
     * Cuts from the last "(" to the end, e.g. "Congo (DRC)" gives "Congo " with the trailing space
     * kept; text without "(" comes back unchanged.
     */
    public static String removeBracketContent(MainActivity mainActivity, String text) {
        if (text.contains("(")) {
            return text.substring(0, text.lastIndexOf("("));
        }
        return text;
    }

    @Override
    public void onBackPressed() {
        TabSelectedListener.exitApp(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // appContext is used for toasts and the store intent; activity is passed to DownloadTask,
        // whose ProgressDialog needs an Activity window.
        this.appContext = getApplicationContext();
        this.activity = this;
        countryListView = findViewById(R.id.countryLV);
        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme supplies no action bar, before any of the setters below run.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.globe_flag67);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.app_name2);
        // The request is made only on API 23+ and only while WRITE_EXTERNAL_STORAGE is not granted
        // (0 is granted). Its request code 100 is the one onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
        // Either way musicDirectory ends up pointing at a Music/Anthem folder. If the public Music
        // folder is missing, Music is first built under the external storage root and created,
        // then Anthem under it.
        String absolutePath = musicDirectory.getAbsolutePath();
        File externalStoragePublicDirectory;
        if (new File(absolutePath).exists()) {
            externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + "/Anthem/");
        } else {
            File file = new File(Environment.getExternalStorageDirectory() + "/Music/");
            musicDirectory = file;
            AppUtils.createDirectory(file.getAbsolutePath());
            externalStoragePublicDirectory = new File(Environment.getExternalStorageDirectory() + "/Music/Anthem/");
        }
        musicDirectory = externalStoragePublicDirectory;
        AppUtils.createDirectory(musicDirectory.getAbsolutePath());
        // continents must exist before loadAssetFolder, which appends each folder name it finds;
        // sheet names are added below only if not already present.
        continents = new ArrayList<>();
        loadAssetFolder("Continents");
        ArrayList<Country> arrayList = new ArrayList<>();
        try {
            // Each sheet name is a continent. Row 0 is a header, and columns 0, 1 and 2 hold name,
            // abbreviation and audio URL; further columns are read but ignored.
            InputStream open = getAssets().open(countryListFileName);
            WorkbookSettings settings = new WorkbookSettings();
            Workbook workbook = Workbook.getWorkbook(open, settings);
            for (int sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++) {
                Sheet sheet = workbook.getSheet(sheetIndex);
                SheetImpl sheetData = (SheetImpl) sheet;
                String continent = sheetData.getName();
                if (!continents.contains(continent)) {
                    continents.add(continent);
                }
                int row = 1;
                while (true) {
                    // cell data is loaded lazily
                    if (row >= sheetData.getRows()) {
                        break;
                    }
                    String countryName = "";
                    String audioUrl = countryName;
                    String abbreviation = audioUrl;
                    int cellCount = 0;
                    int column = 0;
                    while (true) {
                        if (column >= sheetData.getColumns()) {
                            break;
                        }
                        // An empty slot gives an empty cell, so getContents() below never runs on
                        // null.
                        Cell cell = sheetData.getCell(column, row);
                        // cellCount always equals column, so the branch picks a field by column
                        // index.
                        if (cellCount == 0) {
                            countryName = cell.getContents().trim();
                        } else if (cellCount == 1) {
                            abbreviation = cell.getContents();
                        } else if (cellCount == 2) {
                            audioUrl = cell.getContents();
                        }
                        cellCount++;
                        column++;
                    }
                    // Rows with a blank name, such as empty trailing rows, are skipped.
                    if (!countryName.isEmpty()) {
                        File directory = musicDirectory;
                        String gifName = countryName + ".gif";
                        String flagPath = "";
                        // A downloaded GIF in musicDirectory takes precedence. Otherwise only the
                        // first image asset whose name matches exactly is checked, and if it has
                        // no flag path the flag stays empty, which getView shows as the globe
                        // icon.
                        if (AppUtils.isFileExisting(directory, gifName)) {
                            flagPath = musicDirectory.getPath() + "/" + countryName + ".gif";
                        } else {
                            Country imageAsset = null;
                            List<Country> imageAssets = countryImageAssets;
                            if (imageAssets != null) {
                                Iterator<Country> iterator = imageAssets.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    Country next = iterator.next();
                                    if (next.name.equals(countryName)) {
                                        imageAsset = next;
                                        break;
                                    }
                                }
                            }
                            if (imageAsset != null && !imageAsset.flagPath.isEmpty()) {
                                flagPath = imageAsset.flagPath;
                            }
                        }
                        // Status 1 marks an MP3 already on disk and 0 one still to download;
                        // getView, filterByStatus and the button tags all read it. The audio URL
                        // from column 2 goes in the audio slot, and the download later uses it.
                        Boolean isFileExisting = AppUtils.isFileExisting(musicDirectory, countryName + ".mp3");
                        arrayList.add(new Country(continent, countryName, abbreviation, flagPath, audioUrl, "", isFileExisting ? 1 : 0));
                    }
                    row++;
                }
            }
        } catch (Exception e) {
        }
        countryItems = arrayList;
        TabLayout layout = findViewById(R.id.tabBar);
        tabBar = layout;
        // Tab index 0 is "All", the tab that filterByContinent and the search listener scroll back
        // to; the continent tabs follow in the order of continents.
        TabLayout.Tab allTab = layout.newTab();
        allTab.setText("All");
        layout.addTab(allTab);
        for (int index = 0; index < continents.size(); index++) {
            TabLayout tabLayout = tabBar;
            TabLayout.Tab continentTab = tabLayout.newTab();
            continentTab.setText(continents.get(index));
            tabLayout.addTab(continentTab);
        }
        TabLayout tabs = tabBar;
        TabSelectedListener tabSelectedListener = new TabSelectedListener(this);
        tabs.addOnTabSelectedListener(tabSelectedListener);
        // The full list is shown at start, matching the "All" tab.
        showCountries((ArrayList) countryItems);
        getSharedPreferences("PREFERENCE", 0).getBoolean("isAdClick", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every matched item returns true; unmatched ids fall to the default branch and go to the
        // superclass.
        boolean handled = true;
        switch (menuItem.getItemId()) {

            case R.id.about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
                // Builds "All(n)" and then one "Name(count)" line per continent, e.g. 54 African
                // entries give "African(54)". Each count scans all of countryItems with an exact
                // continent match.
                String summary = TextHelper.newBuilder("All(").append(Integer.toString(countryItems.size())).append(")\n").toString();
                int index = 0;
                while (index < continents.size()) {
                    String continentName = continents.get(index);
                    StringBuilder text = new StringBuilder().append(continentName + "(");
                    Integer count = 0;
                    for (Country item : countryItems) {
                        if (item.continent.equals(continentName)) {
                            count = count + 1;
                        }
                    }
                    summary = TextHelper.concat(summary, text.append(Integer.toString(count)).append(")\n").toString());
                    index++;
                }
                ((ImageView) dialogView.findViewById(R.id.fullimage)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((TextView) dialogView.findViewById(R.id.textView1)).setText("Countries National Anthem\n" + summary);
                builder.setIcon(android.R.drawable.btn_dialog);
                builder.setTitle("About");
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
                builder.create();
                builder.show();
                break;

            case R.id.download:
                // Shows only status 0 entries, those with no MP3 on disk.
                filterByStatus(0);
                Toast.makeText(this, "View all need to download", Toast.LENGTH_LONG).show();
                break;
            case R.id.moreapp:
                String storeUrl = this.appContext.getString(R.string.app_url_store);
                String policyUrl = this.appContext.getString(R.string.app_url_policy);
                Context context = this.appContext;
                // The store link opens only if the ConnectivityChecker thread, probing the policy
                // URL, has set reachableResult[0] by the time the wait ends; with no active
                // network it stays false and the toast shows.
                boolean reachable = false;
                boolean[] reachableResult = {false};
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    new Thread(new ConnectivityChecker(policyUrl, reachableResult)).start();
                    // wait up to 3 seconds for the reachability check
                    while (true) {
                        if (System.currentTimeMillis() - currentTimeMillis > 3000) {
                            break;
                        } else if (System.currentTimeMillis() - currentTimeMillis >= 3000) {
                            reachable = reachableResult[0];
                            break;
                        }
                    }
                    reachable = reachableResult[0];
                }
                if (reachable) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than an Activity.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(storeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.appContext.startActivity(intent);
                } else {
                    Toast.makeText(this.appContext, "Slow or no internet connection.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.play:
                filterByStatus(1);
                Toast.makeText(this, "View all ready to play", Toast.LENGTH_LONG).show();
                break;
            case R.id.policy:
                if (AppUtils.isNetworkConnected(this)) {
                    String pageUrl = this.appContext.getString(R.string.app_url_policy);
                    // The page URL is passed in the "pUrl" extra for WebViewerActivity to load.
                    Intent policyIntent = new Intent(this, WebViewerActivity.class);
                    policyIntent.putExtra("pUrl", pageUrl);
                    startActivity(policyIntent);
                } else {
                    Toast.makeText(this.appContext, "Check your internet connection.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.shareapp:
                // Shares a store link built from this app's package name through the system
                // chooser.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "Share link!"));
                break;
            default:

                return super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    public void filterByContinent(CharSequence charSequence) {
        // An empty value or one containing "All" or "ALL" resets to the full list and scrolls the
        // tab bar back to tab 0; any other value must equal a continent exactly, so "Asia" would
        // not match "Asian".
        if (charSequence.length() == 0 || charSequence.toString().contains("All") || charSequence.toString().contains("ALL")) {
            tabBar.getTabAt(0);
            TabLayout tabLayout = tabBar;
            tabLayout.setSelected(true);
            tabLayout.setScrollPosition(0, 0.0f, true, true);
            continent = "All";
            showCountries((ArrayList) countryItems);
            return;
        }
        ArrayList<Country> arrayList = new ArrayList<>();
        for (Country item : countryItems) {
            if (item.continent.contentEquals(charSequence)) {
                arrayList.add(item);
            }
        }
        showCountries(arrayList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setFocusable(false);
        searchView.setQueryHint("Search...");
        // Each keystroke resets the tab bar to "All" and searches all of countryItems, not the
        // current tab's subset. The match is a case-insensitive substring of the name, e.g. "ger"
        // keeps Germany, Algeria, Niger and Nigeria. A query containing "All", which is
        // case-sensitive, shows everything.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                MainActivity mainActivity = MainActivity.this;
                mainActivity.tabBar.getTabAt(0);
                TabLayout tabLayout = mainActivity.tabBar;
                tabLayout.setSelected(true);
                tabLayout.setScrollPosition(0, 0.0f, true, true);
                mainActivity.continent = "All";
                if (query.length() == 0 || query.toString().contains("All")) {
                    mainActivity.showCountries((ArrayList) mainActivity.countryItems);
                } else {
                    ArrayList<Country> arrayList = new ArrayList<>();
                    for (Country item : mainActivity.countryItems) {
                        if (item.name.toLowerCase().contains(query.toString().toLowerCase())) {
                            arrayList.add(item);
                        }
                    }
                    mainActivity.showCountries(arrayList);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled; grantResults[0] == 0 means granted. The Anthem folder
        // (and Music above it) that onCreate could not make before the grant are made now.
        if (requestCode == 100) {
            boolean granted = grantResults.length > 0 && grantResults[0] == 0;
            String message = granted ? "Permission Granted, Now you can use local drive ." : "Permission Denied, You cannot use local drive .";
            Log.e("value", message);
            if (granted) {
                AppUtils.createDirectory(musicDirectory.getParent());
                AppUtils.createDirectory(musicDirectory.getAbsolutePath());
            }
        }
    }


    /**
     * Keeps entries whose status equals the given value exactly: 0 for not downloaded, 1 for
     * downloaded.
     */
    public void filterByStatus(int status) {
        ArrayList<Country> arrayList = new ArrayList<>();
        for (Country next : countryItems) {
            if (next.status == status) {
                arrayList.add(next);
            }
        }
        showCountries(arrayList);
    }

    /**
     * Walks the asset tree depth first, recursing into every entry, including files, before
     * handling it; a file lists as empty and so returns true. One IOException anywhere returns
     * false all the way up and stops the walk.
     */
    public final boolean loadAssetFolder(String path) {
        try {
            String[] list = getAssets().list(path);
            if (list != null) {
                for (String entry : list) {
                    if (!loadAssetFolder(path + "/" + entry)) {
                        return false;
                    }
                    // An entry without a dot is taken as a folder name and appended to continents.
                    // A name containing gif, jpg, png or txt becomes a Country whose continent is
                    // the path without "Continents/". For example "Continents/African" with
                    // "Ghana.png" gives continent "African", name "Ghana" and flag path
                    // "Continents/African/Ghana.png"; a txt file fills the later text slot instead
                    // of the flag.
                    if (!entry.contains(".")) {
                        continents.add(entry);
                    } else if (entry.contains("gif") || entry.contains("jpg") || entry.contains("png") || entry.contains("txt")) {
                        Country country = new Country(path.replace("Continents/", ""), entry.replace(".gif", "").replace(".jpg", "").replace(".png", "").replace(".txt", ""), "", (entry.contains("gif") || entry.contains("jpg") || entry.contains("png")) ? path + "/" + entry : "", "", entry.contains("txt") ? path + "/" + entry : "", 0);
                        countryImageAssets.add(country);
                    }
                }
            }
            return true;
        } catch (IOException unused) {
            return false;
        }
    }

    /**
     * Stores the given list by reference and binds a new adapter over it, so later set calls on
     * itemsToShow are seen by that adapter.
     */
    public void showCountries(ArrayList<Country> arrayList) {
        itemsToShow = arrayList;
        CountryAdapter countryAdapter = new CountryAdapter(getApplicationContext(), R.layout.country_listitem, itemsToShow);
        countryListView.setAdapter(countryAdapter);
        myAdapter = countryAdapter;
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask {
        public File outputFile;
        public String url;
        public String fileExtension;
        public Context context;
        public PowerManager pm;
        public PowerManager.WakeLock wl;
        public boolean cancel;
        public String result;
        public InputStream input = null;
        public OutputStream output = null;
        public ProgressDialog progressDialog;
        /**
         * position is stored but not read; onPostExecute finds the row again with indexOf.
         */
        public int position;
        public Country country;
        /**
         * Shown in the progress message and compared with "Image", "Text" and "Audio" in
         * updateItemView to choose which path field to update.
         */
        public String type;

        /**
         * Runs on the UI thread after a successful download. It sets the path field for the
         * downloaded type, works out status and button tag from whether the MP3 exists, and copies
         * the result into both lists.
         */
        public final void updateItemView(int index) {
            ListView listView = countryListView;
            // Converts the adapter position into a child index of the visible rows, since the
            // ListView only holds views for rows on screen. A row that is off screen, or no longer
            // shown, gets a detached row view; notifyDataSetChanged below redraws the list.
            View childAt = listView.getChildAt(index - listView.getFirstVisiblePosition());
            if (childAt == null)
                childAt = LayoutInflater.from(context).inflate(R.layout.country_listitem, listView, false);
            ImageView imageView = childAt.findViewById(R.id.item_icon);
            Button btn = childAt.findViewById(R.id.btnDynamic);
            TextView textView = childAt.findViewById(R.id.item_desc);
            if (AppUtils.isFileExisting(musicDirectory, country.name + fileExtension)) {
                if (type.equals("Image")) {
                    country.flagPath = musicDirectory.getPath() + "/" + country.name + ".gif";
                    imageView.setImageDrawable(Drawable.createFromPath(country.flagPath));
                }
                if (type.equals("Text")) {
                    country.textPath = musicDirectory.getPath() + "/" + country.name + ".txt";
                    textView.setText(country.textPath);
                }
                if (type.equals("Audio")) {
                    country.audioPath = musicDirectory.getPath() + "/" + country.name + ".mp3";
                    textView.setText(country.audioPath);
                }
            }
            // With no MP3, the row returns to "download" whatever happened. With the MP3 but
            // cancel set, the partial file is deleted and the row also returns to "download".
            // Otherwise the row becomes "play".
            if (!AppUtils.isFileExisting(musicDirectory, country.name + ".mp3")) {
                country.status = 0;
                btn.setTag("download");
                textView.setText(country.audioPath);
            } else if (cancel) {
                if (outputFile.exists() && outputFile.delete()) {
                    Toast.makeText(context, "You cancel the download, file deleted.", Toast.LENGTH_SHORT).show();
                }
                country.status = 0;
                btn.setTag("download");
            } else {
                country.status = 1;
                btn.setTag("play");
            }
            // The button image is an asset named after the tag, e.g. "play.jpg" or "download.jpg".
            AppUtils.setButtonBackgroundFromAsset(context, btn, btn.getTag().toString() + ".jpg");
            MainActivity mainActivity = MainActivity.this;
            Country country = this.country;
            String name = country.name;
            // Writes the updated Country into the shown list, unless a search or tab has left it
            // out (index -1), and, matching by name, into countryItems so later filters see the
            // new status. set does not change the list's size, so it is allowed inside the
            // for-each.
            if (index >= 0)
                mainActivity.itemsToShow.set(index, country);
            // counter is incremented before the comparison, so counter - 1 is the current index.
            // Every entry with that name is replaced, not only the first.
            int counter = 0;
            for (Country next : mainActivity.countryItems) {
                counter++;
                if (next.name.equals(name)) {
                    mainActivity.countryItems.set(counter - 1, country);
                }
            }
            // The adapter is backed by itemsToShow, so this redraws the list from the updated
            // entries.
            MainActivity.this.myAdapter.notifyDataSetChanged();
        }

        @Override
        public Object doInBackground(Object[] params) {
            result = null;
            String[] param = (String[]) params;
            String urlParam = param[0];
            url = urlParam;
            fileExtension = param[1];
            String continent = country.continent;
            String name = country.name;
            try {
                URL downloadUrl = null;
                try {
                    downloadUrl = new URL(urlParam);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw e;
                }
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();
                // getContentLength returns -1 when the size is unknown; progress is then never
                // published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Length of file: " + fileLength);
                // download the file
                input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                input.close();
                // try with connection
                input = connection.getInputStream();
                outputFile = new File(musicDirectory, name + fileExtension);
                output = new FileOutputStream(outputFile);
                // Reads in 1 MiB chunks. The percentage uses long arithmetic so total * 100 cannot
                // overflow an int, e.g. 512000 of 2048000 bytes gives 25.
                byte[] buffer = new byte[1048576];
                long total = 0;
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1 || cancel) {
                        break;
                    } else if (isCancelled()) {
                        cancel = true;
                        break;
                    } else {
                        total += (long) read;
                        if (fileLength > 0) {
                            publishProgress(new String[]{"" + ((int) ((total * 100) / ((long) fileLength)))});
                        }
                        output.write(buffer, 0, read);
                    }
                }
                output.flush();
                output.close();
                input.close();
                // result is set to null at the top and not changed here, so a finished copy
                // returns null, which onPostExecute treats as success.
                return result;
            } catch (MalformedURLException e) {
                return "Error : Can't find url";
            } catch (IOException e) {
                // A download cut off midway leaves no partial file to pass for the anthem.
                if (outputFile != null)
                    outputFile.delete();
                return "Error : IOException " + e.toString();
            } catch (Exception e) {
                return "Error : Please check your internet connection.";
            } finally {
                // Runs after every path, including success, where both streams were already
                // closed.
                closeStreams();
            }
        }

        @Override
        public void onPostExecute(Object obj) {
            String error = (String) obj;
            wl.release();
            progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            } else {
                // The list may have changed since the tap, so the row is found again.
                updateItemView(itemsToShow.indexOf(country));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog stays indeterminate until the first progress value arrives. Style 1 is
            // the horizontal bar, and cancelable lets the user dismiss it, which calls
            // DialogCancelListener with this task.
            ProgressDialog dialog = new ProgressDialog(context);
            progressDialog = dialog;
            dialog.setMessage(TextHelper.newBuilder("Downloading ").append(type).append("...please wait.").toString());
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(1);
            progressDialog.setCancelable(true);
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            pm = powerManager;
            // Level 1 is a partial wake lock that keeps the CPU running. The 600000 ms (10 minute)
            // timeout ends it even if onPostExecute never runs.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, DownloadTask.class.getName());
            wl = wakeLock;
            wakeLock.acquire(600000L);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogCancelListener(this));
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate((String[]) values);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(Integer.parseInt(((String[]) values)[0]));
        }

        public DownloadTask(Context context2, int position2, Country country2, String type2) {
            context = context2;
            position = position2;
            country = country2;
            type = type2;
        }

        /**
         * Close errors are ignored, since this runs after the result is already decided.
         */
        public void closeStreams() {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Adapts whichever list showCountries passes in; getItem and getCount read that same list
     * directly.
     */
    public class CountryAdapter extends ArrayAdapter<Country> {
        public int layoutResourceId;
        public Context context;
        public List<Country> countryList;
        /**
         * Holds only the most recently started task; myview holds the row view from the latest
         * getView call.
         */
        public DownloadTask downloadTask;
        public View myview;

        public CountryAdapter(Context context2, int resource, List<Country> list) {
            super(context2, resource, list);
            layoutResourceId = resource;
            context = context2;
            countryList = list;
        }

        @Override
        public Country getItem(int index) {
            return countryList.get(index);
        }

        @Override
        public int getCount() {
            return countryList.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Uses the view-holder pattern: a new row stores its PlayerViews in the view tag, and
            // a recycled row reads them back instead of looking up the views again.
            PlayerViews holder;
            Country country = countryList.get(position);
            myview = view;
            if (view == null) {
                myview = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(layoutResourceId, viewGroup, false);
                holder = new PlayerViews();
                holder.flagImage = myview.findViewById(R.id.item_icon);
                holder.abbreviationView = myview.findViewById(R.id.item_abb);
                holder.nameView = myview.findViewById(R.id.item_name);
                holder.descriptionView = myview.findViewById(R.id.item_desc);
                holder.actionButton = myview.findViewById(R.id.btnDynamic);
                myview.setTag(holder);
            } else {
                holder = (PlayerViews) view.getTag();
            }
            // A downloaded GIF wins and its path is written back into the Country. An asset path
            // containing "Continents" is decoded from assets. An "http" or empty path shows the
            // globe. Any other value leaves the recycled row's image as it was.
            if (AppUtils.isFileExisting(musicDirectory, country.name + ".gif")) {
                String gifPath = musicDirectory.getPath() + "/" + country.name + ".gif";
                country.flagPath = gifPath;
                holder.flagImage.setImageDrawable(Drawable.createFromPath(gifPath));
            } else if (country.flagPath.contains("Continents")) {
                try {
                    InputStream flagStream = context.getResources().getAssets().open(country.flagPath);
                    holder.flagImage.setImageBitmap(BitmapFactory.decodeStream(flagStream));
                    flagStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (country.flagPath.contains("http") || country.flagPath.isEmpty()) {
                holder.flagImage.setImageResource(R.drawable.globe_flag67);
            }
            holder.abbreviationView.setText(country.abbreviation);
            holder.nameView.setText(country.name);
            holder.descriptionView.setText("Continents of " + country.continent);
            // Finding the MP3 on disk upgrades the entry to status 1 and switches audioPath from
            // the spreadsheet URL to the local file, which Main2Activity then receives.
            if (AppUtils.isFileExisting(musicDirectory, country.name + ".mp3")) {
                country.status = 1;
                country.audioPath = musicDirectory.getPath() + "/" + country.name + ".mp3";
            }
            // Status 0 maps to "download" and 1 to "play"; any other value shows "downloading".
            if (country.status == 0) {
                holder.actionButton.setTag("download");
            } else if (country.status == 1) {
                holder.actionButton.setTag("play");
            } else {
                holder.actionButton.setTag("downloading");
            }
            AppUtils.setButtonBackgroundFromAsset(context, holder.actionButton, holder.actionButton.getTag().toString() + ".jpg");
            PlayerViews finalHolder = holder;
            holder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The tag drives the click. "download" checks the network and that the MP3 is
                    // still missing, then starts a task that downloads audioPath, still the URL
                    // here, to name + ".mp3". "play" opens Main2Activity with the four paths.
                    // "downloading" only resets the tag.
                    if (finalHolder.actionButton.getTag().toString().equals("download")) {
                        if (!AppUtils.isNetworkConnected(context)) {
                            Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                        } else if (!AppUtils.isFileExisting(musicDirectory, country.name + ".mp3")) {
                            finalHolder.actionButton.setTag("downloading");
                            finalHolder.descriptionView.setText(getString(R.string.downloading));
                            // The Activity is passed rather than the adapter's application
                            // context, so the task's ProgressDialog can attach to a window.
                            downloadTask = new DownloadTask(activity, position, country, country.name + ".mp3");
                            downloadTask.execute(new String[]{country.audioPath, ".mp3"});
                        }
                    } else if (finalHolder.actionButton.getTag().toString().equals("play")) {
                        finalHolder.actionButton.setTag("play");
                        finalHolder.descriptionView.setText(R.string.playing);
                        startActivity(new Intent(getApplicationContext(), Main2Activity.class)
                                .putExtra("countryName", country.name)
                                .putExtra("flagFilePath", country.flagPath)
                                .putExtra("audioFilePath", country.audioPath)
                                .putExtra("textFilePath", country.textPath));
                    } else if (finalHolder.actionButton.getTag().toString().equals("downloading")) {
                        finalHolder.actionButton.setTag("download");
                        finalHolder.descriptionView.setText(R.string.downloading);
                    }
                    // Refreshes the button image to match whatever tag the branch above left.
                    AppUtils.setButtonBackgroundFromAsset(context, finalHolder.actionButton, finalHolder.actionButton.getTag().toString() + ".jpg");
                }
            });
            return myview;
        }
    }
}
