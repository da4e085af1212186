/*
 * A Button that reads two custom XML attributes, a ChParam choice and an index, into public fields
 * and applies a custom font through CustomFontHelper. Only the constructors given an AttributeSet
 * do this; the context-only one leaves buttonParam null and paramIndex 0.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

public class MagicButton extends Button {
	
	public com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam buttonParam;
	public int paramIndex = 0;
	
	public MagicButton(Context context) {
        super(context);
    }

    public MagicButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        initStyleButton(attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public MagicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleButton(attrs);    	
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
    
    private void initStyleButton(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.MagicButton);
		
		// channelParam is a ChParam ordinal, defaulting to the first constant; out of range throws.
		buttonParam = com.dorvolio.mobile.faderspeak.FaderSpeak.ChParam.values()[typedArray.getInt(R.styleable.MagicButton_channelParam,0)];
		// Defaults to 0 when the attribute is absent.
		paramIndex = typedArray.getInt(R.styleable.MagicButton_paramIndex,0);

		// TypedArrays come from a shared pool and must be recycled once read.
		typedArray.recycle();	
    }
}
