/*
 * Builds the ns4:UserCertificatesWriter request body from an auth code and a
 * mrjLicSeUserCertificatesRowData supplied through its setters. It can also cross Android
 * component boundaries as a Parcelable carrying the same two fields.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesWriterRequest extends WSObject implements Parcelable
{
	/**
	 * Has no getter; only setAuthCode and readFromParcel assign it, and fillXML sends it in the
	 * AuthCode element.
	 */
	private String authCode;
	private mrjLicSeUserCertificatesRowData userCertificatesData;
	
	
	public final void setAuthCode(String authCode)
    { this.authCode = authCode; }
	
	public final void setUserCertificatesData(mrjLicSeUserCertificatesRowData userCertificatesData)
    { this.userCertificatesData = userCertificatesData; }
	
    @Override
    public final Element toXMLElement(WSHelper helper, Element parent)
    {
        Element xElem = helper.createElement("ns4:UserCertificatesWriter");
        fillXML(helper, xElem);
        return xElem;
    }

    @Override
    public final void fillXML(WSHelper helper, Element parent)
    {
        // AuthCode is always written, and String.valueOf turns a null code into the string "null"
        // before it reaches addChild. A null certificate row is left out entirely.
        helper.addChild(parent, "ns4:AuthCode", String.valueOf(authCode), false);
        if (userCertificatesData != null)
            helper.addChildNode(parent, "ns4:UserCertificatesData", null, userCertificatesData);
    }

    public static final Parcelable.Creator<UserCertificatesWriterRequest> CREATOR = new Parcelable.Creator<UserCertificatesWriterRequest>()
    {
        @Override
        public UserCertificatesWriterRequest createFromParcel(Parcel in)
        {
            UserCertificatesWriterRequest res = new UserCertificatesWriterRequest();
            res.readFromParcel(in);
            return res;
        }
        
        @Override
        public UserCertificatesWriterRequest[] newArray(int size)
        {
            return new UserCertificatesWriterRequest[size];
        }
    };
    
    @Override
    public final int describeContents()
    {
        return 0;
    }
    
    @Override
    public final void writeToParcel(Parcel pcl, int flags)
    {
        // Writes authCode and then userCertificatesData; readFromParcel must read them in this
        // order.
        pcl.writeValue(authCode);
        pcl.writeValue(userCertificatesData);
    }
    
    final void readFromParcel(Parcel pcl)
    {
        // A null loader is enough for a String, but the row needs its own class's loader to be
        // recreated as a Parcelable.
        authCode = (String)pcl.readValue(null);
        userCertificatesData = (mrjLicSeUserCertificatesRowData)pcl.readValue(mrjLicSeUserCertificatesRowData.class.getClassLoader());
    }
}
