package com.dalnedor.android.connection;

import org.w3c.dom.Element;

/**
 * A parsed SOAP 1.1 response, without whitespace-only text between elements, so the first child
 * of {@link #body} is the operation's response element.
 */
public class SoapResponse {

    /** The soap:Header element, null when the response has none. */
    public Element header;

    /**
     * The soap:Body element; never null in a returned response.
     */
    public Element body;
}
