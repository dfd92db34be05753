/*
 * Packs an authorization code, a license code and an optional LicenseCustomFieldsUpdate object
 * into a LicenseWriterUpdateCustom XML element, and copies all three through an Android Parcel.
 * Callers set the fields, then call toXMLElement, which creates the element and lets fillXML add
 * the children. The Parcel write and read handle the three fields in one fixed order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateCustom extends WSObject implements Parcelable
{
    private String AuthCode;
    private String LicenseCode;
    private LicenseCustomFieldsUpdate CustomFieldsUpdate;

    public final void setAuthCode(String authCode)
    {
        this.AuthCode = authCode;
    }

    public final void setLicenseCode(String licenseCode)
    {
        this.LicenseCode = licenseCode;
    }

    public final void setCustomFieldsUpdate(LicenseCustomFieldsUpdate customFieldsUpdate)
    {
        this.CustomFieldsUpdate = customFieldsUpdate;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:LicenseWriterUpdateCustom");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        strElementName = "ns4:AuthCode";
        // String.valueOf turns a null code into the text "null", so both code children are always
        // written.
        wshelp.addChild(element, strElementName, String.valueOf(this.AuthCode), false);

        strElementName = "ns4:LicenseCode";
        wshelp.addChild(element, strElementName, String.valueOf(this.LicenseCode), false);

        // The custom fields block is optional: when null it is left out of the XML entirely,
        // unlike the two codes.
        if (this.CustomFieldsUpdate != null) {
            strElementName = "ns4:CustomFieldsUpdate";
            wshelp.addChildNode(element, strElementName, null, this.CustomFieldsUpdate);
        }
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Written in the order that readFromParcel reads them; changing one side alone mixes up
        // the fields.
        dest.writeValue(this.AuthCode);
        dest.writeValue(this.LicenseCode);
        dest.writeValue(this.CustomFieldsUpdate);
    }

    public static final Creator<LicenseWriterUpdateCustom> CREATOR = new Creator<LicenseWriterUpdateCustom>() {
        public LicenseWriterUpdateCustom createFromParcel(Parcel in) {
            LicenseWriterUpdateCustom retVal = new LicenseWriterUpdateCustom();
            retVal.readFromParcel(in);
            return retVal;
        }

        public LicenseWriterUpdateCustom[] newArray(int size) { return new LicenseWriterUpdateCustom[size]; }
    };

    void readFromParcel(Parcel in)
    {
        this.AuthCode = (String)in.readValue(null);
        this.LicenseCode = (String)in.readValue(null);
        // The LicenseCustomFieldsUpdate class loader lets readValue find that class when it
        // unpacks the third value.
        this.CustomFieldsUpdate = (LicenseCustomFieldsUpdate)in.readValue(LicenseCustomFieldsUpdate.class.getClassLoader());
    }
}
