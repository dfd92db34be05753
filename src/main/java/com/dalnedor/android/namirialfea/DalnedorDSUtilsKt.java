/*
 * Joins biometric points into one text line and reads a single attribute's text out of an X.500
 * name; both methods are static and keep no state.
 */
package com.dalnedor.android.namirialfea;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.AttributeTypeAndValue;
import org.spongycastle.asn1.x500.X500Name;

public final class DalnedorDSUtilsKt {

    /**
     * Every point, the last one included, is followed by the point separator, so points "a" and
     * "b" give "a|b|", and an empty list gives "".
     */
    public static final String serialize(ArrayList<BiometricPoint> $this$serialize) {
        Intrinsics.checkParameterIsNotNull($this$serialize, "$this$serialize");

        String result = "";
        for (BiometricPoint point : $this$serialize) {
            result = (new StringBuilder()).append(result).append(point.serialize()).append(NamDSPDFConstants.INSTANCE.getPdfBiometricDataPointSeparator()).toString();
        }

        return result;
    }

    public static final String getRDNString(X500Name x500Name, ASN1ObjectIdentifier identifier) {
        Intrinsics.checkParameterIsNotNull(x500Name, "x500Name");
        Intrinsics.checkParameterIsNotNull(identifier, "identifier");
        String result;
        // An absent attribute gives an empty string, not null; when several RDNs match, or one RDN
        // holds several pairs, only the first pair of the first RDN is read.
        if (x500Name.getRDNs(identifier).length == 0) {
            result = "";
        } else {
            AttributeTypeAndValue first = x500Name.getRDNs(identifier)[0].getFirst();
            Intrinsics.checkExpressionValueIsNotNull(first, "x500Name.getRDNs(identifier)[0].first");
            result = first.getValue().toString();
        }

        return result;
    }
}
