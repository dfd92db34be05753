/*
 * Holds an auth code, a brand prefix and a product prefix, and serializes them as children of a
 * PackageReaderPrefix XML element. Callers use the setters first, then toXMLElement, which creates
 * the element and calls fillXML to append the three children. writeToParcel and readFromParcel
 * carry the same three strings through an Android Parcel in a fixed order. The getters are left
 * out, so the fields are only read by the XML and Parcel code.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackageReaderPrefix extends WSObject implements Parcelable
{
    private String authCode;
    private String brandPrefix;
    private String productPrefix;

    public final void setAuthCode(String i_AuthCode)
    {
        this.authCode = i_AuthCode;
    }

    public final void setBrandPrefix(String i_BrandPrefix)
    {
        this.brandPrefix = i_BrandPrefix;
    }

    public final void setProductPrefix(String i_ProductPrefix)
    {
        this.productPrefix = i_ProductPrefix;
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:PackageReaderPrefix");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // Children follow the fixed order AuthCode, BrandPrefix, ProductPrefix, and each field
        // maps to a tag of the same name under the ns4 prefix.
        i_Helper.addChild(i_xRoot, "ns4:AuthCode", String.valueOf(this.authCode), false);
        i_Helper.addChild(i_xRoot, "ns4:BrandPrefix", String.valueOf(this.brandPrefix), false);
        i_Helper.addChild(i_xRoot, "ns4:ProductPrefix", String.valueOf(this.productPrefix), false);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // The order of these writes must match readFromParcel exactly. A parcel written as auth,
        // brand, product must be read back in that same sequence.
        i_Dest.writeValue(this.authCode);
        i_Dest.writeValue(this.brandPrefix);
        i_Dest.writeValue(this.productPrefix);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // Only Strings are read, so the default class loader passed as null is enough.
        this.authCode = (String)i_Source.readValue(null);
        this.brandPrefix = (String)i_Source.readValue(null);
        this.productPrefix = (String)i_Source.readValue(null);
    }

    public static final Parcelable.Creator<PackageReaderPrefix> CREATOR = new Parcelable.Creator<PackageReaderPrefix>()
    {
        public final PackageReaderPrefix createFromParcel(Parcel in)
        {
            // The creator starts from an empty object and restores all three fields from the
            // parcel.
            PackageReaderPrefix l_Obj = new PackageReaderPrefix();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final PackageReaderPrefix[] newArray(int size)
        {
            return new PackageReaderPrefix[size];
        }
    };
}
