/*
 * Holds an auth code, a brand prefix and a product prefix, and serializes them as children of an
 * XML element named UserCertificatesCtorPrefix. Callers set the three fields and then call
 * toXMLElement, which creates the element and lets fillXML append one child per field. The same
 * three strings move through an Android Parcel in a fixed order by way of writeToParcel,
 * readFromParcel and CREATOR.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesPrefix extends WSObject implements Parcelable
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
        // The outer tag is UserCertificatesCtorPrefix, which does not follow the class name, so
        // renaming the class leaves the XML unchanged.
        Element l_xThis = i_Helper.createElement("ns4:UserCertificatesCtorPrefix");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // Children are appended as AuthCode, BrandPrefix, ProductPrefix, and each is added whether
        // or not its setter was called.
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
        // These three writes and the reads in readFromParcel must keep the same order, because
        // Parcel values are matched by position only.
        i_Dest.writeValue(this.authCode);
        i_Dest.writeValue(this.brandPrefix);
        i_Dest.writeValue(this.productPrefix);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // Only Strings are read back, so the default class loader passed as null is enough.
        this.authCode = (String)i_Source.readValue(null);
        this.brandPrefix = (String)i_Source.readValue(null);
        this.productPrefix = (String)i_Source.readValue(null);
    }

    public static final Parcelable.Creator<UserCertificatesPrefix> CREATOR = new Parcelable.Creator<UserCertificatesPrefix>()
    {
        public final UserCertificatesPrefix createFromParcel(Parcel in)
        {
            // The creator builds an empty object and then restores all three fields from the
            // parcel.
            UserCertificatesPrefix l_Obj = new UserCertificatesPrefix();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final UserCertificatesPrefix[] newArray(int size)
        {
            return new UserCertificatesPrefix[size];
        }
    };
}
