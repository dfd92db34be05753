/*
 * Packs an auth code, a license code and a machine id into an ns4:LicenseWriterUpdateMachineID XML
 * element, or into an Android Parcel and back. The setters are the only way to fill the fields,
 * toXMLElement wraps fillXML, and the parcel methods with CREATOR rebuild an instance in the same
 * field order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateMachineID extends WSObject
	implements Parcelable {
	private String authCode;
	private String licenseCode;
	/**
	 * Written under the element name MachineID, whose letter case differs from the field name.
	 */
	private String machineId;

	public LicenseWriterUpdateMachineID() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	public final void setLicenseCode(final String value) {
		this.licenseCode = value;
	}
	public final void setMachineId(final String value) {
		this.machineId = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseWriterUpdateMachineID");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		fillHelper.addChild(rootElement, "ns4:LicenseCode", String.valueOf(this.licenseCode), false);
		// String.valueOf turns an unset field into the text "null", so all three children are
		// always present.
		fillHelper.addChild(rootElement, "ns4:MachineID", String.valueOf(this.machineId), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		// The order authCode, licenseCode, machineId must match readFromParcel; all three are
		// Strings, so a swap would not throw but would quietly put values in the wrong fields.
		out.writeValue(this.authCode);
		out.writeValue(this.licenseCode);
		out.writeValue(this.machineId);
	}
	final void readFromParcel(final Parcel in) {
		this.authCode = (String)in.readValue(null);
		this.licenseCode = (String)in.readValue(null);
		this.machineId = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseWriterUpdateMachineID> CREATOR = new Parcelable.Creator() {
		public final LicenseWriterUpdateMachineID createFromParcel(final Parcel in) {
			LicenseWriterUpdateMachineID newObject = new LicenseWriterUpdateMachineID();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseWriterUpdateMachineID[] newArray(final int size) {
			LicenseWriterUpdateMachineID[] newArray = new LicenseWriterUpdateMachineID[size];
			return newArray;
		}
	};
};
