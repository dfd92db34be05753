package it.zalvodex.surfermobile.ui.util;

/**
 * EventBus event carrying one count, such as the number of unread notifications.
 */
public class IntHolder {
    /**
     * The value is final, so a subscriber cannot change a posted event.
     */
    public final int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
