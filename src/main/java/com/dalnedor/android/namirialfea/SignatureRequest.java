/*
 * Shared state for a signature request: signer name, certificate, field bounds or an empty-field
 * name, signature texts and a completion callback. Every setter overwrites its field without
 * validation, and subclasses read the protected fields. A default certificate is built from
 * embedded PEM text for use when no certificate is set.
 */
package com.dalnedor.android.namirialfea;

abstract class SignatureRequest {
    /**
     * Placeholder texts stay in place until setSignatureInfo is called.
     */
    protected SignatureInfo signatureInfo = new SignatureInfo("ContactInfo", "Reason", "Location");
    protected String signerName;
    /**
     * Null until setCertificate is called.
     */
    protected CertificateData certificate;
    /**
     * getBytes uses the platform charset, which is harmless for ASCII-only PEM text.
     */
    protected CertificateData defaultCertificate = new CertificateData("-----BEGIN CERTIFICATE-----\r\nMIIDwzCCAqugAwIBAgIIQvjPu6KvOwcwDQYJKoZIhvcNAQELBQAwbzELMAkGA1UE\r\nBhMCSVQxJDAiBgNVBAoMG05hbWlyaWFsIFMucC5BLi8wMjA0NjU3MDQyNjEgMB4G\r\nA1UECwwXQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxGDAWBgNVBAMMD05hbWlyaWFs\r\nIENBIFBLSTAeFw0xMjEwMTIxMTMxMDVaFw0zMjEwMTIxMTMxMDVaMG8xCzAJBgNV\r\nBAYTAklUMSQwIgYDVQQKDBtOYW1pcmlhbCBTLnAuQS4vMDIwNDY1NzA0MjYxIDAe\r\nBgNVBAsMF0NlcnRpZmljYXRpb24gQXV0aG9yaXR5MRgwFgYDVQQDDA9OYW1pcmlh\r\nbCBDQSBQS0kwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCozQ5Voicz\r\nYMeQboNmgFzF/RdncSE2gXh6zqujf1E7k8RbARN2Brflbo5GJj+MmXsd5Giq3+K6\r\nth/8br+Afbf8PDejNT9Bh45h/TGuQvzRQr1g90ja42Goc+JuJqOHnLPLj010/TGq\r\nFuQ+PrTY/d0/9Dw82m+GJwVrjJ9as+FUX5/W3+xN1S6nIX/jMXapq0g3/1Ko9WRX\r\nj5yeB6Z5lOWJqx3q0hgh0SNPX0uxz81FFz6aTX1e9gJ8n5bpUVy/ZZTdgOshk9on\r\nqTfI5yQGMtUhbCpoYoOp9cSwoM3nvZ5GGJ6uuj4WIormn7Uq7Ugli3NcXfLvruY0\r\nGxi1GP/NEFxJAgMBAAGjYzBhMB0GA1UdDgQWBBS+2RHCV/5an76QnTbmkyHPR1fR\r\nWjAPBgNVHRMBAf8EBTADAQH/MB8GA1UdIwQYMBaAFL7ZEcJX/lqfvpCdNuaTIc9H\r\nV9FaMA4GA1UdDwEB/wQEAwIBBjANBgkqhkiG9w0BAQsFAAOCAQEAEma5I5Cl1loq\r\nYhXSsdEBGOMyfCy0M2bL+4UFW80uRFOFGnQQXvlAHfSGQnmo0iB05quTvNgxirVo\r\nyM6E/qLLN+ybTreBmZns5t8FLseX4+zG/+WRXf3ljmkqC/yWXDe328aiv0nLc/kw\r\n8AYpoB3r8XKpikOmNS6RZh+CP+kuAkjHCU31ifXdI03gdoMlCS2/fkKXQwVQPDq4\r\n1i9074bAT/v8YHeGFdOa0GqZBxkUZQx141K0+cYBycMhhU9M+eLwPsc9IXYPMXzy\r\n1Ujcqni3zGtpdtq04MWzxQYUaMarT3Our8+WJl1dDgPItIgRXycX0h3MegiAPVYJ\r\nykVRwJHuFg==\r\n-----END CERTIFICATE-----".getBytes(), "");

    protected FCCallback callback;

    public SignatureRequest() {}

    /**
     * The casts truncate toward zero (10.9 becomes 10, -0.5 becomes 0). Once created, the same
     * FieldBounds instance is overwritten by every later call.
     */
    public final void setBounds(float x, float y, float widthSign, float heightSign, int page, String name) {
        if(bounds == null) bounds = new FieldBounds();
        bounds.left = (int) x;
        bounds.top = (int) y;
        bounds.width = (int) widthSign;
        bounds.height = (int) heightSign;
        bounds.pageIndex = page;
        bounds.label = name;
    }

    /**
     * Null until the first setBounds call.
     */
    protected FieldBounds bounds;


    protected String emptyFieldName;

    public final void setEmptyFieldName(String name) {
        this.emptyFieldName = name;
    }

    public final String getEmptyFieldName() {
        return this.emptyFieldName;
    }

    public final void setSignerName(String name) {
        this.signerName = name;
    }

    public final String getSignerName() {
        return this.signerName;
    }

    public final void setCertificate(CertificateData cert) {
        this.certificate = cert;
    }

    public final void setSignatureInfo(String contactInfo, String reason, String location) {
        // Each call builds a new SignatureInfo rather than editing the existing one.
        this.signatureInfo = new SignatureInfo(contactInfo, reason, location);
    }


    public final void setCallback(FCCallback callback) {
        this.callback = callback;
    }
}
