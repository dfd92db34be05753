/*
 * Holds only an auth code and serializes it as the single AuthCode child of a ProductsReader XML
 * element. The caller sets the code, and toXMLElement then creates the element and calls fillXML
 * to add the child. writeToParcel and readFromParcel carry that one string through an Android
 * Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class ProductsReader extends WSObject implements Parcelable
{
    private String authCode;

    public final void setAuthCode(String i_AuthCode)
    {
        this.authCode = i_AuthCode;
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:ProductsReader");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // The AuthCode child is added even when setAuthCode was never called.
        i_Helper.addChild(i_xRoot, "ns4:AuthCode", String.valueOf(this.authCode), false);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // The parcel payload is just this one value, and readFromParcel reads it back first.
        i_Dest.writeValue(this.authCode);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // Only a String is read, so the default class loader passed as null is enough.
        this.authCode = (String)i_Source.readValue(null);
    }

    public static final Parcelable.Creator<ProductsReader> CREATOR = new Parcelable.Creator<ProductsReader>()
    {
        public final ProductsReader createFromParcel(Parcel in)
        {
            // The creator starts from an empty instance and restores authCode from the parcel.
            ProductsReader l_Obj = new ProductsReader();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final ProductsReader[] newArray(int size)
        {
            return new ProductsReader[size];
        }
    };
}
