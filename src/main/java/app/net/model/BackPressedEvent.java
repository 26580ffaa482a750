package app.net.model;

/**
 * Posted when the settings screen is left, so that the settings are read again.
 */
public class BackPressedEvent {
}
