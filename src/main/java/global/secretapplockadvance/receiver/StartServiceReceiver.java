/*
 * Every broadcast it receives calls startService for LockService. While the service runs, a repeat
 * start only reaches onStartCommand, which restarts the polling chain without doubling it.
 */
package global.secretapplockadvance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import global.secretapplockadvance.LockService;

/**
 * Starts the lock service, on PasscodeActivity's broadcast and when the screen comes on.
 */
public class StartServiceReceiver extends BroadcastReceiver {
    public static StartServiceReceiver mReceiver = new StartServiceReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LockService.class));
    }
}
