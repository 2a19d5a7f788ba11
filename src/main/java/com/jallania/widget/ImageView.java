/*
 * Image view that, when inflated with attributes, loads its bitmap through AssetLoader.loadBitmap
 * from an asset string in the ImageView styleable. The size comes from width and height attributes
 * that default to the title_width and title_height dimensions.
 */
package com.jallania.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jallania.mybabymusicboxes.R;
import com.jallania.utility.AssetLoader;

public class ImageView extends AppCompatImageView {
    private final String tag = "ImageView";

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		set(attrs);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		set(attrs);
	}

	public ImageView(Context context) {
		super(context);
	}

	
	private void set(AttributeSet attrs){
		if ( attrs != null){
			TypedArray styled = null;
			
			try {
				styled = getContext().obtainStyledAttributes(attrs, R.styleable.ImageView);
				
				int width = styled.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.title_width));
				int height = styled.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.title_height));
				

				setImageBitmap(AssetLoader.loadBitmap(styled.getString(2), width, height));
			}
			catch ( Exception e ){
				return;
			}
			finally {
				if ( styled != null ){
					styled.recycle();
				}
			}
		}
	}

}
