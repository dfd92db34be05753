// Stand-in for the licence SOAP server (EDMSLicensing, SOAP 1.1) on 127.0.0.1: it reads each request and always refuses, with an explicit negative or nil answer.
package com.dalnedor.android.namirialfea.license.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class LicenseServerStandIn {

    /** Port setting; 0 takes a free port. */
    public static final String PORT_PROPERTY = "dalnedor.license.port";
    public static final int DEFAULT_PORT = 8091;
    public static final String PATH = "/LicenseService.asmx";

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "EDMSLicensing";

    /** Refusal per operation: the content of its &lt;OpResult&gt;, null for xsi:nil. */
    private static final Map<String, String> REFUSALS = new HashMap<>();

    static {
        REFUSALS.put("IsOnLine", "true");                          // online, so the client asks and is refused
        REFUSALS.put("LicenseReaderFromHardwarePrefix", null);     // no licence for this device
        REFUSALS.put("LicenseCheckPromoCode", "-6");               // promo code does not exist
        REFUSALS.put("LicenseCtorPrefix", null);                   // no licence template
        REFUSALS.put("UserCertificatesCtorPrefix", null);          // no certificate template
        REFUSALS.put("UserCertificatesReader", null);              // no certificate
        REFUSALS.put("CertificateReader", null);                   // no brand certificate
        REFUSALS.put("LicenseWriter", "-1");                       // write refused
        REFUSALS.put("UserCertificatesWriter", "-1");              // write refused
        REFUSALS.put("LicenseWriterUpdateLastVersion", "-1");      // update refused
        REFUSALS.put("LicenseWriterUpdateUserNote", "0");          // 0 = refused
    }

    private final HttpServer server;

    private LicenseServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at the port (0 for a free one). */
    public static LicenseServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, LicenseServerStandIn::handle);
        server.start();
        return new LicenseServerStandIn(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's licence setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST expected");
            }
            String operation = operation(in);
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (action == null || !action.replace("\"", "").equals(NS + "/" + operation)) {
                throw new IllegalArgumentException("SOAPAction " + action + " does not name " + operation);
            }
            if (!REFUSALS.containsKey(operation)) {
                throw new IllegalArgumentException("Operation " + operation + " not served");
            }
            String result = REFUSALS.get(operation);
            status = 200;
            body = "<" + operation + "Response xmlns=\"" + NS + "\">"
                    + (result == null ? "<" + operation + "Result xsi:nil=\"true\"/>"
                                      : "<" + operation + "Result>" + result + "</" + operation + "Result>")
                    + "</" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage()) + "</faultstring></soap:Fault>";
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The local name of the operation element in the request's soap:Body. */
    private static String operation(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && SOAP_ENV.equals(n.getNamespaceURI()) && "Body".equals(n.getLocalName())) {
                for (Node op = n.getFirstChild(); op != null; op = op.getNextSibling()) {
                    if (op instanceof Element && NS.equals(op.getNamespaceURI())) {
                        return op.getLocalName();
                    }
                }
            }
        }
        throw new IllegalArgumentException("No " + NS + " operation in the soap:Body");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Runs on its own: port from the first argument, else the setting, else 8091. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        LicenseServerStandIn standIn = start(port);
        System.out.println("Licence server stand-in (always refuses) at " + standIn.getBaseUrl() + PATH);
    }
}
