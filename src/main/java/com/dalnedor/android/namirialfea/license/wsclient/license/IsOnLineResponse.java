/*
 * Carries the Boolean answer of an on-line check reply. It is read from XML with
 * WSHelper.getBoolean, written back as the literal text true or false, and copied to and from a
 * Parcel through CREATOR.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class IsOnLineResponse extends WSObject implements Parcelable {
	private Boolean onLineResult;

	public final Boolean getOnLineResult() {
		return this.onLineResult;
	}

	/**
	 * A null element gives a null response. Otherwise IsOnLineResult is read straight from the
	 * given element, without first stepping into a child as the list-holding responses do.
	 */
	public static IsOnLineResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			IsOnLineResponse response = new IsOnLineResponse();
			response.onLineResult = WSHelper.getBoolean(element, "IsOnLineResult", false);
			return response;
		}
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:IsOnLineResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// The ternary unboxes onLineResult, so it must be non-null when this runs; true becomes
		// "true" and false becomes "false".
		helper.addChild(element, "ns4:IsOnLineResult", this.onLineResult ? "true" : "false", false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.onLineResult);
	}

	final void readFromParcel(Parcel parcel) {
		// A null loader is enough here because a Boolean is a platform type.
		this.onLineResult = (Boolean) parcel.readValue(null);
	}

	public static final Parcelable.Creator<IsOnLineResponse> CREATOR = new Creator<IsOnLineResponse>() {
		public final IsOnLineResponse createFromParcel(Parcel parcel) {
			IsOnLineResponse response = new IsOnLineResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final IsOnLineResponse[] newArray(int size) {
			return new IsOnLineResponse[size];
		}
	};
}
