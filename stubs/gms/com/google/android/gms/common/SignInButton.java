/*
 * Stand-in for Google Play services sign-in, which no registry serves in the form the app uses.
 * Google accounts are the platform AccountManager's accounts of type "com.google".
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int size) {
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setColorScheme(int colorScheme) {
        boolean light = colorScheme == COLOR_LIGHT;
        setBackgroundTintList(ColorStateList.valueOf(light ? Color.WHITE : Color.rgb(66, 133, 244)));
        setTextColor(light ? Color.DKGRAY : Color.WHITE);
    }
}
