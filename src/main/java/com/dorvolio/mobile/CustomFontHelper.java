package com.dorvolio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applies the font that a view's CustomFont font attr names, from the assets' fonts/ folder.
 */
public class CustomFontHelper {

    public static void setCustomFont(TextView textview, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String font = a.getString(R.styleable.CustomFont_font);
        a.recycle();
        if (font != null) {
            textview.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
        }
    }
}
