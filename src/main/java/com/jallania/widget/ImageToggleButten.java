/*
 * Toggle button whose background swaps between two bitmap drawables as its checked state changes.
 * When inflated with attributes, set reads a width, a height and two asset strings from the
 * ImageToggleButten styleable. It builds the on and off drawables through AssetLoader.loadBitmap,
 * then reapplies the checked state so that setChecked, via setImage, picks the matching
 * background.
 */
package com.jallania.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.jallania.mybabymusicboxes.R;
import com.jallania.utility.AssetLoader;

public class ImageToggleButten extends ToggleButton {

	public final String tag = "ImageToggleButten";

	/**
	 * The background changes only once both drawables are non-null; the context-only constructor
	 * leaves them null.
	 */
	private BitmapDrawable bmpOn = null;
	private BitmapDrawable bmpOff = null;
	
	public ImageToggleButten(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		set(attrs);
	}

	public ImageToggleButten(Context context, AttributeSet attrs) {
		super(context, attrs);

		set(attrs);
	}

	public ImageToggleButten(Context context) {
		super(context);
	}

	private void set(AttributeSet attrs){
		if ( attrs != null){
			TypedArray styled = null;
			
			try {
				styled = getContext().obtainStyledAttributes(attrs, R.styleable.ImageToggleButten);

				int width = styled.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.button_width));
				int height = styled.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.button_height));
				
				bmpOff = new BitmapDrawable(AssetLoader.loadBitmap(styled.getString(3), width, height));
				bmpOn = new BitmapDrawable(AssetLoader.loadBitmap(styled.getString(2), width, height));
				
				// Reapplies the current state so the background is set now that both drawables
				// exist.
				setChecked(isChecked());
			}
			catch ( Exception e ){
				return;
			}
			finally {
				if (styled != null ){
					styled.recycle();
				}
			}
		}
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		
		setImage();
	}

	private void setImage(){
		// Returns early while either drawable is missing, as happens before set finishes or after
		// it throws.
		if ( (bmpOn == null) || (bmpOff == null) ) return;
		
		if ( isChecked() ){
			setBackgroundDrawable(bmpOn);
		}
		else
			setBackgroundDrawable(bmpOff);
	}
}
