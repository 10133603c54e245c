/*
 * Robolectric tests of small helpers: LibraryHelpers colour, attribute, corner, elevation and
 * verify calls, AppUtils file, folder and network checks, TextHelper and TimeFormatter, and
 * ConnectivityChecker against a StubServer. All of them share the application context, and the
 * last test needs the stub on localhost port 8000 while it runs.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.TintTypedArray;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TextHelper;

import b.c.a.a.LibraryHelpers;

import com.calsato.allnationalanthem.R;
import com.calsato.nationalanthem.StubServer;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import jxl.common.AssertionFailed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit makes a new instance per test, so each test reads the application Robolectric set up
     * for it.
     */
    final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void libraryHelpersLayerColoursLookUpAttributesAndMakeCorners() {
        // Black at half its alpha over white.
        assertEquals(0xFF7F7F7F, LibraryHelpers.layer(0xFFFFFFFF, 0xFF000000, 0.5f));
        // The app theme supplies colorPrimary, so every lookup below goes through a wrapper of
        // that theme.
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        int primary = LibraryHelpers.resolveData(themed, R.attr.colorPrimary, 0);
        TypedArray typedArray = themed.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        // Both array readers must agree with the raw data word, which for a colour is its ARGB
        // value.
        assertEquals(primary, LibraryHelpers.getColorStateList(themed, typedArray, 0).getDefaultColor());
        TintTypedArray tintTypedArray = TintTypedArray.obtainStyledAttributes(themed, null, new int[]{R.attr.colorPrimary});
        assertEquals(primary, LibraryHelpers.getColorStateList(themed, tintTypedArray, 0).getDefaultColor());
        assertTrue(LibraryHelpers.createCornerTreatment(1) instanceof CutCornerTreatment);
        assertTrue(LibraryHelpers.createCornerTreatment(0) instanceof RoundedCornerTreatment);
        View view = new View(context);
        view.setBackground(new MaterialShapeDrawable());
        LibraryHelpers.setElevation(view, 6f);
        // Read back from the same background, so the helper must change the drawable in place.
        assertEquals(6f, ((MaterialShapeDrawable) view.getBackground()).getElevation(), 0f);
        LibraryHelpers.verify(true);
        try {
            LibraryHelpers.verify(false, "broken");
            // fail() is reached only if verify does not throw.
            fail();
        } catch (AssertionFailed expected) {
            assertTrue(expected.getMessage().contains("broken"));
        }
    }

    @Test
    public void appUtilsCheckFilesFoldersAndAssets() throws Exception {
        File root = context.getCacheDir();
        File folder = new File(root, "Anthem");
        AppUtils.createDirectory(folder.getPath());
        assertTrue(folder.isDirectory());
        // A folder of that name is no file.
        assertFalse(AppUtils.isFileExisting(root, "Anthem"));
        // createNewFile returns false if the file already exists, so a leftover file would fail
        // here.
        assertTrue(new File(folder, "Ghana.mp3").createNewFile());
        assertTrue(AppUtils.isFileExisting(folder, "Ghana.mp3"));
        // The test expects the default shadowed network state to count as connected.
        assertTrue(AppUtils.isNetworkConnected(context));
    }

    @Test
    public void textHelperAndTimeFormatter() {
        assertEquals(9f, TextHelper.lerp(3, 1, 2, 5), 0f);
        RecyclerView recyclerView = new RecyclerView(context);
        String label = TextHelper.appendExceptionLabel(recyclerView, new StringBuilder("at"));
        // A new RecyclerView has no adapter or layout manager, so both print as null.
        assertEquals("at " + recyclerView + ", adapter:null, layout:null, context:" + context, label);
        TimeFormatter formatter = new TimeFormatter();
        // 125000 ms is 2 min 5 s; 3725000 ms is 1 h 2 min 5 s, with seconds padded to two digits
        // and the other fields not.
        assertEquals("2:05", formatter.formatDuration(125000));
        assertEquals("1:2:05", formatter.formatDuration(3725000));
        assertEquals("0:00", formatter.formatDuration(0));
    }

    @Test
    public void connectivityCheckerIsTrueOnlyFor200() throws Exception {
        // A one-element array lets the checker hand its result back.
        boolean[] result = {false};
        try (StubServer ignored = StubServer.files()) {
            // run() is called directly, so the check ends on the test thread before the assert.
            new ConnectivityChecker("http://localhost:8000/missing.html", result).run();
            assertFalse(result[0]);
            new ConnectivityChecker("http://localhost:8000/policy.html", result).run();
            assertTrue(result[0]);
        }
    }
}
