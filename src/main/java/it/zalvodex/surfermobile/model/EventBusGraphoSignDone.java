package it.zalvodex.surfermobile.model;

/**
 * EventBus event: a graphometric signature was completed.
 */
public class EventBusGraphoSignDone {
}
