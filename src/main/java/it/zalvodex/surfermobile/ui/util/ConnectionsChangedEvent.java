package it.zalvodex.surfermobile.ui.util;

/**
 * EventBus event posted after a user connection was saved or deleted.
 */
public class ConnectionsChangedEvent {
}
