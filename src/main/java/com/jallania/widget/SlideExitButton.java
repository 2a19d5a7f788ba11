/*
 * Slide-to-exit control for ScreenSaverActivity: pressing it shows a background layout and starts
 * an arrow sliding left. Dragging left moves the button under the finger, and reaching the left
 * edge stops lock task mode and exits the activity. Releasing snaps the button back and fades the
 * background out over three seconds, after which BgAnimationListener hides it and stops the arrow.
 * set must be called before any touch, since onTouchEvent uses these fields without null checks.
 */
package com.jallania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.jallania.mybabymusicboxes.R;
import com.jallania.mybabymusicboxes.ScreenSaverActivity;

public class SlideExitButton extends ImageButton {
	private static final String tag = "SlideExitButton";
	
	/**
	 * Half the button width, so the button's centre follows the finger.
	 */
	private int offset;
	private int oldX;
	
	private ScreenSaverActivity activity;
	private Animation animation;
	private BgAnimationListener animationListener;
	
	private RelativeLayout bgLayout;
	
	private android.widget.ImageView arraw;
	private Animation arrawAnimation = null;

	public SlideExitButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideExitButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideExitButton(Context context) {
		super(context);
	}

	public void set(ScreenSaverActivity activity, RelativeLayout bgLayout, android.widget.ImageView arraw){
		this.activity = activity;
		this.bgLayout = bgLayout;
		this.arraw = arraw;
		
		animation = new AlphaAnimation((float)0.7, (float)0.0);
		animation.setDuration(3000);
		animationListener = new BgAnimationListener();
		animation.setAnimationListener(animationListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			// Detaching the listener before cancelling keeps the end of a running fade from hiding
			// the layout that is about to be shown.
			animation.setAnimationListener(null);
			animation.cancel();
				
			bgLayout.setVisibility(View.VISIBLE);
			offset = getWidth() / 2;
			oldX = getLeft();
			
			if ( arrawAnimation == null ){
				// Built once, this moves the arrow left by the button's start position minus
				// button_s_size; for example, a left of 600 and a size of 80 give a 520 px slide.
				arrawAnimation = new TranslateAnimation(0, - getLeft() + getResources().getDimensionPixelSize(R.dimen.button_s_size), 0, 0);
				arrawAnimation.setDuration(1000);
				arrawAnimation.setRepeatCount(Animation.INFINITE);
				arrawAnimation.setRepeatMode(Animation.RESTART);
			}
			arraw.startAnimation(arrawAnimation);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bgLayout.startAnimation(animation);
			animation.setAnimationListener(animationListener);
			layout(oldX, getTop(), oldX + getWidth(), getBottom());
			break;
		case MotionEvent.ACTION_MOVE:
			// Only leftward drags move the button. For example, oldX 600, width 100 and rawX 40
			// give pos -10, so the exit branch runs.
			if ( event.getRawX() < oldX ) {
				int pos = (int)event.getRawX() - offset;
				
				layout(pos, getTop(), pos + getWidth(), getBottom());
				// Dragged to the left edge: leave the screen saver
				if ( getLeft() <= 0 ) {
					activity.stopLockTask();
					activity.exit();
				}
			}
			break;
		}
		
		invalidate();
		return true;
	}
	
	class BgAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			bgLayout.setVisibility(View.GONE);
			arrawAnimation.cancel();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	}
}
