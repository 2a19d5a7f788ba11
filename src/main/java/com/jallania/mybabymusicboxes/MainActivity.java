/*
 * Runs the main screen that drives the bound PlayService: play, ringer, sleep-timer and quality
 * toggles, a link to ScreenSaverActivity, and the AdScrollView strip. onCreate first copies every
 * song's mid and wav asset with AssetLoader; if any copy fails, it shows the low-memory dialog and
 * sets isStoped, which makes the later lifecycle methods skip their work. Otherwise onStart binds
 * the service, and onServiceConnected stores it, registers this activity as its Callback and syncs
 * the buttons; onStop unbinds. The timer is passed around as hours*60+minutes, and the service
 * reports the remaining value through onTime and the end through onTimeComplete. Preferences keep
 * the timer flag, quality flag and chosen time across pauses.
 */
package com.jallania.mybabymusicboxes;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallania.utility.ActivityManager;
import com.jallania.utility.AssetLoader;
import com.jallania.widget.ImageButton;
import com.jallania.widget.ImageToggleButten;

public class MainActivity extends ActivityManager implements PlayService.Callback {
	private static final String tag = "MainActivity";
	/**
	 * Set when asset setup fails in onCreate; the views and fields below are then never
	 * initialised, so every lifecycle method checks it first.
	 */
	private boolean isStoped = false;

	private PlayService mService = null; 		// 음악 재생 서비스
	/**
	 * One listener shared by both pickers; it reads both values, not just the one that changed.
	 */
	private OnTimeChangeEvent onTimeChangeEvent = new OnTimeChangeEvent();

	private ImageToggleButten btnPlay,btnVibe,btnTimer,btnHqs;
	private ImageButton btnFull, btnExit;
	private NumberPicker mNumberPicker;
	private NumberPicker hNumberPicker;
	private LinearLayout tiemLayout;
	private RelativeLayout intro;

	private SharedPreferences preferences;
	/**
	 * The user's chosen timer preset, saved to preferences and restored to the pickers when the
	 * timer completes.
	 */
	private int hour,minute;
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	private AudioManager audioManager;
	private AdScrollView adScrollView;
	private Toast toast;
	private Bitmap bg;

