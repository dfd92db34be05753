package it.zalvodex.surfermobile.ui.util;

/**
 * EventBus event posted after workflow items were accepted or rejected.
 */
public class WorkflowUpdatedEvent {
}
