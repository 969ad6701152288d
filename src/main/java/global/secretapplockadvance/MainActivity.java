/*
 * Builds the settings screen in onCreate from shared state. The keypad and pattern grids write
 * their choice to Glob and to SharedPreferences. The app list is filled from LoadAppsTask's last
 * loaded result and checked against the saved locked set. Each tap on the list updates the
 * in-memory set and writes the whole set back, so the stored set always matches the checked rows.
 */
package global.secretapplockadvance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import global.secretapplockadvance.util.LoadAppsTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The screen after an unlock: the apps to lock, the keypad and pattern themes, the settings, more
 * apps (ServiceFragment), and Exit on the back key.
 */
public class MainActivity extends FragmentActivity {
    /** The locked package names, in the default SharedPreferences, where LockService reads them. */
    public static final String LOCKED_APPS = "locked_apps";
    private SharedPreferences pref;
    /**
     * Starts empty, so the screen still builds, showing no apps, when LoadAppsTask has loaded
     * nothing yet.
     */
    private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private Set<String> locked;
    private ListView listApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        GridView gridTheme = (GridView) findViewById(R.id.gridTheme);
        gridTheme.setAdapter(new GridviewAdapter(this, Glob.keypad_theme));
        gridTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is kept in Glob for this run and committed as "theme" so that it lasts
                // across restarts. The lock screen is built from it afterwards.
                Glob.position = position;
                pref.edit().putInt("theme", position).putInt("bg", 123).commit();
            }
        });

        GridView gridPattern = (GridView) findViewById(R.id.gridPattern);
        gridPattern.setAdapter(new GridviewAdapter(this, Glob.pat_theme));
        gridPattern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Glob.pat_position = position;
                // Nothing is saved here. The index waits in Glob.pat_position until
                // InsertPatternActivity confirms a pattern and stores it.
                startActivity(new Intent(MainActivity.this, InsertPatternActivity.class));
            }
        });

        if (LoadAppsTask.getApplicationsList() != null) {
            apps = LoadAppsTask.getApplicationsList();
        }
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        locked = new HashSet<String>(pref.getStringSet(LOCKED_APPS, new HashSet<String>()));
        List<String> labels = new ArrayList<String>();
        // Labels follow the order of apps, so a row position indexes apps directly in the click
        // handler.
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(getPackageManager()).toString());
        }
        listApps = (ListView) findViewById(R.id.listApps);
        listApps.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listApps.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < apps.size(); i++) {
            // Rows are matched by package name, so a package with several launcher activities
            // shows several rows that all share one entry.
            listApps.setItemChecked(i, locked.contains(apps.get(i).activityInfo.packageName));
        }
        listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = apps.get(position).activityInfo.packageName;
                // The ListView has already toggled the row when this listener runs, so
                // isItemChecked returns the new state.
                if (listApps.isItemChecked(position)) {
                    locked.add(packageName);
                } else {
                    locked.remove(packageName);
                }
                // The whole set is committed on every tap, so LockService reads the change at its
                // next app switch.
                pref.edit().putStringSet(LOCKED_APPS, locked).commit();
            }
        });

        // On a recreation the fragment manager restores ServiceFragment by itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, ServiceFragment.newInstance(1)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not close this screen; it only opens Exit.
        startActivity(new Intent(this, Exit.class));
    }
}
