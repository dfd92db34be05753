/*
 * Request body for a license write. Callers set the auth code and an mrjLicSeLicenseRowData row,
 * then toXMLElement emits ns4:AuthCode followed by ns4:LicenseData when a row is set. Both fields
 * pass through a Parcel in the same order, with CREATOR building an empty writer and filling it
 * via readFromParcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriter extends WSObject implements Parcelable {
	private String authCode = null;
	private mrjLicSeLicenseRowData licenseData;

	public final void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public final void setLicenseData(mrjLicSeLicenseRowData licenseData) {
		this.licenseData = licenseData;
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:LicenseWriter");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// AuthCode is always passed to addChild, as the text null if unset, while LicenseData is
		// skipped when the row is null.
		helper.addChild(element, "ns4:AuthCode", String.valueOf(this.authCode), false);
		if (this.licenseData != null) {
			helper.addChildNode(element, "ns4:LicenseData", (String) null, this.licenseData);
		}

	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.authCode);
		parcel.writeValue(this.licenseData);
	}

	final void readFromParcel(Parcel parcel) {
		this.authCode = (String) parcel.readValue(null);
		// Needs the row class's loader because writeValue stored a parcelable object. The auth
		// code is read first to match the write order.
		this.licenseData = (mrjLicSeLicenseRowData) parcel.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
	}

	public static final Parcelable.Creator<LicenseWriter> CREATOR = new Creator<LicenseWriter>() {
		public final LicenseWriter createFromParcel(Parcel parcel) {
			LicenseWriter writer = new LicenseWriter();
			writer.readFromParcel(parcel);
			return writer;
		}

		public final LicenseWriter[] newArray(int size) {
			return new LicenseWriter[size];
		}
	};
}
