package watchdog.widgets;

/**
 * Resource id used by the widgets.
 */
public final class WidgetResourceIds {
    /**
     * Set in the static block, so callers never inline it as a compile-time constant.
     */
    public final static int resourceId;

    static {
        resourceId = 2131492983;
    }
};
