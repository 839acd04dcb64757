package com.dalvavex.obst.utilities;

import android.graphics.Typeface;

/**
 * The typeface every screen sets on its text: the system's regular sans-serif.
 */
public class MyFonts {

    private static MyFonts instance;

    private final Typeface regularFont = Typeface.create("sans-serif", Typeface.NORMAL);

    public static synchronized MyFonts getInstance() {
        if (instance == null) {
            instance = new MyFonts();
        }
        return instance;
    }

    public Typeface getRegularFont() {
        return regularFont;
    }
}
