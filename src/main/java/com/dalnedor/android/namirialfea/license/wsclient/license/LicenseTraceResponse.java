/*
 * Holds the integer result of a license trace reply. fromElement reads LicenseTraceResult with
 * WSHelper.getInteger directly from the reply element, fillXML writes it back as text, and the
 * Parcel methods carry the one boxed value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseTraceResponse extends WSObject implements Parcelable {
	private Integer traceResult;

	public final Integer getTraceResult() {
		return this.traceResult;
	}

	/**
	 * A null element, as judged by WSHelper.isNull, yields a null response rather than one with an
	 * empty result.
	 */
	public static LicenseTraceResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			LicenseTraceResponse response = new LicenseTraceResponse();
			response.traceResult = WSHelper.getInteger(element, "LicenseTraceResult", false);
			return response;
		}
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:LicenseTraceResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// A null result becomes the text null, and a value such as 42 becomes "42".
		helper.addChild(element, "ns4:LicenseTraceResult", String.valueOf(this.traceResult), false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.traceResult);
	}

	final void readFromParcel(Parcel parcel) {
		// Reads back the Integer written by writeToParcel; a null loader is enough for this
		// platform type.
		this.traceResult = (Integer) parcel.readValue(null);
	}

	public static final Parcelable.Creator<LicenseTraceResponse> CREATOR = new Creator<LicenseTraceResponse>() {
		public final LicenseTraceResponse createFromParcel(Parcel parcel) {
			LicenseTraceResponse response = new LicenseTraceResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final LicenseTraceResponse[] newArray(int size) {
			return new LicenseTraceResponse[size];
		}
	};
}
