package com.dalnedor.android.connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP 1.1 request being built: the envelope document, its root, and the operation element that
 * {@link SoapWebService#getSoapResponse(SoapRequest)} puts into the Body.
 */
public class SoapRequest {

    /**
     * Built without namespace awareness, so prefixed names resolve only through the root's
     * declarations.
     */
    public Document document;

    /** The soap:Envelope element. */
    public Element root;

    public Element header;

    public Element body;

    /** The operation element; set by the caller before sending. */
    public Element method;

    /**
     * Sent quoted in the SOAPAction header; null sends an empty action.
     */
    public String soapAction;
}
