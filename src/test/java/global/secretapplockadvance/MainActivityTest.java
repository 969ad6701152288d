/*
 * Tests MainActivity with Robolectric. Theme and lock-list clicks are checked through what
 * PasscodeActivity and SharedPreferences show afterwards. The catalog that ServiceFragment loads
 * comes from a local CatalogServer, reached by pointing http.proxyPort at it. The static lists in
 * Glob carry catalog entries between MainActivity, ServiceFragment and Exit, and the tests fill or
 * clear them to control what Exit shows.
 */
package global.secretapplockadvance;

import static global.secretapplockadvance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import catalog.CatalogServer;
import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Online, the catalog request goes to this machine: by default to a closed port. */
    @Before
    public void setUp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    @After
    public void tearDown() {
        // Clearing the properties keeps the proxy setting out of later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static String name(GridView grid, int position) {
        // Building a fresh cell from the adapter reads the name without depending on what the grid
        // has laid out.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.appname)).getText().toString();
    }

    @Test
    public void aPickedKeypadThemeDressesTheLockScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView themes = main.findViewById(R.id.gridTheme);
        assertEquals(8, themes.getAdapter().getCount());
        // This runs the listener as a tap on the third theme. It saves "theme" as 2 before the
        // lock screen below is built.
        themes.performItemClick(null, 2, 2);

        PasscodeActivity lock = Robolectric.setupActivity(PasscodeActivity.class);
        assertEquals(Color.parseColor("#78ABC8"), ((ColorDrawable) lock.findViewById(R.id.imgBg).getBackground()).getColor());
        assertEquals(R.drawable.theme_3_btn_7,
                shadowOf(lock.findViewById(R.id.no_7_image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.number_3_back,
                shadowOf(lock.findViewById(R.id.back_image).getBackground()).getCreatedFromResId());
        assertTrue(((ViewGroup) lock.findViewById(R.id.adViewContainer_Banner)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void locksAndUnlocksTheInstalledApps() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.mail", "Mail");
        // The apps are loaded after the installs, so the list that MainActivity reads includes
        // them.
        loadApps();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listApps);
        int notes = -1, mail = -1;
        // Row positions follow the package manager's order, so both rows are found by label rather
        // than assumed.
        for (int i = 0; i < list.getCount(); i++) {
            notes = "Notes".equals(list.getItemAtPosition(i)) ? i : notes;
            mail = "Mail".equals(list.getItemAtPosition(i)) ? i : mail;
        }
        assertTrue(notes >= 0 && mail >= 0);

        // A click on an unchecked row checks it and stores only that package.
        list.performItemClick(null, notes, notes);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context());
        assertEquals(Collections.singleton("com.example.notes"), pref.getStringSet(MainActivity.LOCKED_APPS, null));

        // Recreating the activity rebuilds the checks from preferences. This shows that the set
        // was saved and not just kept in memory.
        controller.recreate();
        list = controller.get().findViewById(R.id.listApps);
        assertTrue(list.isItemChecked(notes));
        assertFalse(list.isItemChecked(mail));
        list.performItemClick(null, notes, notes);
        // The second click unchecks the row, and the stored set is left empty rather than removed.
        assertTrue(pref.getStringSet(MainActivity.LOCKED_APPS, null).isEmpty());
    }

    @Test
    public void showsTheFirstSixCatalogEntriesAndKeepsTheRestForExit() throws Exception {
        // Port 0 lets the server take a free port, which the next line then makes the proxy port.
        HttpServer server = CatalogServer.start(0, Files.readAllBytes(Paths.get("stubs/catalog/catalog.json")));
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            GridView grid = main.findViewById(R.id.grv_discarditem);
            // The catalog loads in the background, and the grid gets its adapter only once that is
            // done.
            waitFor(() -> grid.getAdapter() != null);
            // Six entries fill the grid, and the remaining two go to Glob.List_Exit for the Exit
            // screen.
            assertEquals(6, grid.getAdapter().getCount());
            assertEquals("Notes", name(grid, 0));
            assertEquals("Music", name(grid, 5));
            assertEquals(2, Glob.List_Exit.size());
            assertEquals("Clock", Glob.List_Exit.get(1).get(ServiceFragment.TAG_NAME));

            // Tapping position 1 opens the second entry's link with ACTION_VIEW.
            grid.performItemClick(null, 1, 1);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.apps-host.example/apps/2", view.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedCatalogRequestFillsNoList() throws Exception {
        HttpServer server = CatalogServer.start(0, "{}".getBytes());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // ServiceHandler returns null for this request. The activity below meets the same failure
        // once the server is stopped.
        assertNull(new ServiceHandler().makeServiceCall("http://www.apps-host.example/other.php", 1));
        server.stop(0);

        // A stale entry is added first, to show that a failed load empties List_Exit rather than
        // keeping old data.
        Glob.List_Exit.add(new HashMap<String, String>());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = main.findViewById(R.id.grv_discarditem);
        // The adapter is still set after a failure, so the same wait works here.
        waitFor(() -> grid.getAdapter() != null);
        assertTrue(Glob.List_Data.isEmpty());
        assertTrue(Glob.List_Exit.isEmpty());
    }

    @Test
    public void offlineShowsTheBannerInsteadOfTheCatalog() {
        goOffline();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Offline, the small banner shows and the catalog grid is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.small).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.grv_discarditem).getVisibility());
    }

    @Test
    public void theBackKeyOpensTheExitScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        Intent toExit = shadowOf(main).getNextStartedActivity();
        assertEquals(Exit.class.getName(), toExit.getComponent().getClassName());

        // List_Exit is filled by hand, so Exit's grid shows these two entries without any network
        // load.
        Glob.List_Exit.clear();
        for (String app : new String[] {"Gallery", "Clock"}) {
            HashMap<String, String> entry = new HashMap<String, String>();
            entry.put(ServiceFragment.TAG_NAME, app);
            entry.put(ServiceFragment.TAG_LINK, "http://www.apps-host.example/" + app);
            Glob.List_Exit.add(entry);
        }
        Exit exit = Robolectric.buildActivity(Exit.class, toExit).setup().get();
        GridView grid = exit.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Clock", name(grid, 1));
        grid.performItemClick(null, 1, 1);
        assertEquals("http://www.apps-host.example/Clock", shadowOf(exit).getNextStartedActivity().getDataString());

        // Cancel returns to PasscodeActivity with CLEAR_TOP, so the existing lock screen is reused
        // rather than stacked.
        exit.findViewById(R.id.set_cancel).performClick();
        Intent back = shadowOf(exit).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Exit finishes the Exit activity itself.
        exit.findViewById(R.id.set_exit).performClick();
        assertTrue(exit.isFinishing());

        // With no entries, Exit shows its plain layout and hides the grid.
        Glob.List_Exit.clear();
        exit = Robolectric.setupActivity(Exit.class);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_exit).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.gridView1).getVisibility());
    }
}
