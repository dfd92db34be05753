package com.dalnedor.android.connection;

import org.w3c.dom.Element;

/**
 * An object of a web service that writes itself as XML.
 */
public abstract class WSObject {

    /** @return a new element, named after the object, holding its fields. */
    public abstract Element toXMLElement(WSHelper helper, Element parent);

    /** Writes the object's fields as children of the element. */
    public abstract void fillXML(WSHelper helper, Element element);
}
