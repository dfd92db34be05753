/*
 * Represents a GetDate call with no parameters: the XML element has no children, and nothing goes
 * into or comes out of a Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class GetDateRequest extends WSObject implements Parcelable
{
    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:GetDate");
        this.fillXML(wshelp, element);
        return element;
    }

    /**
     * Empty because there are no fields to add.
     */
    public void fillXML(WSHelper wshelp, Element element)
    {
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
    }

    public static final Creator<GetDateRequest> CREATOR = new Creator<GetDateRequest>() {
        public GetDateRequest createFromParcel(Parcel in) {
            GetDateRequest retVal = new GetDateRequest();
            // Returns a fresh object without reading, matching the empty writeToParcel; a field
            // added later must be handled on both sides.
            return retVal;
        }

        public GetDateRequest[] newArray(int size) { return new GetDateRequest[size]; }
    };
}
