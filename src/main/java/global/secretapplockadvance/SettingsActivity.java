/*
 * Settings screen that builds a single-pane preference list from several XML resources. A tap on
 * "change passcode" goes to the passcode screen or the pattern screen depending on the stored "bg"
 * int. onPostCreate sets the layout and fetches the default SharedPreferences and its editor,
 * which the click listener needs, before it adds the preferences. Because ALWAYS_SIMPLE_PREFS is
 * true, the single-list path always runs and onIsMultiPane always returns false. Leaving the
 * screen by back or by pause calls Constants.initialize with this activity.
 */
package global.secretapplockadvance;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import global.secretapplockadvance.util.Constants;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Being true, this makes isSimplePreferences return true whatever the SDK level or screen
     * size.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * This depends on pref and editor having been assigned in onPostCreate before the preference
     * is added and can be clicked.
     */
    Preference.OnPreferenceClickListener changePasscodeListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A "bg" of 123 opens PasscodeActivity and 2 opens InsertPatternActivity; any other
            // value writes 123 first and then opens PasscodeActivity. Example: with no stored
            // value getInt returns 1, so the else branch stores 123, and the next tap takes this
            // first branch.
            if (pref.getInt("bg", 1) == 123) {
                editor.putInt("bg", 123);
                editor.commit();
                Intent it = new Intent(SettingsActivity.this, PasscodeActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // PasscodeActivity receives isservice as false and change_passcode as true.
                it.putExtra("com.example.lockapp.isservice", false);
                it.putExtra("change_passcode", true);
                startActivity(it);
            } else if (pref.getInt("bg", 1) == 2) {
                Intent it = new Intent(SettingsActivity.this, InsertPatternActivity.class);
                // With CLEAR_TOP, if InsertPatternActivity is already in the task, the activities
                // above it are finished instead of a second copy being stacked.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            } else {
                editor.putInt("bg", 123);
                editor.commit();
                Intent it = new Intent(SettingsActivity.this, PasscodeActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("com.example.lockapp.isservice", false);
                it.putExtra("change_passcode", true);
                startActivity(it);
            }
            // Returning false leaves the click unconsumed, so the Preference's default click
            // handling still runs.
            return false;
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack1);
        // These are assigned before setupSimplePreferencesScreen attaches changePasscodeListener,
        // which uses both.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupSimplePreferencesScreen();
    }

    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) {
            return;
        }
        // The order of these calls fixes the order of the sections on screen.
        addPreferencesFromResource(R.xml.pref_change_passcode);
        // The key must exist in pref_change_passcode; otherwise findPreference returns null and
        // the next line throws.
        Preference changePasscode = findPreference("change_passcode");
        changePasscode.setOnPreferenceClickListener(changePasscodeListener);
        addPreferencesFromResource(R.xml.pref_prevent_uninstall);
        addPreferencesFromResource(R.xml.pref_vibrate);
        addPreferencesFromResource(R.xml.pref_sound);
        addPreferencesFromResource(R.xml.pref_alarm);
    }

    private static boolean isSimplePreferences(Context context) {
        // Evaluation short-circuits on the constant, so the SDK and screen-size checks never run.
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    /**
     * For a ListPreference the summary shows the display entry that matches the stored value, and
     * otherwise the raw string. Example: with entries {"Low","High"} and values {"0","1"}, the
     * value "1" gives index 1 and the summary "High". The value "5" gives index -1 and falls
     * through to the summary "5".
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null, since toString is called on it without a check.
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                if (index >= 0) {
                    preference.setSummary(listPreference.getEntries()[index]);
                    return true;
                }
            }
            preference.setSummary(stringValue);
            return true;
        }
    };

    /**
     * The listener is attached first and then called once with the currently stored value, read as
     * a String with an empty default, so the summary is shown before any change.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    private static boolean isXLargeTablet(Context context) {
        // The mask keeps only the screen-size bits of screenLayout, which are then compared with
        // the XLARGE size class.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ChangePasscodePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_change_passcode);
            bindPreferenceSummaryToValue(findPreference("change_passcode"));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PreventUninstallPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_prevent_uninstall);
            bindPreferenceSummaryToValue(findPreference("prevent_uninstall_checkbox_keypad"));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SoundPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_sound);
            bindPreferenceSummaryToValue(findPreference("sound_checkbox_keypad"));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class VibratePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_vibrate);
            bindPreferenceSummaryToValue(findPreference("vibrate_checkbox_keypad"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // If initialize throws, finish is skipped and the exception is only printed, so the
            // activity stays open.
            Constants.initialize(SettingsActivity.this);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This also runs when the activity is left by other means, such as the home button, not
        // only on back.
        Constants.initialize(SettingsActivity.this);
    }
}
