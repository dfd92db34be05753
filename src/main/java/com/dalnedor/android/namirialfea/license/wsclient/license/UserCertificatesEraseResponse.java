/*
 * Holds the integer result of a certificate erase reply. The value is read from
 * UserCertificatesEraseResult via WSHelper.getInteger, written back under
 * ns4:UserCertificatesEraseResult, and carried through a Parcel as one boxed value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesEraseResponse extends WSObject implements Parcelable {
	private Integer eraseResult;

	public final Integer getEraseResult() {
		return this.eraseResult;
	}

	/**
	 * A null element, as WSHelper.isNull decides, gives a null response. Otherwise the result is
	 * read straight from the given element.
	 */
	public static UserCertificatesEraseResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			UserCertificatesEraseResponse response = new UserCertificatesEraseResponse();
			response.eraseResult = WSHelper.getInteger(element, "UserCertificatesEraseResult", false);
			return response;
		}
	}

	/**
	 * The incoming element is ignored, and a fresh ns4:UserCertificatesEraseResponse element is
	 * filled and returned.
	 */
	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:UserCertificatesEraseResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// String.valueOf turns a null result into the text null and a number such as 3 into "3".
		helper.addChild(element, "ns4:UserCertificatesEraseResult", String.valueOf(this.eraseResult), false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.eraseResult);
	}

	final void readFromParcel(Parcel parcel) {
		// Reads the single value written by writeToParcel.
		this.eraseResult = (Integer) parcel.readValue(null);
	}

	public static final Parcelable.Creator<UserCertificatesEraseResponse> CREATOR = new Creator<UserCertificatesEraseResponse>() {
		public final UserCertificatesEraseResponse createFromParcel(Parcel parcel) {
			UserCertificatesEraseResponse response = new UserCertificatesEraseResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final UserCertificatesEraseResponse[] newArray(int size) {
			return new UserCertificatesEraseResponse[size];
		}
	};
}
