/*
 * Holds one verified signature field's details in the fields inherited from
 * DalnedorFEAData.SignatureFieldSigned. These cover validity, field name, hash algorithm, whether
 * the whole document is covered, and signing date. They also cover the certificate validity
 * window, the root and user certificate name parts, location, reason, contact info and page.
 * Instances are built by FCSignaturesData.addSignatureData, one per reported signature.
 */
package com.dalnedor.android.namirialfea;

import java.util.Calendar;
import java.util.Date;

public class FCSignatureData extends DalnedorFEAData.SignatureFieldSigned {

    public FCSignatureData(boolean valid, String field_name, String hash_algorithm, boolean coverWholeDocument, Calendar signature_date, Date cert_not_before, Date cert_not_after, String cert_algorithm, String cert_root_state, String cert_root_organization, String cert_root_organization_unity, String cert_root_authority, String cert_user_state, String cert_user_organization, String cert_user_name, String cert_user_serialnumber, String location, String reason, String contact_info, int page) {
        this.valid = valid;
        // The field_name parameter is stored as name.
        this.name = field_name;
        this.hashAlgorithm = hash_algorithm;
        this.coverWholeDocument = coverWholeDocument;
        // The Calendar and the two Date values are kept as the passed references, so changing
        // those objects later changes what this record reports.
        this.date = signature_date;

        this.certNotBefore = cert_not_before;
        this.certNotAfter = cert_not_after;

        this.certAlgorithm = cert_algorithm;

        this.certRootState = cert_root_state;
        this.certRootOrganization = cert_root_organization;
        // The cert_root_organization_unity parameter fills certRootOrganizationUnity.
        this.certRootOrganizationUnity = cert_root_organization_unity;
        this.certRootAuthority = cert_root_authority;

        this.certUserState = cert_user_state;
        this.certUserOrganization = cert_user_organization;
        this.certUserName = cert_user_name;
        this.certUserSerialNumber = cert_user_serialnumber;

        this.location = location;
        this.reason = reason;
        this.contactInfo = contact_info;

        this.page = page;

    }
}
