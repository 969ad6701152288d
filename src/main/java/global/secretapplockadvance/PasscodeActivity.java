/*
 * Shows a lock screen that opens MainActivity only after a four-digit passcode or a drawn pattern
 * matches the stored one. onCreate picks the keypad or pattern layout and a colour scheme from the
 * default preferences. It also loads optional sounds and vibration, and registers three receivers
 * that onDestroy unregisters. A digit press goes from OnDigitClickListener to choosePasscode and
 * is4Digits, which store the digit for the current mode (choose, confirm or verify); the fourth
 * digit triggers a check, a blink animation, and a mode change in the animation's end callback. A
 * pattern goes from PatternListener to doCreatePattern. Either match calls doExit.
 */
package global.secretapplockadvance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import global.secretapplockadvance.receiver.InstallReceiver;
import global.secretapplockadvance.receiver.StartServiceReceiver;
import global.secretapplockadvance.receiver.UninstallReceiver;
import global.secretapplockadvance.util.Constants;
import global.secretapplockadvance.util.LoadAppsTask;

import java.util.ArrayList;
import java.util.List;

public class PasscodeActivity extends Activity{
	/**
	 * Result of the last four-digit check, kept in a field because the animation callbacks read it
	 * after choosePasscode returns.
	 */
	boolean isVerified ;
	/**
	 * Slot for the next digit, 0 to 3; it wraps to 0 after the fourth digit and the back key steps
	 * it down.
	 */
	int digitCount =0;
	/**
	 * Wrong verifies in a row, reset to 0 on success or once the alarm is raised.
	 */
	private int          failedAttempts;
	private TextView     messageView;
	
	
	/**
	 * Mode flags. is4Digits and choosePasscode test confirm and choose before verify, so the first
	 * true flag decides where a digit goes.
	 */
	private boolean      choosePasscode = false, confirmPasscode = false, verifyPasscode;
	/**
	 * Saved code, loaded from the keys code0 to code3; -1 marks an empty slot, as in the three
	 * typed-digit arrays below.
	 */
	private int []       digitsSavedPasscode           = {-1, -1, -1, -1};
	private int []       digitsTouchedOnChoose         = {-1, -1, -1, -1};
	private int []       digitsTouchedOnConfirm        = {-1, -1, -1, -1};
	private int []       digitsTouchedOnVerify         = {-1, -1, -1, -1};
	private ImageView [] dotViews                      = new ImageView[4];
	/**
	 * Set when the confirm entry differs from the chosen one, so the animation end handler
	 * restarts at the choose step.
	 */
	private boolean      noMatchPasscode               = false;
	/**
	 * Set by the SoundPool load listener; the sound runnables play nothing until then, and without
	 * a pool it stays false.
	 */
	private boolean      loaded;

	/**
	 * Private "passcode" file holding the digit code and isPasscodeSet, kept apart from pref,
	 * which holds layout, theme and pattern settings.
	 */
	private SharedPreferences   preferences;
	private SharedPreferences.Editor editor;
	private Vibrator    vibrator;

	private SoundPool   soundPool;
	private int         soundScanning, soundDenied, soundGranted;
    /**
     * Slots 0 to 9 are digit keys and slot 10 is back; the Glob.theme_N arrays are indexed the
     * same way.
     */
    Button[] buttons=new Button[11];
    ImageView imgBg,appIcon;
    private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_no_1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	    imgBg=(ImageView)findViewById(R.id.imgBg);
		appIcon=(ImageView)findViewById(R.id.AppIcon);	
		
		
		// Loads the app list in the background only when none is cached, so doExit has a load to
		// wait for.
		if(LoadAppsTask.getApplicationsList() == null || LoadAppsTask.getApplicationsList().isEmpty())
		{
			LoadAppsTask fetchAppsTask = new LoadAppsTask(this);
			fetchAppsTask.execute(new Boolean[] {false});
		}
		
