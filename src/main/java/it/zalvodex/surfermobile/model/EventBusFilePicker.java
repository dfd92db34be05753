package it.zalvodex.surfermobile.model;

/**
 * EventBus event: a file was picked.
 */
public class EventBusFilePicker {
    /**
     * The Uri is kept as text.
     */
    public String fileUri;

    public EventBusFilePicker(String fileUri) {
        this.fileUri = fileUri;
    }
}
