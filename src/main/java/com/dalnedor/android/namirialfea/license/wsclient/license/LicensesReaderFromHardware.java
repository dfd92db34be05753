/*
 * Carries an auth code and a machine id as a request and writes them into an
 * ns4:LicensesReaderFromHardware XML element or an Android Parcel. toXMLElement creates the
 * element and relies on fillXML to add the two children; writeToParcel, readFromParcel and CREATOR
 * copy the same two fields in a fixed order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicensesReaderFromHardware extends WSObject
	implements Parcelable{
	private String authCode;
	private String machineId;

	public LicensesReaderFromHardware() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	public final void setMachineId(final String value) {
		this.machineId = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicensesReaderFromHardware");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		// The child name MachineID differs in case from the field; an unset field is sent as the
		// text "null".
		fillHelper.addChild(rootElement, "ns4:MachineID", String.valueOf(this.machineId), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		// readFromParcel must read authCode before machineId, mirroring this order, because both
		// are Strings and a swap would go unnoticed.
		out.writeValue(this.authCode);
		out.writeValue(this.machineId);
	}
	final void readFromParcel(final Parcel in) {
		this.authCode = (String)in.readValue(null);
		this.machineId = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<LicensesReaderFromHardware> CREATOR = new Parcelable.Creator() {
		public final LicensesReaderFromHardware createFromParcel(final Parcel in) {
			LicensesReaderFromHardware newObject = new LicensesReaderFromHardware();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicensesReaderFromHardware[] newArray(final int size) {
			LicensesReaderFromHardware[] newArray = new LicensesReaderFromHardware[size];
			return newArray;
		}
	};
};
