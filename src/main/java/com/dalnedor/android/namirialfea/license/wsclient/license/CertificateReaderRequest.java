/*
 * Packs an authorization code and a license code into a CertificateReader XML element, and copies
 * both through an Android Parcel. Callers run both setters, then call toXMLElement, which creates
 * the element and hands it to fillXML for the children. writeToParcel and readFromParcel must keep
 * the same field order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CertificateReaderRequest extends WSObject implements Parcelable
{
    private String AuthCode;
    private String LicenseCode;

    public final void setAuthCode(String authCode)
    {
        this.AuthCode = authCode;
    }

    public final void setLicenseCode(String licenseCode)
    {
        this.LicenseCode = licenseCode;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:CertificateReader");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        strElementName = "ns4:AuthCode";
        // Children go in AuthCode then LicenseCode order, and a null field still yields a child
        // holding the text "null".
        wshelp.addChild(element, strElementName, String.valueOf(this.AuthCode), false);

        strElementName = "ns4:LicenseCode";
        wshelp.addChild(element, strElementName, String.valueOf(this.LicenseCode), false);
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        // AuthCode is written first and LicenseCode second, and readFromParcel reads them back in
        // exactly that order; changing the order on one side alone mixes up the two codes.
        dest.writeValue(this.AuthCode);
        dest.writeValue(this.LicenseCode);
    }

    public static final Creator<CertificateReaderRequest> CREATOR = new Creator<CertificateReaderRequest>() {
        public CertificateReaderRequest createFromParcel(Parcel in) {
            CertificateReaderRequest retVal = new CertificateReaderRequest();
            retVal.readFromParcel(in);
            return retVal;
        }

        public CertificateReaderRequest[] newArray(int size) { return new CertificateReaderRequest[size]; }
    };

    void readFromParcel(Parcel in)
    {
        this.AuthCode = (String)in.readValue(null);
        this.LicenseCode = (String)in.readValue(null);
    }
}
