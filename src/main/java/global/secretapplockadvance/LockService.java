/*
 * Polls on the main looper. The check Runnable runs checkForeground and then reposts itself every
 * CHECK_DELAY ms until onDestroy removes it. checkForeground asks foregroundPackage for the last
 * app moved to the front in the past minute. When that app is in the set saved under
 * MainActivity.LOCKED_APPS, it starts PasscodeActivity.
 */
package global.secretapplockadvance;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Set;

/**
 * Looks at the app in front about once a second and brings up the lock screen over a locked one.
 * The same app is not locked again until another app has been in front, so that finishing the lock
 * screen after the unlock returns to it.
 */
public class LockService extends Service {
    private static final int CHECK_DELAY = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * current is the front app seen on the last change, so each switch is handled once. shown is
     * the locked app whose lock screen was last started.
     */
    private String current, shown;

    private final Runnable check = new Runnable() {
        public void run() {
            checkForeground();
            handler.postDelayed(this, CHECK_DELAY);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the Runnable first keeps repeated start commands from running two polling
        // chains at once.
        handler.removeCallbacks(check);
        handler.post(check);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkForeground() {
        String top = foregroundPackage();
        // top is null when no app came to the front within the last minute. In that case current
        // is left as it was.
        if (top == null || top.equals(current)) {
            return;
        }
        current = top;
        // This app's own screens, the lock screen among them, update current but leave shown
        // alone. So after an unlock, the return to the locked app matches shown and starts
        // nothing.
        if (top.equals(getPackageName()) || top.equals(shown)) {
            return;
        }
        shown = null;
        // The set is read on every switch, so changes made in MainActivity apply without
        // restarting the service.
        Set<String> locked = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet(MainActivity.LOCKED_APPS, Collections.<String>emptySet());
        if (locked.contains(top)) {
            shown = top;
            Intent lock = new Intent(this, PasscodeActivity.class);
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            lock.putExtra("com.example.lockapp.isservice", true);
            startActivity(lock);
        }
    }

    private String foregroundPackage() {
        UsageStatsManager usage = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Only the last MOVE_TO_FOREGROUND event in the 60-second window counts. When none is
        // found, null is returned.
        UsageEvents events = usage.queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String top = null;
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        return top;
    }
}
