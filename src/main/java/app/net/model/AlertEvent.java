package app.net.model;

/**
 * An alert to show as an icon toast: the icon and message resources, and the value it is about.
 */
public class AlertEvent {
    private final int iconResId;
    private final int messageResId;
    private final String value;

    public AlertEvent(int iconResId, int messageResId, String value) {
        this.iconResId = iconResId;
        this.messageResId = messageResId;
        this.value = value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public String getValue() {
        return value;
    }
}
