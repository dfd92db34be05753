/*
 * Holds one authorization code and turns it into a BrandsReader XML element, or carries it between
 * Android components in a Parcel. Callers set the code, then call toXMLElement, which builds the
 * element and lets fillXML add the single child. The Parcel write and read touch the same one
 * field.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class BrandsReaderRequest extends WSObject implements Parcelable
{
    private String AuthCode;

    public final void setAuthCode(String authCode)
    {
        this.AuthCode = authCode;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:BrandsReader");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        strElementName = "ns4:AuthCode";
        // String.valueOf turns a null code into the text "null", so the AuthCode child is added in
        // every case.
        wshelp.addChild(element, strElementName, String.valueOf(this.AuthCode), false);
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.AuthCode);
    }

    public static final Creator<BrandsReaderRequest> CREATOR = new Creator<BrandsReaderRequest>() {
        public BrandsReaderRequest createFromParcel(Parcel in) {
            BrandsReaderRequest retVal = new BrandsReaderRequest();
            retVal.readFromParcel(in);
            return retVal;
        }

        public BrandsReaderRequest[] newArray(int size) { return new BrandsReaderRequest[size]; }
    };

    void readFromParcel(Parcel in)
    {
        this.AuthCode = (String)in.readValue(null);
    }
}
