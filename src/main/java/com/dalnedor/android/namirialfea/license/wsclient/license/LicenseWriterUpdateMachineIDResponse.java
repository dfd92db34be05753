/*
 * Wraps the integer outcome of a response, taken from a LicenseWriterUpdateMachineIDResult child
 * by fromElement and read with getResult. The same value can be written back as an
 * ns4:LicenseWriterUpdateMachineIDResponse element by toXMLElement and fillXML, or passed through
 * an Android Parcel via writeToParcel and CREATOR.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateMachineIDResponse extends WSObject 
	implements Parcelable {
	private Integer result;
	
	public LicenseWriterUpdateMachineIDResponse() {
		// nothing to do
	}
	public final Integer getResult() {
		return result;
	}
	/**
	 * Returns null, not an object with a null result, when WSHelper.isNull judges the element
	 * null, so a caller can tell the two cases apart.
	 */
	public static final LicenseWriterUpdateMachineIDResponse fromElement(final Element rootElement) throws Exception {
		if(WSHelper.isNull(rootElement)) {
			return null;
		}
		LicenseWriterUpdateMachineIDResponse object = new LicenseWriterUpdateMachineIDResponse();
		
		object.result = WSHelper.getInteger(rootElement, "LicenseWriterUpdateMachineIDResult", false);
		
		return object;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseWriterUpdateMachineIDResponse");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		// A missing result becomes the text "null" here.
		fillHelper.addChild(rootElement, "ns4:LicenseWriterUpdateMachineIDResult", String.valueOf(this.result), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		out.writeValue(this.result);
	}
	final void readFromParcel(final Parcel in) {
		this.result = (Integer)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseWriterUpdateMachineIDResponse> CREATOR = new Parcelable.Creator() {
		// Creates an empty response and reads the one Integer back; newArray gives an array of
		// null slots of the requested size.
		public final LicenseWriterUpdateMachineIDResponse createFromParcel(final Parcel in) {
			LicenseWriterUpdateMachineIDResponse newObject = new LicenseWriterUpdateMachineIDResponse();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseWriterUpdateMachineIDResponse[] newArray(final int size) {
			LicenseWriterUpdateMachineIDResponse[] newArray = new LicenseWriterUpdateMachineIDResponse[size];
			return newArray;
		}
	};
};
