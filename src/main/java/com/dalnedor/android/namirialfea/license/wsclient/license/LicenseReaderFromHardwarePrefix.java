/*
 * Carries four strings, an auth code, a brand prefix, a product prefix and a machine ID, and turns
 * them into a LicenseReaderFromHardwarePrefix XML element. Callers set the fields through the
 * setters and then call toXMLElement, which creates the element and lets fillXML append one child
 * per field in a fixed order. The same four strings are written to and read from an Android Parcel
 * in that order too, so a filled object can be passed between components before it is serialized.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseReaderFromHardwarePrefix extends WSObject implements Parcelable
{
    private String authCode;
    private String brandPrefix;
    private String productPrefix;
    private String machineId;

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

    public final void setMachineId(String i_MachineId)
    {
        this.machineId = i_MachineId;
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:LicenseReaderFromHardwarePrefix");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // Children are appended in the order AuthCode, BrandPrefix, ProductPrefix, MachineID. The
        // tag for machineId is spelled MachineID, with a capital D.
        i_Helper.addChild(i_xRoot, "ns4:AuthCode", String.valueOf(this.authCode), false);
        i_Helper.addChild(i_xRoot, "ns4:BrandPrefix", String.valueOf(this.brandPrefix), false);
        i_Helper.addChild(i_xRoot, "ns4:ProductPrefix", String.valueOf(this.productPrefix), false);
        i_Helper.addChild(i_xRoot, "ns4:MachineID", String.valueOf(this.machineId), false);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // These four writes and the four reads in readFromParcel must stay in the same order,
        // because Parcel values carry no field names. Swapping two lines on one side only would
        // silently swap those two fields.
        i_Dest.writeValue(this.authCode);
        i_Dest.writeValue(this.brandPrefix);
        i_Dest.writeValue(this.productPrefix);
        i_Dest.writeValue(this.machineId);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // A null class loader is enough here because only String values are read back.
        this.authCode = (String)i_Source.readValue(null);
        this.brandPrefix = (String)i_Source.readValue(null);
        this.productPrefix = (String)i_Source.readValue(null);
        this.machineId = (String)i_Source.readValue(null);
    }

    public static final Parcelable.Creator<LicenseReaderFromHardwarePrefix> CREATOR = new Parcelable.Creator<LicenseReaderFromHardwarePrefix>()
    {
        public final LicenseReaderFromHardwarePrefix createFromParcel(Parcel in)
        {
            // The creator builds an empty object first and then fills every field from the parcel
            // through readFromParcel.
            LicenseReaderFromHardwarePrefix l_Obj = new LicenseReaderFromHardwarePrefix();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final LicenseReaderFromHardwarePrefix[] newArray(int size)
        {
            return new LicenseReaderFromHardwarePrefix[size];
        }
    };
}
