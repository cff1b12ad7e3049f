/*
 * Subclasses the library's floating actions menu and adds nothing. Its three constructors pass
 * their arguments straight through, including the AttributeSet that a layout supplies when it
 * inflates the menu.
 */
package com.zaldalin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's FloatingActionsMenu; com.getbase.floatingactionbutton does the work.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {
    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
