/*
 * Makes a Button that swaps every typeface request for a font loaded from the app's assets, bold
 * or regular.
 */
package ua.valtevex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonMyriad extends Button {

	public ButtonMyriad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	/**
	 * Layout inflation calls this two-argument form, so XML layouts can use this class.
	 */
	public ButtonMyriad(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public ButtonMyriad(Context context) {
		super(context);		
	}	
	
	/**
	 * The tf argument is never used; only style picks the file, so ITALIC and BOLD_ITALIC get the
	 * regular font, and each call builds a new Typeface from assets.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		if (style == Typeface.BOLD) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/myriadprobold.ttf"));            
        } else {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/myriadpro.ttf"));
        }
	}	
	
}
