/*
 * Wraps the reply of a license constructor call, whose LicenseCtorResult child is parsed by
 * mrjLicSeLicenseRowData.loadFrom into one row. The same row can be written back as XML under ns4
 * names or passed through a Parcel. The CREATOR builds an empty response and then calls
 * readFromParcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCtorResponse extends WSObject implements Parcelable {
	private mrjLicSeLicenseRowData licenseData;

	public final mrjLicSeLicenseRowData getLicenseData() {
		return this.licenseData;
	}

	/**
	 * Returns null when WSHelper.isNull flags the element. Otherwise parsing starts from the
	 * LicenseCtorResult child, not from the reply element itself.
	 */
	public static LicenseCtorResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			LicenseCtorResponse response = new LicenseCtorResponse();
			element = WSHelper.getElement(element, "LicenseCtorResult");
			response.licenseData = mrjLicSeLicenseRowData.loadFrom(element);
			return response;
		}
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:LicenseCtorResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// A null row means no LicenseCtorResult child is added.
		if (this.licenseData != null) {
			helper.addChildNode(element, "ns4:LicenseCtorResult", (String) null, this.licenseData);
		}

	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.licenseData);
	}

	final void readFromParcel(Parcel parcel) {
		// The row's own class loader is passed so readValue can rebuild the parcelled
		// mrjLicSeLicenseRowData object.
		this.licenseData = (mrjLicSeLicenseRowData) parcel.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
	}

	public static final Parcelable.Creator<LicenseCtorResponse> CREATOR = new Creator<LicenseCtorResponse>() {
		public final LicenseCtorResponse createFromParcel(Parcel parcel) {
			LicenseCtorResponse response = new LicenseCtorResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final LicenseCtorResponse[] newArray(int size) {
			return new LicenseCtorResponse[size];
		}
	};
}
