/*
 * Request body for erasing user certificates. Callers set an auth code and an
 * mrjLicSeUserCertificatesRowData row. toXMLElement puts AuthCode, and UserCertificatesRowData if
 * present, into a new ns4:UserCertificatesErase element. writeToParcel writes the two fields in
 * order, and readFromParcel reads them in that same order, which CREATOR relies on.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesErase extends WSObject implements Parcelable {
	private String authCode = null;
	private mrjLicSeUserCertificatesRowData certificatesData;

	public final void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public final void setCertificatesData(mrjLicSeUserCertificatesRowData certificatesData) {
		this.certificatesData = certificatesData;
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:UserCertificatesErase");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// The auth code is always handed to addChild, becoming the text null if unset; the row is
		// added only when it is non-null.
		helper.addChild(element, "ns4:AuthCode", String.valueOf(this.authCode), false);
		if (this.certificatesData != null) {
			helper.addChildNode(element, "ns4:UserCertificatesRowData", (String) null, this.certificatesData);
		}

	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.authCode);
		parcel.writeValue(this.certificatesData);
	}

	final void readFromParcel(Parcel parcel) {
		this.authCode = (String) parcel.readValue(null);
		// The row's class loader is required for readValue to recreate it; a null loader serves
		// the String read just above.
		this.certificatesData = (mrjLicSeUserCertificatesRowData) parcel.readValue(mrjLicSeUserCertificatesRowData.class.getClassLoader());
	}

	public static final Parcelable.Creator<UserCertificatesErase> CREATOR = new Creator<UserCertificatesErase>() {
		public final UserCertificatesErase createFromParcel(Parcel parcel) {
			UserCertificatesErase request = new UserCertificatesErase();
			request.readFromParcel(parcel);
			return request;
		}

		public final UserCertificatesErase[] newArray(int size) {
			return new UserCertificatesErase[size];
		}
	};
}
