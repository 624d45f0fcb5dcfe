package com.jalteria.StHelens;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text in the FontAwesome font, so glyphs such as \uf04b show as icons.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf"));
    }
}
