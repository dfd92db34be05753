/*
 * Represents an IsOnLine call with no parameters: toXMLElement returns an element with no
 * children, and the Parcel methods write and read nothing.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class IsOnLineRequest extends WSObject implements Parcelable
{
    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:IsOnLine");
        this.fillXML(wshelp, element);
        return element;
    }

    /**
     * No children, because the class has no fields.
     */
    public void fillXML(WSHelper wshelp, Element element)
    {
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
    }

    public static final Creator<IsOnLineRequest> CREATOR = new Creator<IsOnLineRequest>() {
        public IsOnLineRequest createFromParcel(Parcel in) {
            // Returns a new instance without reading, in step with the empty writeToParcel.
            IsOnLineRequest retVal = new IsOnLineRequest();
            return retVal;
        }

        public IsOnLineRequest[] newArray(int size) { return new IsOnLineRequest[size]; }
    };
}
