/*
 * Raises a timed alarm over an activity. setAlarm records the start time, disables every leaf view
 * in the given layout and posts alarmRunnable. The first tick plays a looping sound and starts
 * vibration; later ticks flip the window brightness between low and high. The runnable reposts
 * itself every delay milliseconds until more than ALARM_TIME has passed, and then cancelAlarm
 * re-enables the views, removes the pending callback, stops sound and vibration and restores
 * brightness. Constants.isAlarmOn is the shared flag that marks the first tick, and the context
 * must be an Activity.
 */
package global.secretapplockadvance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import global.secretapplockadvance.util.Constants;

public class SoundAlarm {
    /**
     * Duration in milliseconds. With a delay of 1000, the tick near 15000 ms sees an elapsed time
     * that is not greater than the limit, so the tick near 16000 ms cancels.
     */
    private static final int ALARM_TIME = 15000;
    SoundAlarm soundAlarm;
    private RelativeLayout layout;
    private Window window;
    private WindowManager.LayoutParams params;
    private PendingIntent sender;
    private Handler alarmHandler;
    Runnable alarmRunnable = new Runnable() {
        @SuppressLint("ShowToast")
        public void run() {
            if (!Constants.isAlarmOn) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.alarm_string),
                        Toast.LENGTH_SHORT).show();
                startAlarm();
                Constants.isAlarmOn = true;
            } else {

                // Flash the screen by alternating between low and high brightness
                if (hasBrightness) {
                    params.screenBrightness = 0.1f;
                } else {
                    params.screenBrightness = 0.9f;
                }
                hasBrightness = !hasBrightness;
                window.setAttributes(params);

            }
            if (alarmHandler != null) {
                // The runnable reposts before checking the time; cancelAlarm then removes that
                // just-posted callback, which ends the loop.
                alarmHandler.postDelayed(this, delay);
            }

            if (System.currentTimeMillis() - alarmStartTime > ALARM_TIME) {
                cancelAlarm();
            }
        }
    };
    private boolean hasBrightness;
    private long alarmStartTime;
    private int delay;
    private Vibrator vibrator;
    private MediaPlayer mp;
    private AlarmManager am;
    private Context context;

    public SoundAlarm(Context context, RelativeLayout layout) {

        this.context = context;
        this.layout = layout;
        // The context is cast to Activity, so any other Context throws ClassCastException here.
        window = ((Activity) context).getWindow();
        // params is edited in place, and changes take effect only when window.setAttributes is
        // called.
        params = window.getAttributes();
        delay = 1000;
        // Resetting the shared flag makes the first tick of the next setAlarm start the sound.
        Constants.isAlarmOn = false;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        alarmHandler = new Handler();
    }

    /**
     * This recurses into nested ViewGroups and toggles only leaf views; the groups themselves keep
     * their enabled state.
     */
    private void enableViews(boolean enable, ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof ViewGroup) {
                enableViews(enable, (ViewGroup) view);
            } else {
                view.setEnabled(enable);
            }
        }
    }

    public void cancelAlarm() {
        if (layout != null) {
            enableViews(true, layout);
        }
        if (alarmHandler != null && alarmRunnable != null) {
            alarmHandler.removeCallbacks(alarmRunnable);
        }
        if (sender != null && am != null) {
            am.cancel(sender);
        }
        Constants.isAlarmOn = false;
        stopAlarm();
    }

    public void setAlarm() {
        alarmStartTime = System.currentTimeMillis();
        alarmHandler.post(alarmRunnable);
        if (layout != null) {
            enableViews(false, layout);
        }
    }

    public void startAlarm() {
        // create returns null if the sound cannot be prepared, and then only vibration runs.
        mp = MediaPlayer.create(context, R.raw.alarm);
        if (mp != null) {
            mp.setLooping(true);
            mp.start();
        }
        if (vibrator != null)
            vibrate();

    }

    public void stopAlarm() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        // A value of -1 removes the brightness override, so the window falls back to the user's
        // system brightness.
        params.screenBrightness = -1;
        window.setAttributes(params);
        Constants.isAlarmOn = false;
    }

    public void vibrate() {
        // Alternating 150 ms off and on intervals; a repeat index of 0 loops the pattern until
        // vibrator.cancel is called.
        long[] pattern = {150, 150, 150, 150, 150, 150, 150, 150};
        vibrator.vibrate(pattern, 0);
    }
}
