/*
 * Holds a fixed public array of fourteen strings, two names alternating seven times; final fixes
 * the reference, not the elements.
 */
package it.zalvodex.surfermobile.model;

public class prova_Cheeses {
    public static final String[] sCheeseStrings = {
            "Abbaye de Belloc", "Yarg Cornish",
            "Abbaye de Belloc", "Yarg Cornish",
            "Abbaye de Belloc", "Yarg Cornish",
            "Abbaye de Belloc", "Yarg Cornish",
            "Abbaye de Belloc", "Yarg Cornish",
            "Abbaye de Belloc", "Yarg Cornish",
            "Abbaye de Belloc", "Yarg Cornish",};
}
