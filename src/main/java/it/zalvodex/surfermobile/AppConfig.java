package it.zalvodex.surfermobile;

import java.util.Arrays;
import java.util.Collection;

/**
 * Fixed settings of the app.
 */
public class AppConfig {

    /**
     * File extensions of electronic invoices: TopMediaClient downloads them through
     * /FE_RetrieveFile in the chosen bill format.
     */
    public static final Collection<String> feExtensions = Arrays.asList("xml", "XML", "p7m", "P7M");

    /**
     * Template type ids of the electronic invoice document types.
     */
    public static final Collection<Integer> feArchiveIds = Arrays.asList(4, 5);

    /**
     * Search operator keys (operators_*.json) whose value is a comma-separated list: "In" and
     * "Not in".
     */
    public static final Collection<String> multiValueOperators = Arrays.asList("19", "20");
}
