/*
 * Request body pairing a serialized text with an Encrypt flag and an auth code. Callers set the
 * three fields, then toXMLElement writes AuthCode, SerializedText and Encrypt, in that order, into
 * a new ns4:LicenseDeSerializer element. writeToParcel and readFromParcel share the same field
 * order. CREATOR rebuilds an instance by calling readFromParcel on a fresh object.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseDeSerializer extends WSObject implements Parcelable {
	private String authCode = null;
	private String serializedText;
	/**
	 * Boxed, so it stays null until setEncrypt is called.
	 */
	private Boolean encrypt;

	public final void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public final void setSerializedText(String serializedText) {
		this.serializedText = serializedText;
	}

	public final void setEncrypt(Boolean encrypt) {
		this.encrypt = encrypt;
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:LicenseDeSerializer");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		helper.addChild(element, "ns4:AuthCode", String.valueOf(this.authCode), false);
		// A null text goes out as the literal null via String.valueOf.
		helper.addChild(element, "ns4:SerializedText", String.valueOf(this.serializedText), false);
		// The flag is unboxed here, so setEncrypt must have been given a non-null value before
		// fillXML runs.
		helper.addChild(element, "ns4:Encrypt", this.encrypt ? "true" : "false", false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.authCode);
		parcel.writeValue(this.serializedText);
		parcel.writeValue(this.encrypt);
	}

	final void readFromParcel(Parcel parcel) {
		this.authCode = (String) parcel.readValue(null);
		this.serializedText = (String) parcel.readValue(null);
		// The third read must stay the Boolean, matching the third write in writeToParcel.
		this.encrypt = (Boolean) parcel.readValue(null);
	}

	public static final Parcelable.Creator<LicenseDeSerializer> CREATOR = new Creator<LicenseDeSerializer>() {
		public final LicenseDeSerializer createFromParcel(Parcel parcel) {
			LicenseDeSerializer request = new LicenseDeSerializer();
			request.readFromParcel(parcel);
			return request;
		}

		public final LicenseDeSerializer[] newArray(int size) {
			return new LicenseDeSerializer[size];
		}
	};
}
