package app.resources;

import ev.watchdog.R;

/**
 * The app's styleable arrays: CUSTOM_TEXT_VIEW holds sizeToFit, font and minTextSize, in that order.
 */
public final class StyleableAttrIds {

    public static final int[] CUSTOM_TEXT_VIEW = R.styleable.CustomTextView;

    private StyleableAttrIds() {
    }
}
