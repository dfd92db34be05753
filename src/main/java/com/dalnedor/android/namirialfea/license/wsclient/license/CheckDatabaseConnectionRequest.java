/*
 * Represents a CheckDatabaseConnection call that carries no fields: toXMLElement yields an empty
 * element, and the Parcel methods move no data.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CheckDatabaseConnectionRequest extends WSObject implements Parcelable
{
    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:CheckDatabaseConnection");
        this.fillXML(wshelp, element);
        return element;
    }

    /**
     * Left empty because the request has no fields, so the element gets no children.
     */
    public void fillXML(WSHelper wshelp, Element element)
    {
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
    }

    public static final Creator<CheckDatabaseConnectionRequest> CREATOR = new Creator<CheckDatabaseConnectionRequest>() {
        // Nothing is read from the Parcel because writeToParcel writes nothing; the two must stay
        // in step if a field is ever added.
        public CheckDatabaseConnectionRequest createFromParcel(Parcel in) {
            CheckDatabaseConnectionRequest retVal = new CheckDatabaseConnectionRequest();
            return retVal;
        }

        public CheckDatabaseConnectionRequest[] newArray(int size) { return new CheckDatabaseConnectionRequest[size]; }
    };
}
