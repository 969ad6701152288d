/*
 * Acts on a broadcast whose data names this app's own package. It starts PasscodeActivity in a new
 * task with the same extra that LockService sets, and only when Constants.isPreventUninstall is
 * true.
 */
package global.secretapplockadvance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import global.secretapplockadvance.PasscodeActivity;
import global.secretapplockadvance.util.Constants;

/**
 * With prevent uninstall on, a delete of this app's own package brings up the lock screen.
 */
public class UninstallReceiver extends BroadcastReceiver {
    public static UninstallReceiver mReceiver = new UninstallReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        // This reads the static copy that Constants.initialize loaded, not the preference itself.
        // A changed setting counts only after initialize() has run again.
        if (Constants.isPreventUninstall
                && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            Intent lock = new Intent(context, PasscodeActivity.class);
            // NEW_TASK is needed because a receiver's Context is not an Activity.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lock.putExtra("com.example.lockapp.isservice", true);
            context.startActivity(lock);
        }
    }
}