		// Must run before the reads of Constants.isSound, isVibrate and the alarm fields below.
		Constants.initialize(this);
		dotViews[0] = (ImageView) findViewById(R.id.dot_1);
		dotViews[1] = (ImageView) findViewById(R.id.dot_2);
		dotViews[2] = (ImageView) findViewById(R.id.dot_3);
		dotViews[3] = (ImageView) findViewById(R.id.dot_4);
		// Created on the main thread, so the sound runnables posted to it run there.
		handler = new Handler();
		
		if(Constants.isSound)
		{
			@SuppressWarnings("deprecation")
			SoundPool pool = new SoundPool(
					10, 
					AudioManager.STREAM_MUSIC,
					0);
			soundPool = pool;
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					loaded = true;
				}
			});

			soundDenied = soundPool.load(this, R.raw.denied, 1);
			soundScanning = soundPool.load(this, R.raw.scanning, 1);
			soundGranted = soundPool.load(this, R.raw.granted, 1);
		}
		
		if(Constants.isVibrate)
		{
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		
		messageView = (TextView)findViewById(R.id.passcode_message_textview);
		
		// Uses an editor made once here for all later writes by resetPasscode and savePasscode.
		preferences = getSharedPreferences("passcode", Context.MODE_PRIVATE);
		editor = preferences.edit();
		boolean changePasscode = getIntent().getBooleanExtra("change_passcode", false);
		
		// Clearing isPasscodeSet before initializeScreen reads it makes the screen start in choose
		// mode rather than verify mode.
		if(changePasscode)
		{
			resetPasscode();
		}
		
		initializeScreen();
		
		buttons[0]=(Button)findViewById(R.id.no_0_image);
		buttons[1]=(Button)findViewById(R.id.no_1_image);
		buttons[2]=(Button)findViewById(R.id.no_2_image);
		buttons[3]=(Button)findViewById(R.id.no_3_image);
		buttons[4]=(Button)findViewById(R.id.no_4_image);
		buttons[5]=(Button)findViewById(R.id.no_5_image);
		buttons[6]=(Button)findViewById(R.id.no_6_image);
		buttons[7]=(Button)findViewById(R.id.no_7_image);
		buttons[8]=(Button)findViewById(R.id.no_8_image);
		buttons[9]=(Button)findViewById(R.id.no_9_image);
		buttons[10]=(Button)findViewById(R.id.back_image);
		
		
		
		// "bg" selects the screen: 123 keeps the keypad with a banner and a theme, 2 switches to
		// the pattern layout, and any other value, including the default 1, leaves the keypad with
		// its layout's own look.
		int getBg=pref.getInt("bg", 1);
		if(getBg==123){
			RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);
			// A banner is added only when a network is up; otherwise its container is hidden so it
			// takes no space.
			if(isOnline())
			{
				adViewContainer.setVisibility(View.VISIBLE);
				AdView adView = new AdView(this,Glob.fb_Banner,AdSize.BANNER_320_50);
				adViewContainer.addView(adView);
				adView.loadAd();
			}
			else
			{
				adViewContainer.setVisibility(View.GONE);
			}
			// "theme" 0 to 7 picks a background colour and the matching Glob.theme_1 to theme_8
			// set; the default 1 gives the second set. If drawable loading runs out of memory, the
			// error is logged and the remaining keys keep their current look.
			if(pref.getInt("theme", 1) ==0 )
				{
				try{
					imgBg.setBackgroundColor(Color.parseColor("#80C4EB"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_1[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				
			}else if(pref.getInt("theme", 1) ==1 ){
				try{
					imgBg.setBackgroundColor(Color.parseColor("#BED786"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_2[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}
			else if(pref.getInt("theme", 1) ==2 ){
				try{
					imgBg.setBackgroundColor(Color.parseColor("#78ABC8"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_3[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}else if(pref.getInt("theme", 1) ==3 ) {
				try{
					imgBg.setBackgroundColor(Color.parseColor("#A3E5C1"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_4[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}else if(pref.getInt("theme", 1) ==4 ){
				try{
					imgBg.setBackgroundColor(Color.parseColor("#85B6F9"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_5[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}else if(pref.getInt("theme", 1) ==5 ){
				try{
					imgBg.setBackgroundColor(Color.parseColor("#FFC9C9"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_6[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}else if(pref.getInt("theme", 1) ==6 ){
				try{
					imgBg.setBackgroundColor(Color.parseColor("#FFD8A4"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_7[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}else if(pref.getInt("theme", 1) ==7 ){
				try{
					imgBg.setBackgroundColor(Color.parseColor("#FFD2D2"));
					for(int i=0;i<buttons.length;i++){
						buttons[i].setBackgroundResource(Glob.theme_8[i]);
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}	
		}
		else if(pref.getInt("bg", 1)==223)
		{
			
		}
		else if(pref.getInt("bg", 1)==2)
		{
			// This replaces the content view; the keypad listeners below still attach to the
			// buttons found in the first layout.
			patternLock();
		}
		buttons[0].setOnClickListener(new OnDigitClickListener(0));
		buttons[1].setOnClickListener(new OnDigitClickListener(1));
		buttons[2].setOnClickListener(new OnDigitClickListener(2));
		buttons[3].setOnClickListener(new OnDigitClickListener(3));
		buttons[4].setOnClickListener(new OnDigitClickListener(4));
		buttons[5].setOnClickListener(new OnDigitClickListener(5));
		buttons[6].setOnClickListener(new OnDigitClickListener(6));
		buttons[7].setOnClickListener(new OnDigitClickListener(7));
		buttons[8].setOnClickListener(new OnDigitClickListener(8));
		buttons[9].setOnClickListener(new OnDigitClickListener(9));
		// The back key is passed -1, which OnDigitClickListener treats as delete.
		buttons[10].setOnClickListener(new OnDigitClickListener(-1));

		setEnabledButtons(true);
		// Each of the three registrations here is paired with an unregisterReceiver in onDestroy.
		registerReceiver(StartServiceReceiver.mReceiver,new IntentFilter("android.intent.action.SCREEN_ON"));

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.BOOT_COMPLETED");
		// An IntentFilter with a data scheme matches only intents whose data uses that scheme;
		// package broadcasts carry a package: URI.
		filter.addDataScheme("package");
		registerReceiver(InstallReceiver.mReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_DELETE);
		filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter1.addDataScheme("package");
		registerReceiver(UninstallReceiver.mReceiver, filter1);
	}

	private LockPatternView lockPatternView;
	/**
	 * Switches to the pattern layout, wires the pattern listener, and hides the drawn path when
	 * "visbilty" is false. It then colours the background from "pat" and finds the error view that
	 * doCreatePattern and ClearErrorTask write to.
	 */
	private void patternLock(){
		setContentView(R.layout.screen);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
		lockPatternView.setTactileFeedbackEnabled(false);
		ImageView imgBanner = (ImageView) findViewById(R.id.imgBanner);
		RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner1);
		if(isOnline())
		{
			adViewContainer.setVisibility(View.VISIBLE);
			AdView adView = new AdView(this,Glob.fb_Banner,AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.loadAd();
		}
		else
		{
			adViewContainer.setVisibility(View.GONE);
		}
		lockPatternView.setOnPatternListener(mPatternViewListener);
		// Key read as spelled; the default true keeps the drawn path visible.
		boolean visible = pref.getBoolean("visbilty", true);
		if(!visible)
		{
			lockPatternView.setInStealthMode(true);
		}
		LinearLayout patternLayout = (LinearLayout)findViewById(R.id.linearLayout);
		// "pat" 0 to 7 picks a colour; other values fall back to the same colour as 1, which is
		// also the default.
		if(pref.getInt("pat", 1)==0)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#075E55"));
		}else if(pref.getInt("pat", 1)==1)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#E17197"));
		}else if(pref.getInt("pat", 1)==2)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#F0F2CD"));
		}else if(pref.getInt("pat", 1)==3)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#241A56"));
		}else if(pref.getInt("pat", 1)==4)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#031019"));
		}else if(pref.getInt("pat", 1)==5)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#7A82E7"));
		}else if(pref.getInt("pat", 1)==6)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#33949B"));
		}else if(pref.getInt("pat", 1)==7)
		{
			patternLayout.setBackgroundColor(Color.parseColor("#FFDEDF"));
		}
		else
		{
			patternLayout.setBackgroundColor(Color.parseColor("#E17197"));
		}
				
		error = (TextView) findViewById(R.id.error);
		
	}

	private TextView error;
	/**
	 * Copy of the last full-length pattern, kept apart from the list the view passes in.
	 */
	private List<LockPatternView.Cell> lastPattern;
	private final LockPatternView.OnPatternListener mPatternViewListener = 
		new PatternListener();
	/**
	 * Only onPatternDetected acts; the other callbacks are empty but required by the interface.
	 */
	class PatternListener implements LockPatternView.OnPatternListener {

		@Override
		public void onPatternStart() {

		}
		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern){
			doCreatePattern(pattern);
		}
		@Override
		public void onPatternCleared() {

		}
		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event) {

		}
		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}
	}


	// Clears the "Wrong Pattern" message after about a second.
	private class ClearErrorTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			// Two 500 ms sleeps run off the main thread; onPostExecute runs on the main thread, so
			// it can clear the TextView. An interrupt is logged and the loop goes on.
			for (int i = 0; i < 2; i++){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			error.setText("");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	/**
	 * Patterns under four cells are marked wrong and left on screen, with no message. Longer ones
	 * are copied and hashed with patternToSha1, then compared with "pass" from the default
	 * preferences, which defaults to "1". A match exits; a mismatch shows the error, clears the
	 * view and starts the timer that clears the message.
	 */
	private void doCreatePattern(List<LockPatternView.Cell> pattern) {
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
		else
		{
			lastPattern = new ArrayList<LockPatternView.Cell>();
			lastPattern.addAll(pattern);
			if(LockPatternUtils.patternToSha1(lastPattern).equals(pref.getString("pass", "1")))
			{
				doExit();
			}
			else
			{
				error.setText("Wrong Pattern");
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.clearPattern();
				// Empties the list the view handed in; lastPattern keeps its own copy made above.
				pattern.clear();
				new ClearErrorTask().execute("");
			}
		}
	}
	/**
	 * Enters verify mode and loads the saved digits when isPasscodeSet is true; otherwise it
	 * enters choose mode. It also runs on every onResume, so returning to the screen resets the
	 * prompt. It never sets verifyPasscode back to false.
	 */
	private void initializeScreen()
	{
		if(preferences != null && preferences.getBoolean("isPasscodeSet", false))
		{
			verifyPasscode = true;
		}
		
		if(verifyPasscode)
		{
			messageView.setText(getResources().getString(R.string.locked_string));
			
			for(int i = 0; i < digitsSavedPasscode.length; i++)
			{
				digitsSavedPasscode[i] = preferences.getInt("code"+i, -1);
			}
		}
		else
		{
			messageView.setText(getResources().getString(R.string.choose_passcode_string));
			confirmPasscode = false;
			choosePasscode = true;
		}
		
		messageView.setTextColor(Color.WHITE);
		setEnabledButtons(true);
	}
	
	/**
	 * Does nothing while Constants.isAlarmOn or while any key is still null, so keys keep their
	 * current state then.
	 */
	private void setEnabledButtons(boolean enabled)
	{
		if(!Constants.isAlarmOn && buttons[0] != null && buttons[1] != null
				&& buttons[2] != null && buttons[3] != null
				&& buttons[4] != null && buttons[5] != null
				&& buttons[6] != null && buttons[7] != null
				&& buttons[8] != null && buttons[9] != null
				&& buttons[10] != null) {
				buttons[0].setEnabled(enabled);
				buttons[1].setEnabled(enabled);
				buttons[2].setEnabled(enabled);
				buttons[3].setEnabled(enabled);
				buttons[4].setEnabled(enabled);
				buttons[5].setEnabled(enabled);
				buttons[6].setEnabled(enabled);
				buttons[7].setEnabled(enabled);
				buttons[8].setEnabled(enabled);
				buttons[9].setEnabled(enabled);
				buttons[10].setEnabled(enabled);
		}
	}
	/**
	 * d is the digit 0 to 9, or -1 for the back key.
	 */
	class OnDigitClickListener implements View.OnClickListener
	{
		int d;
		OnDigitClickListener(int digit)
		{
			d = digit;
		}

		@Override
		public void onClick(View view)
		{
			// Back moves the slot down, with a floor of 0, and empties that dot. The digit already
			// stored in the array stays until the next press overwrites it.
			if(d < 0)
			{
				digitCount--;
				
				if(digitCount < 0)
				{
					digitCount = 0;
				}
				
				dotViews[digitCount].setImageResource(R.drawable.dot);
				vibrate(false);
			}
			else
			{
				dotViews[digitCount].setImageResource(R.drawable.dot_full);
				// The post-increment passes the current slot, so four presses pass 0, 1, 2, 3.
				// After the fourth, digitCount reaches 4 and wraps to 0.
				choosePasscode(d, digitCount++);

				if(digitCount > 3)
					digitCount = 0;
			}
		}
	}

	/**
	 * Only clears the flag. code0 to code3 stay in the file, but initializeScreen ignores them
	 * while the flag is false.
	 */
	private void resetPasscode()
	{
		if(editor != null)
		{
			editor.putBoolean("isPasscodeSet", false);
			editor.commit();
		}

		choosePasscode = false;
		confirmPasscode = false;
	}
	/**
	 * Decodes the Base64 text to bytes and then to a Bitmap; BitmapFactory returns null when the
	 * bytes are not an image.
	 */
	public static Bitmap decodeBase64(String input) 
	{
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	/**
	 * false gives one 50 ms pulse for a key press. true plays the array once (repeat -1): wait 0,
	 * then four 50 ms pulses split by 250 ms gaps, 950 ms in all. Nothing happens without a
	 * vibrator, that is when isVibrate was off.
	 */
	private void vibrate(boolean isGrantedOrDenied) 
	{
		if (vibrator != null) 
		{
			if (!isGrantedOrDenied)
			{ 
				vibrator.vibrate(50);
			}
			else 
			{
				long[] vibes = new long[8];
				vibes[0] = 0;
				vibes[1] = 50;
				vibes[2] = 250;
				vibes[3] = 50;
				vibes[4] = 250;
				vibes[5] = 50;
				vibes[6] = 250;
				vibes[7] = 50;
				vibrator.vibrate(vibes, -1);
			}
		}
	}

	/**
	 * Plays the scanning sound and a short pulse for every digit, stores it in the current mode's
	 * array, and returns true on slot 3. Verify mode disables the keys at that point, so no digit
	 * arrives while the result animates.
	 */
	private boolean is4Digits(int digit, int digitCount)
	{
		boolean is4 = false;
		
		handler.post(soundScanningRunnable);
		vibrate(false);
		
		if(choosePasscode)
		{
			digitsTouchedOnChoose[digitCount] = digit;
		}
		else if(confirmPasscode)
		{
			digitsTouchedOnConfirm[digitCount] = digit;
		}
		else if(verifyPasscode)
		{
			digitsTouchedOnVerify[digitCount] = digit;
		}
		
		if(digitCount == 3)
		{
			if(verifyPasscode)
			{
				setEnabledButtons(false);
			}
			
			is4 = true;
		}
		
		return is4;
	}

	/**
	 * Compares slot by slot: {1,2,3,4} against {1,2,3,5} fails at i = 3.
	 */
	private boolean isPasscodeChecked()
	{
		boolean isChecked = true;

		for(int i = 0; i < digitsTouchedOnChoose.length; i++)
		{
			if(digitsTouchedOnChoose[i] != digitsTouchedOnConfirm[i])
			{
				isChecked = false;
				break;
			}
		}

		return isChecked;
	}

	/**
	 * Clears only the choose and confirm arrays; the verify array is cleared in the verify
	 * animation's end handler.
	 */
	private void resetDigitArrays()
	{
		for(int i = 0; i < digitsTouchedOnChoose.length; i++)
		{
			digitsTouchedOnChoose[i] = -1;
			digitsTouchedOnConfirm[i] = -1;
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Also copies the digits into digitsSavedPasscode, so verification works at once without
	 * rereading the file. commit writes synchronously.
	 */
	private void savePasscode()
	{
		for(int i = 0; i < digitsTouchedOnConfirm.length; i++)
		{
			editor.putInt("code"+i, digitsTouchedOnConfirm[i]);
			digitsSavedPasscode[i] = digitsTouchedOnConfirm[i];
		}

		editor.putBoolean("isPasscodeSet", true);
		editor.commit();
	}
	
	/**
	 * With the isservice extra set, it only finishes this activity. Otherwise it polls
	 * LoadAppsTask.isTaskFinished every 100 ms on the calling thread, up to about 30 s, then
	 * starts MainActivity in a new task without finishing this one.
	 */
	private void doExit()
	{
		boolean isservice = getIntent().getBooleanExtra("com.example.lockapp.isservice", false);
		if(isservice)
		{
			finish();
		}
		else
		{
			int times=0;
			// Wait for the app list to finish loading, giving up after 300 polls.
			while(times<300 && !LoadAppsTask.isTaskFinished)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				times++;
			}
			Intent intent = new Intent(PasscodeActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	private Handler handler;
	private void resetDotImages()
	{
		for(ImageView dot : dotViews)
		{
			dot.setImageResource(R.drawable.dot);
		}
	}
	
	/**
	 * Compares the saved and typed digits slot by slot and stops at the first difference.
	 */
	private boolean verifyPasscode()
	{
		boolean isCorrect = true;

		for(int i = 0; i < digitsSavedPasscode.length; i++)
		{
			if(digitsSavedPasscode[i] != digitsTouchedOnVerify[i])
			{
				isCorrect = false;
				break;
			}
		}

		return isCorrect;
	}

	/**
	 * Overrides the default so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Stops any running vibration and cancels a raised alarm when the screen leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(vibrator != null)
			vibrator.cancel();

		if(Constants.isAlarm && Constants.soundAlarm != null)
		{
			Constants.soundAlarm.cancelAlarm();
		}
	}

	/**
	 * Reloads Constants after initializeScreen, then broadcasts to StartServiceReceiver.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initializeScreen();
		Constants.initialize(this);
		sendScheduleBroadcast();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(StartServiceReceiver.mReceiver);
		unregisterReceiver(InstallReceiver.mReceiver);
		unregisterReceiver(UninstallReceiver.mReceiver);
	}

	private void sendScheduleBroadcast()
	{
		// The action string is the same one doExit reads as an intent extra name.
		Intent intent = new Intent("com.example.lockapp.isservice");
		intent.setClass(PasscodeActivity.this, StartServiceReceiver.class);
		sendBroadcast(intent);
	}
	
	/**
	 * play arguments: left and right volume 1, priority 1, loop 2 (three plays in all), rate 1.
	 * The scanning sound below uses loop 0 and plays once.
	 */
	Runnable soundDeniedRunnable = new Runnable()
	{
		public void run()
		{
			if(loaded)
				soundPool.play(soundDenied, 1, 1, 1, 2, 1);
		}
	};

	Runnable soundGrantedRunnable = new Runnable()
	{
		public void run()
		{
			if(loaded)
				soundPool.play(soundGranted, 1, 1, 1, 2, 1);
		}
	};

	Runnable soundScanningRunnable = new Runnable()
	{
		public void run()
		{
			if(loaded)
				soundPool.play(soundScanning, 1, 1, 1, 0, 1);
		}
	};

	/**
	 * Runs the mode step once is4Digits reports the fourth digit. Choose switches to confirm with
	 * no animation. Confirm saves or flags a mismatch, then blinks the message for five 170 ms
	 * passes, about 850 ms. Verify checks the code and blinks for five 140 ms passes, about 700
	 * ms. The keys are disabled from the animation start until the end handler re-enables them.
	 */
	private void choosePasscode(int d, int digitCount)
	{
		if(is4Digits(d, digitCount))
		{
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			
			if(confirmPasscode)
			{
				if(isPasscodeChecked())
				{
					messageView.setText(getResources().getString(R.string.saved_passcode_string));
					messageView.setTextColor(Color.WHITE);
					savePasscode();
				}
				else
				{
					messageView.setText(getResources().getString(R.string.no_match_passcode_string));
					noMatchPasscode = true;
				}

				vibrate(true);
				alphaAnimation.setRepeatMode(Animation.REVERSE);
				alphaAnimation.setDuration(170);
				alphaAnimation.setRepeatCount(4);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation)
					{
						resetDotImages();
						
						if(noMatchPasscode)
						{
							handler.removeCallbacks(soundDeniedRunnable);
							messageView.setText(getResources().getString(R.string.choose_passcode_string));
							// Both arrays are cleared so the next choose and confirm entries start
							// from -1.
							resetDigitArrays();
							
							choosePasscode = true;
							noMatchPasscode = false;
						}
						else
						{
							verifyPasscode = true;
							messageView.setText(getResources().getString(R.string.locked_string));
							messageView.setTextColor(Color.WHITE);
						}
						
						setEnabledButtons(true);
					}
					
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					public void onAnimationStart(Animation animation)
					{
						setEnabledButtons(false);
					}
				});
				
				messageView.startAnimation(alphaAnimation);
				confirmPasscode = false;
			}
			else if(choosePasscode)
			{
				resetDotImages();
				messageView.setText(getResources().getString(R.string.confirm_passcode_string));
				confirmPasscode = true;
				choosePasscode = false;
			}
			else if(verifyPasscode)
			{
				isVerified = verifyPasscode();
				
				if(isVerified)
				{
					messageView.setText(getResources().getString(R.string.granted_string));
					messageView.setTextColor(Color.WHITE);
					failedAttempts = 0;
				}
				else
				{
					messageView.setText(getResources().getString(R.string.denied_string));
					messageView.setTextColor(Color.WHITE);
					failedAttempts++;
					
					// Compares as text because Constants.alarmCount is read as a String; for
					// example, "3" raises the alarm on the third wrong try in a row, and the count
					// then restarts at 0.
					if(String.valueOf(failedAttempts).equals(Constants.alarmCount) && Constants.isAlarm)
					{
						Constants.soundAlarm = new SoundAlarm(this, 
								(RelativeLayout) findViewById(R.id.Layout_passcode_screen));
						
						Constants.soundAlarm.setAlarm();
						
						if(messageView != null)
						{
							messageView.setText(getResources().getString(R.string.locked_string));
							messageView.setTextColor(Color.WHITE);
						}
						
						failedAttempts = 0;
					}
				}
				
				vibrate(true);
				alphaAnimation.setRepeatMode(Animation.REVERSE);
				alphaAnimation.setDuration(140);
				alphaAnimation.setRepeatCount(4);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation)
					{
						resetDotImages();
						
						if(isVerified)
						{
							handler.removeCallbacks(soundGrantedRunnable);
							// Exit happens only after the blink ends, so the granted text and
							// sound show first.
							doExit();
						}
						else
						{
							handler.removeCallbacks(soundDeniedRunnable);
							messageView.setText(getResources().getString(R.string.locked_string));
							messageView.setTextColor(Color.WHITE);
							
							for(int i = 0; i < digitsTouchedOnVerify.length; i++)
							{
								// Clears the typed digits so a partly entered next try is not
								// compared with old ones.
								digitsTouchedOnVerify[i] = -1;
							}
							
							setEnabledButtons(true);
						}
					}
					
					public void onAnimationRepeat(Animation animation)
					{
						
					}
					
					public void onAnimationStart(Animation animation)
					{
						setEnabledButtons(false);
						
						if(isVerified)
						{
							// Sounds start with the animation; the end handler removes any posting
							// still waiting.
							handler.post(soundGrantedRunnable);
						}
						else
						{
							handler.post(soundDeniedRunnable);
						}
					}
				});
				
				messageView.startAnimation(alphaAnimation);
			}
		}
	}
}
