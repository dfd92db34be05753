package it.zalvodex.surfermobile.model;

/**
 * A document type as a grid cell shows it: its name and whether it is a view.
 */
public class LightObject {
    public String description;
    public boolean isView;

    /**
     * Only used for display. The class is not Serializable and not stored.
     */
    public static LightObject newInstance(String description, boolean isView) {
        LightObject object = new LightObject();
        object.description = description;
        object.isView = isView;
        return object;
    }
}
