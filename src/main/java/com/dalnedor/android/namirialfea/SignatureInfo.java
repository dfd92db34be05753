/*
 * Holds the contact, reason and location texts of a signature; SignatureRequest replaces the whole
 * object rather than editing its fields.
 */
package com.dalnedor.android.namirialfea;

class SignatureInfo {
    protected String contactInfo;
    protected String reason;
    protected String location;

    public SignatureInfo(String contactInfo, String reason, String location) {
        this.contactInfo = contactInfo;
        this.reason = reason;
        this.location = location;
    }
}
