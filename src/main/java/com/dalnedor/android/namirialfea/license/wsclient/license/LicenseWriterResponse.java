/*
 * Holds the integer status of a license write reply. fromElement reads LicenseWriterResult from
 * the reply element through WSHelper.getInteger, and fillXML writes it back under
 * ns4:LicenseWriterResult. writeToParcel and readFromParcel move the single boxed value through a
 * Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterResponse extends WSObject implements Parcelable {
	private Integer writerResult;

	public final Integer getWriterResult() {
		return this.writerResult;
	}

	/**
	 * Returns null for an element that WSHelper.isNull rejects, so callers must check the response
	 * before calling getWriterResult.
	 */
	public static LicenseWriterResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			LicenseWriterResponse response = new LicenseWriterResponse();
			response.writerResult = WSHelper.getInteger(element, "LicenseWriterResult", false);
			return response;
		}
	}

	/**
	 * The element argument is replaced by a new ns4:LicenseWriterResponse element.
	 */
	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:LicenseWriterResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// A null result is written as the text null by String.valueOf.
		helper.addChild(element, "ns4:LicenseWriterResult", String.valueOf(this.writerResult), false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.writerResult);
	}

	final void readFromParcel(Parcel parcel) {
		// Mirrors the single writeValue in writeToParcel.
		this.writerResult = (Integer) parcel.readValue(null);
	}

	public static final Parcelable.Creator<LicenseWriterResponse> CREATOR = new Creator<LicenseWriterResponse>() {
		public final LicenseWriterResponse createFromParcel(Parcel parcel) {
			LicenseWriterResponse response = new LicenseWriterResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final LicenseWriterResponse[] newArray(int size) {
			return new LicenseWriterResponse[size];
		}
	};
}
