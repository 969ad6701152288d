/*
 * Every broadcast it receives starts a new LoadAppsTask. The task sets LoadAppsTask.isTaskFinished
 * to false and then replaces the static app list that MainActivity reads.
 */
package global.secretapplockadvance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import global.secretapplockadvance.util.LoadAppsTask;

/**
 * Reloads the app list when a package is added or removed.
 */
public class InstallReceiver extends BroadcastReceiver {
    public static InstallReceiver mReceiver = new InstallReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        new LoadAppsTask(context).execute(new Boolean[] {false});
    }
}
