/*
 * Subclasses the library's floating action button and adds nothing. Each constructor passes its
 * arguments through unchanged, so layouts can name this class and still get the library's handling
 * of XML attributes.
 */
package com.zaldalin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's FloatingActionButton; com.getbase.floatingactionbutton does the work.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
