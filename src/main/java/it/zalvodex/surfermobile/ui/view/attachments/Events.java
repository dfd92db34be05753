package it.zalvodex.surfermobile.ui.view.attachments;

/**
 * EventBus events shared by the screens.
 */
public class Events {

    /**
     * The archive content changed: screens showing counts reload them.
     */
    public static class ArchiveChangedEvent {
    }

    /**
     * A search finished: screens showing its results run it again.
     */
    public static class SearchFinishedEvent {
    }
}
