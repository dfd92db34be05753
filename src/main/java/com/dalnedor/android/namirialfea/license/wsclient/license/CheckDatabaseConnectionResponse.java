/*
 * Carries the single text result returned for a CheckDatabaseConnection call. fromElement reads it
 * from the reply's XML and the getter exposes it. toXMLElement and fillXML write it back as a
 * CheckDatabaseConnectionResponse element, and the Parcel methods copy the one field.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CheckDatabaseConnectionResponse extends WSObject implements Parcelable
{
    private String CheckDatabaseConnectionResult;

    public final String getCheckDatabaseConnectionResult()
    {
        return this.CheckDatabaseConnectionResult;
    }

    public static CheckDatabaseConnectionResponse fromElement(Element xmlElement) throws Exception
    {
        // When WSHelper.isNull reports the element as null, null is returned instead of an empty
        // response, so callers must check before using the getter.
        if ( WSHelper.isNull(xmlElement)) return null;
        CheckDatabaseConnectionResponse retVal = new CheckDatabaseConnectionResponse();
        // Looked up by the bare child name, while fillXML writes the ns4-prefixed name.
        retVal.CheckDatabaseConnectionResult = WSHelper.getString(xmlElement, "CheckDatabaseConnectionResult", false);
        return retVal;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:CheckDatabaseConnectionResponse");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        strElementName = "ns4:CheckDatabaseConnectionResult";
        // String.valueOf turns a null result into the text "null", so the child is written in
        // every case.
        wshelp.addChild(element, strElementName, String.valueOf(this.CheckDatabaseConnectionResult), false);
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.CheckDatabaseConnectionResult);
    }

    public static final Creator<CheckDatabaseConnectionResponse> CREATOR = new Creator<CheckDatabaseConnectionResponse>() {
        public CheckDatabaseConnectionResponse createFromParcel(Parcel in) {
            CheckDatabaseConnectionResponse retVal = new CheckDatabaseConnectionResponse();
            retVal.readFromParcel(in);
            return retVal;
        }

        public CheckDatabaseConnectionResponse[] newArray(int size) { return new CheckDatabaseConnectionResponse[size]; }
    };

    void readFromParcel(Parcel in)
    {
        // Mirrors writeToParcel, which writes only this field.
        this.CheckDatabaseConnectionResult = (String)in.readValue(null);
    }
}
