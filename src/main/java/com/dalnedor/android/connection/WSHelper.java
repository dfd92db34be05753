package com.dalnedor.android.connection;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Writes the elements of a request document and reads the values of a response. Readers take
 * local names and answer null for a value that is missing or xsi:nil, 0 or false for a missing
 * number or flag.
 */
public class WSHelper {

    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final Document document;

    public WSHelper(Document document) {
        this.document = document;
    }

    /**
     * The qualified name is used as is; its prefix must be declared on the envelope.
     */
    public Element createElement(String qName) {
        return document.createElement(qName);
    }

    /**
     * Adds the value as a child element (or as an attribute); a null value adds nothing.
     */
    public void addChild(Element parent, String qName, String value, boolean asAttribute) {
        // A null value is left out of the request, not sent as empty or nil.
        if (value == null) {
            return;
        }
        if (asAttribute) {
            parent.setAttribute(qName, value);
        } else {
            Element child = createElement(qName);
            child.setTextContent(value);
            parent.appendChild(child);
        }
    }

    /**
     * Adds the object as a child element named qName; a null object adds nothing.
     * @param type the xsi:type to declare, null for none.
     */
    public void addChildNode(Element parent, String qName, String type, WSObject obj) {
        // With a type, the xsi prefix must be declared on the envelope.
        if (obj == null) {
            return;
        }
        parent.appendChild(buildNode(qName, type, obj));
    }

    /**
     * Adds each object as a child element named itemQName, without a wrapping element.
     */
    public void addChildArrayInline(Element parent, String itemQName, String type, Vector<? extends WSObject> items) {
        if (items == null) {
            return;
        }
        for (WSObject item : items) {
            if (item != null) {
                parent.appendChild(buildNode(itemQName, type, item));
            }
        }
    }

    private Element buildNode(String qName, String type, WSObject obj) {
        Element child = createElement(qName);
        if (type != null) {
            child.setAttribute("xsi:type", type);
        }
        obj.fillXML(this, child);
        return child;
    }

    /** @return the date as xsd:dateTime in UTC, null for null. */
    public String stringValueOf(Date date) {
        if (date == null) {
            return null;
        }
        // A new format per call, as SimpleDateFormat is not thread-safe. The epoch gives
        // "1970-01-01T00:00:00.000Z".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String localName(Node node) {
        // Documents built without namespace awareness have no local name, so the prefix is
        // stripped from the node name.
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /** @return true if the element is missing or marked xsi:nil="true". */
    public static boolean isNull(Element element) {
        if (element == null) {
            return true;
        }
        // getAttributeNS answers "" for a missing attribute; the literal "xsi:nil" covers
        // documents built without namespace awareness.
        String nil = element.getAttributeNS(XSI, "nil");
        if (nil == null || nil.length() == 0) {
            nil = element.getAttribute("xsi:nil");
        }
        return "true".equals(nil) || "1".equals(nil);
    }

    /** @return the first child element with the local name, null if there is none. */
    public static Element getElement(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName(n).equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** @return the child elements with the local name. */
    public static NodeList getChildren(Element parent, String name) {
        final List<Node> nodes = new ArrayList<>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && localName(n).equals(name)) {
                    nodes.add(n);
                }
            }
        }
        // A snapshot: later DOM changes do not show, and an index out of range gives null.
        return new NodeList() {
            @Override
            public Node item(int index) {
                return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
            }

            @Override
            public int getLength() {
                return nodes.size();
            }
        };
    }

    /** @return the text of the child element (or attribute), null when missing or nil. */
    public static String getString(Element parent, String name, boolean isAttribute) {
        if (parent == null) {
            return null;
        }
        if (isAttribute) {
            // The first attribute with that local name wins, whatever its namespace.
            for (int i = 0; i < parent.getAttributes().getLength(); i++) {
                Attr attr = (Attr) parent.getAttributes().item(i);
                if (localName(attr).equals(name)) {
                    return attr.getValue();
                }
            }
            return null;
        }
        Element child = getElement(parent, name);
        // All descendant text is joined; an empty element gives "", not null.
        return isNull(child) ? null : child.getTextContent();
    }

    private static String getValue(Element parent, String name, boolean isAttribute) {
        String value = getString(parent, name, isAttribute);
        // Trims, and turns a blank value into null so the number readers return their defaults.
        return value != null && value.trim().length() > 0 ? value.trim() : null;
    }

    public static Integer getInteger(Element parent, String name, boolean isAttribute) {
        String value = getValue(parent, name, isAttribute);
        // A non-integer such as "1.5" throws NumberFormatException; missing or blank gives 0.
        return value != null ? Integer.valueOf(value) : 0;
    }

    public static Long getLong(Element parent, String name, boolean isAttribute) {
        String value = getValue(parent, name, isAttribute);
        return value != null ? Long.valueOf(value) : 0L;
    }

    public static Double getDouble(Element parent, String name, boolean isAttribute) {
        String value = getValue(parent, name, isAttribute);
        return value != null ? Double.valueOf(value) : 0d;
    }

    public static Boolean getBoolean(Element parent, String name, boolean isAttribute) {
        String value = getValue(parent, name, isAttribute);
        // Only "true" and "1" count, so "TRUE" reads as false.
        return "true".equals(value) || "1".equals(value);
    }

    /** @return the xsd:dateTime value, null when missing or nil. */
    public static Date getDate(Element parent, String name, boolean isAttribute) {
        String value = getValue(parent, name, isAttribute);
        if (value == null) {
            return null;
        }
        try {
            // A malformed value throws IllegalArgumentException.
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar().getTime();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
