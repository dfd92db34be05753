/*
 * Holds the date returned by a GetDate call. fromElement parses it from the reply's XML through
 * WSHelper.getDate. toXMLElement and fillXML write it back using WSHelper's own date-to-text
 * conversion, and the Parcel methods carry the Date object itself.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Date;

import org.w3c.dom.Element;

final class GetDateResponse extends WSObject implements Parcelable
{
    private Date GetDateResult;

    public final Date getDateResult()
    {
        return this.GetDateResult;
    }

    public static GetDateResponse fromElement(Element xmlElement) throws Exception
    {
        // Returns null, not an empty response, when WSHelper.isNull reports the element as null.
        if ( WSHelper.isNull(xmlElement)) return null;
        GetDateResponse retVal = new GetDateResponse();
        retVal.GetDateResult = WSHelper.getDate(xmlElement, "GetDateResult", false);
        return retVal;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:GetDateResponse");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        strElementName = "ns4:GetDateResult";
        // Converts through wshelp.stringValueOf rather than String.valueOf, so WSHelper sets the
        // text form of the date.
        wshelp.addChild(element, strElementName, wshelp.stringValueOf(this.GetDateResult), false);
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Parcel.writeValue stores a Date as a Serializable, and readFromParcel casts the value
        // read back to Date.
        dest.writeValue(this.GetDateResult);
    }

    public static final Creator<GetDateResponse> CREATOR = new Creator<GetDateResponse>() {
        public GetDateResponse createFromParcel(Parcel in) {
            GetDateResponse retVal = new GetDateResponse();
            retVal.readFromParcel(in);
            return retVal;
        }

        public GetDateResponse[] newArray(int size) { return new GetDateResponse[size]; }
    };

    void readFromParcel(Parcel in)
    {
        this.GetDateResult = (Date)in.readValue(null);
    }
}