	private void exitError(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		alert.setMessage(getString(R.string.low_memory));

		alert.show();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops at the first failed copy, so later songs are not tried once an earlier one fails.
		for (int i=0; i< PlayService.songs.length; ++i){
			if(!AssetLoader.convertMedia(this, "m_"+PlayService.songs[i],"mid",false)){
				exitError();
				isStoped = true;
				return;
			}
			if(!AssetLoader.convertMedia(this, "musicboxes_"+PlayService.songs[i],"wav",false)){
				exitError();
				isStoped = true;
				return;
			}
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any mode other than normal, such as silent or vibrate, shows the button
						// as checked.
						if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
							btnVibe.setChecked(false);
						else
							btnVibe.setChecked(true);
					}
				});
			}
		};

		filter = new IntentFilter("android.media.RINGER_MODE_CHANGED");

		btnPlay = (ImageToggleButten)findViewById(R.id.btnPlay);
		btnVibe = (ImageToggleButten)findViewById(R.id.btnVibe);
		btnTimer = (ImageToggleButten)findViewById(R.id.btnTimer);
		btnFull = (ImageButton)findViewById(R.id.btnFull);
		btnExit = (ImageButton)findViewById(R.id.btnExit);
		btnHqs = (ImageToggleButten)findViewById(R.id.btnHqs);

		mNumberPicker = (NumberPicker)findViewById(R.id.mTimePicker);
		hNumberPicker = (NumberPicker)findViewById(R.id.hTimePicker);
		tiemLayout = (LinearLayout)findViewById(R.id.timeLayout);

		intro = (RelativeLayout)findViewById(R.id.intro);

		mNumberPicker.setMaxValue(59);
		hNumberPicker.setMaxValue(23);

		// mService is null until onServiceConnected, which is where the button becomes clickable.
		btnPlay.setClickable(false);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnPlay.isChecked()) {
					// The timer is sent before playback starts, using the current picker values.
					if (btnTimer.isChecked())
						setTimer();
					mService.onPlaySong();
				} else {
					mService.onStopSong();
				}
			}
		});

		try {
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
                btnVibe.setChecked(true);

			btnVibe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // From Android N, changing the ringer mode needs notification policy access;
                    // without it, the tap only opens that settings screen and the mode stays as it
                    // was.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // 방해 금지 권한이 없으면 설정 화면으로 이동
                        if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }else{
                            changeRingerMode();
                        }
                    } else {
                        changeRingerMode();
                    }
				}
			});
		} catch (Exception e){
			Toast.makeText(this, "Not support ringer mode.", Toast.LENGTH_SHORT).show();
			btnVibe.setVisibility(View.INVISIBLE);
		}

		// Defaults on first run: timer off, 0 hours 30 minutes, high quality on.
		preferences = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		hour = preferences.getInt("hour",0);
		minute = preferences.getInt("minute",30);
		hNumberPicker.setValue(hour);
		mNumberPicker.setValue(minute);
		btnTimer.setChecked(preferences.getBoolean("timer",false));

		if(btnTimer.isChecked())
			tiemLayout.setAlpha(1f);
		else
			tiemLayout.setAlpha(0.5f);

		btnTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(btnTimer.isChecked()) {
					tiemLayout.setAlpha(1f);
					// Turning the timer on with both pickers at 0 falls back to 0:30, and the hour
					// stays 0.
					if(hNumberPicker.getValue()==0&&mNumberPicker.getValue()==0){
						minute = 30;
						mNumberPicker.setValue(30);
					}
					if(btnPlay.isChecked())
						setTimer();
				}
				else {
					tiemLayout.setAlpha(0.5f);
					// Sends zero, the same value OnTimeChangeEvent sends when both pickers reach
					// zero.
					setTimer(0);
				}
			}
		});

		btnFull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenSaverOn();
			}
		});
		btnHqs.setChecked(preferences.getBoolean("hqs", true));
		btnHqs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.onHqs(btnHqs.isChecked());
			}
		});

		adScrollView = (AdScrollView)findViewById(R.id.adScrollView);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button first collapses a full-screen ad strip and only exits when the
				// strip is already compact.
				if(adScrollView.isFullMode())
					adScrollView.setFullMode(false);
				else
					exit();
			}
		});

		// Clickability doubles as a flag: OnTimeChangeEvent ignores changes while it is false,
		// which onTime and onTimeComplete use around their own picker updates.
		tiemLayout.setClickable(true);
		hNumberPicker.setOnValueChangedListener(onTimeChangeEvent);
		mNumberPicker.setOnValueChangedListener(onTimeChangeEvent);

		int screenW = getResources().getDisplayMetrics().widthPixels;
		int screenH = getResources().getDisplayMetrics().heightPixels;

		// 배경 화면 만들기
		Bitmap temp = AssetLoader.loadBitmap("bg");
		// RGB_565 has no alpha and uses two bytes per pixel; the bitmap is screen-sized and drawn
		// once.
		bg = Bitmap.createBitmap(screenW,screenH, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bg);
		Matrix matrix = new Matrix();
		// 가로
		float scaleNew ;
		if(screenH < screenW){
			// Rotated 90 degrees, the image width runs along the screen height, so the larger
			// ratio makes it cover the screen. For a 1920x1080 screen and a 600x900 image, scale
			// is max(1.8, 2.13)=2.13, and the rotated image is 1920 wide and 1280 tall, so the
			// bottom is cut. Rotation about the origin puts the image left of x=0, and the
			// translation moves its left edge to (screenW-height*scale)/2.
			scaleNew = Math.max(((float) screenH/temp.getWidth()),((float) screenW/temp.getHeight()));
			matrix.setScale(scaleNew, scaleNew);
			matrix.postRotate(90);
			matrix.postTranslate(screenW-(screenW-temp.getHeight()*scaleNew)*0.5f, 0);
		}
		// 세로
		else {
			// Same cover scaling, centred horizontally and aligned to the top, so any excess
			// height is cut at the bottom.
			scaleNew = Math.max(((float) screenW/temp.getWidth()),((float) screenH/temp.getHeight()));
			matrix.setScale(scaleNew, scaleNew);
			matrix.postTranslate((screenW-temp.getWidth()*scaleNew)*0.5f, 0);
		}

		canvas.drawBitmap(temp,matrix,null);
		// The source is freed at once; only bg stays, and it is recycled in onDestroy.
		temp.recycle();

		RelativeLayout bgLaout  = (RelativeLayout)findViewById(R.id.bgLayout);

		bgLaout.setBackgroundDrawable(new BitmapDrawable(bg));

		// 광고 전체 화면일 때 숨길 뷰
        adScrollView.hideView = btnHqs;
	}

	/**
	 * Normal switches to vibrate; any other mode, including silent, switches to normal.
	 */
	private void changeRingerMode(){
		try {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			else
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}catch(Exception e){
			Toast.makeText(this, "Not support ringer mode.", Toast.LENGTH_SHORT).show();
		}
	}

	public void saveState(){
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("timer", btnTimer.isChecked());
			editor.putBoolean("hqs", btnHqs.isChecked());
			editor.putInt("hour", hour);
			editor.putInt("minute", minute);
			editor.commit();
		} catch (Exception e){
			Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
		}
	}

	private void screenSaverOn(){
        Intent intent = new Intent(this, ScreenSaverActivity.class);
        startActivity(intent);
	}

	public void setTimer(){
		// Picker values are combined into one number; for example, 1 hour 30 minutes gives 90.
		setTimer(hNumberPicker.getValue()*60 +mNumberPicker.getValue());
	}

	public void setTimer(int time){
		// Before binding completes, the value is dropped rather than queued.
		if(isBind) {
			mService.setTimer(time);
		}
	}

	@Override
	protected void onStart() {
		Log.d(tag, "onStart");
		super.onStart();
		if(!isStoped)
			serviceBind();
	}

	private void serviceBind(){
		intro.setVisibility(View.VISIBLE);
		Intent intent = new Intent(this, PlayService.class);
		// BIND_AUTO_CREATE starts the service if needed; the intro view stays up until
		// onServiceConnected hides it.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		Log.d(tag, "onStop");
		if(isStoped)
			super.onStop();
		else {
			// Unbinding here pairs with the bind in onStart.
			serviceUnBind();
			super.onStop();
		}
	}

	private void serviceUnBind(){
		if (isBind) {
			unbindService(mConnection);
			isBind = false;
		}
	}

	@Override
	protected void onResume() {
		Log.d(tag, "onResume");
		super.onResume();
		if(isStoped)
			return;

		// On the first resume, binding is still pending, so the intro and callback are handled in
		// onServiceConnected instead.
		if(isBind) {
			intro.setVisibility(View.GONE);
			// onPause cleared the callback; a pause without a stop keeps the binding, so it is set again.
			mService.setTimeCallback(this);
		}
		// Registered here and unregistered in onPause, so btnVibe follows ringer changes only
		// while the activity is in front.
		registerReceiver(receiver,filter);
	}

	@Override
	protected void onPause() {
		Log.d(tag, "onPause");
		if(isStoped) {
			super.onPause();
			return;
		} else 	try {
			unregisterReceiver(receiver);
		} catch (Exception e){}

		try {
			if (isBind) {
				mService.timeUpdate();
				// Until onResume or a new connection sets it again, the service has no callback
				// into this activity.
				mService.setTimeCallback(null);
			}
		} catch (Exception e){}
		// Preferences are written on every pause with commit, which writes synchronously.
		saveState();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(isStoped) {
			super.onDestroy();
			return;
		}
		Log.d(tag, "onDestroy ");
        // Reached only after full setup, so bg exists here.
        bg.recycle();
		super.onDestroy();
	}

	@Override
	public void onTime(final int time){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tiemLayout.setClickable(false);
				// Splits the value back into the pickers; for example, 90 gives 1 hour and 30
				// minutes.
				hNumberPicker.setValue(time/60);
				mNumberPicker.setValue(time%60);
				tiemLayout.setClickable(true);
			}
		});
	}

	@Override
	public void onTimeComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnPlay.setChecked(false);
				tiemLayout.setClickable(false);
				// Resets the pickers to the saved preset rather than leaving them at the finished
				// countdown.
				hNumberPicker.setValue(hour);
				mNumberPicker.setValue(minute);
				tiemLayout.setClickable(true);
			}
		});
	}

	@Override
	public void onSongStop() {
		// Checked on the calling thread; only the uncheck is posted to the UI thread.
		if(btnPlay.isChecked()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnPlay.setChecked(false);
				}
			});
		}
	}

	class OnTimeChangeEvent implements NumberPicker.OnValueChangeListener{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(!tiemLayout.isClickable())
				return;
			// Both pickers at zero turns the timer off; any other value becomes the new preset and
			// turns the timer on.
			if(hNumberPicker.getValue()==0&&mNumberPicker.getValue()==0){
				setTimer(0);
				btnTimer.setChecked(false);
				tiemLayout.setAlpha(0.5f);
			} else {
				hour = hNumberPicker.getValue();
				minute = mNumberPicker.getValue();
				if(!btnTimer.isChecked()){
					btnTimer.setChecked(true);
					tiemLayout.setAlpha(1f);
				}
				// While playing, the changed time is sent to the service at once.
				if(btnPlay.isChecked())
					setTimer();
			}
		}
	}

	private long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {
		// adScrollView is null when setup stopped early at the low-memory dialog.
		if(adScrollView!=null && adScrollView.isFullMode())
			adScrollView.setFullMode(false);
		else if(lastBackPressTime < System.currentTimeMillis() - 1500 ) {
			toast = Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		}else{
			if(toast!=null)
				toast.cancel();
			exit();
		}
	}

	/** Defines callbacks for service binding, passed to bindService() */
	private boolean isBind = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
                                       IBinder service) {
			// Bound to PlayService, cast the IBinder and get the PlayService instance
			Log.d(tag,"onServiceConnected");
			PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
			mService = binder.getService();
			// Play is enabled only now that mService is set.
			btnPlay.setClickable(true);
			isBind=true;
			mService.setTimeCallback(MainActivity.this);

			// A running timer's remaining time is pushed to the pickers right away.
			if(mService.getIsTimer())
				onTime(mService.getTime());

			// The sync runs on the UI thread; it also sends the current quality setting to the
			// service.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnPlay.setChecked(mService.getIsPlay());
					mService.onHqs(btnHqs.isChecked());
					intro.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(tag,"onServiceDisconnected");
			// The binding is requested again at once, which brings the intro view back until the
			// next connection.
			isBind = false;
			mService = null;
			serviceBind();
		}
	};
}
