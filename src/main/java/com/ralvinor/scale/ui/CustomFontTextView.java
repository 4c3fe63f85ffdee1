/*
 * Renders text in a font loaded from the app's assets, named either by a layout attribute or
 * through a weight keyword. Loaded Typefaces go in a static map keyed by asset file name and
 * shared by every instance, so each file is read from assets once per process. The two
 * attribute-taking constructors read the name from the styleable and apply it. The Context-only
 * constructor keeps the default typeface until a setter is called.
 */
package com.ralvinor.scale.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.util.Log;

import java.util.HashMap;

public class CustomFontTextView extends TextView {

    private final static String TAG = "TextView";
    /**
     * Entries are added on first successful load and never removed; a failed load stores nothing,
     * so a later call retries it.
     */
    private static HashMap<String, Typeface> myFontMap = new HashMap<>();

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context,attrs);


    }

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);

        // Index 0 is the first attribute declared in the CustomFontTextView styleable.
        String customFontName = typedArray.getString(0);
        setCustomFont(context, customFontName);

        // The TypedArray must be recycled after reading so it returns to the shared pool.
        typedArray.recycle();
    }

    /**
     * Matches case-insensitively and falls back to the regular file for null or unrecognised
     * input; for example "BOLD" loads helv_bold.ttf and "heavy" loads helv_regular.ttf. Returns
     * whatever setCustomFont returns.
     */
    public boolean setCustomFontType(Context context, String weightType) {

        if (weightType == null){
            return setCustomFont(context, "helv_regular.ttf");

        }

        if (weightType.equalsIgnoreCase("medium"))
            return setCustomFont(context, "helv_medium.ttf");
        if (weightType.equalsIgnoreCase("light"))
            return setCustomFont(context, "helv_light.ttf");
        if (weightType.equalsIgnoreCase("bold"))
            return setCustomFont(context, "helv_bold.ttf");

        return setCustomFont(context, "helv_regular.ttf");
    }

    /**
     * On any exception it logs, returns false and leaves the current typeface unchanged; otherwise
     * it applies the cached or freshly loaded face and returns true.
     */
    public boolean setCustomFont(Context context, String name) {
        Typeface tf;
        try {

            if (myFontMap.get(name) == null){
                tf = Typeface.createFromAsset(context.getAssets(), name);
                myFontMap.put(name, tf);

            }else{
                tf=myFontMap.get(name);
            }

        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
