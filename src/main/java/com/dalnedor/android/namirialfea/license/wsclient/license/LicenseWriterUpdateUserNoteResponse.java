/*
 * Holds a single Integer result for a response, filled only by fromElement from a
 * LicenseWriterUpdateUserNoteResult child, since there is no setter. toXMLElement and fillXML
 * write it back as ns4:LicenseWriterUpdateUserNoteResponse with one child, and the parcel methods
 * and CREATOR carry the value between Android components.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateUserNoteResponse extends WSObject
	implements Parcelable {
	private Integer result;
	
	public LicenseWriterUpdateUserNoteResponse() {
		// nothing to do
	}
	public final Integer getResult() {
		return result;
	}
	/**
	 * When WSHelper.isNull reports the element as null, the method returns null, so callers should
	 * check before calling getResult.
	 */
	public static final LicenseWriterUpdateUserNoteResponse fromElement(final Element rootElement) throws Exception {
		if(WSHelper.isNull(rootElement)) {
			return null;
		}
		LicenseWriterUpdateUserNoteResponse object = new LicenseWriterUpdateUserNoteResponse();
		
		// Looked up by local name, without the ns4 prefix that fillXML uses on output.
		object.result = WSHelper.getInteger(rootElement, "LicenseWriterUpdateUserNoteResult", false);
		
		return object;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseWriterUpdateUserNoteResponse");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:LicenseWriterUpdateUserNoteResult", String.valueOf(this.result), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		// writeValue records a type tag with the value, so a null result survives the parcel round
		// trip and comes back as null.
		out.writeValue(this.result);
	}
	final void readFromParcel(final Parcel in) {
		this.result = (Integer)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseWriterUpdateUserNoteResponse> CREATOR = new Parcelable.Creator() {
		public final LicenseWriterUpdateUserNoteResponse createFromParcel(final Parcel in) {
			LicenseWriterUpdateUserNoteResponse newObject = new LicenseWriterUpdateUserNoteResponse();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseWriterUpdateUserNoteResponse[] newArray(final int size) {
			LicenseWriterUpdateUserNoteResponse[] newArray = new LicenseWriterUpdateUserNoteResponse[size];
			return newArray;
		}
	};
};
