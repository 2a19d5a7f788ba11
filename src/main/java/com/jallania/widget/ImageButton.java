package com.jallania.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.jallania.mybabymusicboxes.R;
import com.jallania.utility.AssetLoader;

/**
 * Button whose background bitmap is loaded from the name and size given in layout attributes.
 */
public class ImageButton extends Button {

	public final String tag = "ImageButton";

	/**
	 * Inflated from layout with a style: the attributes are read as in the two-argument form.
	 */
	public ImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		set(attrs);
	}

	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		set(attrs);
	}

	/**
	 * Built from code without attributes, so no bitmap is loaded and the default background stays.
	 */
	public ImageButton(Context context) {
		super(context);
	}

	/**
	 * Null attrs leave the default background.
	 */
	private void set(AttributeSet attrs){
		if ( attrs != null){
			TypedArray styled = null;

			try {
				styled = getContext().obtainStyledAttributes(attrs, R.styleable.ImageButton);

				// Index 0 is width, 1 height, 2 the image name; missing sizes fall back to the
				// button dimensions.
				int width = styled.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.button_width));
				int height = styled.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.button_height));

				setBackgroundDrawable(new BitmapDrawable(AssetLoader.loadBitmap(styled.getString(2), width, height)));
			}
			catch ( Exception e ){
				// On failure the button keeps its default background.
				return;
			}
			finally {
				// Null only when obtainStyledAttributes itself threw; otherwise the array is
				// recycled even when loading fails.
				if ( styled != null ){
					styled.recycle();
				}
			}
		}
	}
}
