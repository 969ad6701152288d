/*
 * Each task asks the package manager for activities that answer MAIN with LAUNCHER. It publishes
 * the result in a static field that all tasks share, so the load that finishes last wins.
 */
package global.secretapplockadvance.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.List;

/**
 * Loads the installed launchable apps in the background. isTaskFinished is set there, off the main
 * thread, as PasscodeActivity polls it on the main thread.
 */
public class LoadAppsTask extends AsyncTask<Boolean, Void, Void> {
    public static volatile boolean isTaskFinished;
    /**
     * Null until the first load finishes, so readers must check for it.
     */
    private static volatile List<ResolveInfo> applicationsList;
    private Context context;

    public LoadAppsTask(Context context) {
        // The application context is kept, so a task that outlives its Activity holds no reference
        // to that Activity.
        this.context = context.getApplicationContext();
    }

    public static List<ResolveInfo> getApplicationsList() {
        return applicationsList;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the calling thread before execute() returns, so isTaskFinished is
        // already false when the caller goes on.
        isTaskFinished = false;
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The list is written before isTaskFinished, and both are volatile, so a reader that sees
        // true also sees the new list.
        applicationsList = context.getPackageManager().queryIntentActivities(launcher, 0);
        isTaskFinished = true;
        return null;
    }
}
