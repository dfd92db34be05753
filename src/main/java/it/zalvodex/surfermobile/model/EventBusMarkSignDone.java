package it.zalvodex.surfermobile.model;

/**
 * EventBus event: a mark signature was completed.
 */
public class EventBusMarkSignDone {
}
