/*
 * Carries the single string result of a generateCertificateWithPayment reply. fromElement parses
 * it from a DOM element, toXMLElement rebuilds an element through fillXML, and the Parcel methods
 * copy it. result is the only state these paths share.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class GenerateCertificateWithPaymentResponse
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty object through readFromParcel, which reads the one value
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<GenerateCertificateWithPaymentResponse> CREATOR = new Parcelable.Creator<GenerateCertificateWithPaymentResponse>() {
        public GenerateCertificateWithPaymentResponse createFromParcel(Parcel p) {
            GenerateCertificateWithPaymentResponse data = new GenerateCertificateWithPaymentResponse();
            data.readFromParcel(p);
            return data;
        }

        public GenerateCertificateWithPaymentResponse[] newArray(int size) {
            return new GenerateCertificateWithPaymentResponse[size];
        }
    };

    private String result;

    public String getResult() {
        return this.result;
    }

    /**
     * Returns null when WSHelper.isNull reports no root. Otherwise result is read from the
     * "return" child through WSHelper.getString, and any exception thrown there reaches the
     * caller.
     */
    public static GenerateCertificateWithPaymentResponse fromElement(Element root) throws Exception {
        if (WSHelper.isNull(root))
            return null;

        GenerateCertificateWithPaymentResponse res =
                new GenerateCertificateWithPaymentResponse();

        res.result = WSHelper.getString(root, "return", false);

        return res;
    }

    /**
     * The root argument is not read; the new element is filled by fillXML and then returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:generateCertificateWithPaymentResponse");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * A null result is written as the text "null", because String.valueOf converts a null
     * reference that way.
     */
    public void fillXML(WSHelper helper,
                        Element root) {
        helper.addChild(root,
                "return",
                String.valueOf(result),
                false);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out,
                              int flags) {
        out.writeValue(result);
    }

    void readFromParcel(Parcel p) {
        this.result = (String) p.readValue(null);
    }
}
