/*
 * Holds four request values set through setters and turns them into an ns4:ApplicationDataWriter
 * XML element with one child per value, or flattens them into an Android Parcel and back. Setters
 * fill the fields, toXMLElement builds the element by delegating to fillXML, and the parcel
 * methods and CREATOR rebuild a copy in the same field order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class ApplicationDataWriter extends WSObject
	implements Parcelable {
	private String authCode;
	private String licenseCode;
	/**
	 * Kept as a boxed Integer so it can stay unset; it is then written as text and passed through
	 * the parcel as a null value.
	 */
	private Integer dataContext;
	private String dataValue;

	public ApplicationDataWriter() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	public final void setLicenseCode(final String value) {
		this.licenseCode = value;
	}
	public final void setDataContext(final Integer value) {
		this.dataContext = value;
	}
	public final void setDataValue(final String value) {
		this.dataValue = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:ApplicationDataWriter");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		fillHelper.addChild(rootElement, "ns4:LicenseCode", String.valueOf(this.licenseCode), false);
		// Example: a dataContext of 3 becomes the text "3"; String.valueOf turns any unset field
		// into the text "null", so all four children are always added.
		fillHelper.addChild(rootElement, "ns4:DataContext", String.valueOf(this.dataContext), false);
		fillHelper.addChild(rootElement, "ns4:DataValue", String.valueOf(this.dataValue), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		// The parcel order authCode, licenseCode, dataContext, dataValue must match readFromParcel
		// exactly, since values are read back by position.
		out.writeValue(this.authCode);
		out.writeValue(this.licenseCode);
		out.writeValue(this.dataContext);
		out.writeValue(this.dataValue);
	}
	final void readFromParcel(final Parcel in) {
		this.authCode = (String)in.readValue(null);
		this.licenseCode = (String)in.readValue(null);
		// The casts depend on that order; if the writes were reordered, a String would reach this
		// Integer cast and throw ClassCastException.
		this.dataContext = (Integer)in.readValue(null);
		this.dataValue = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<ApplicationDataWriter> CREATOR = new Parcelable.Creator() {
		public final ApplicationDataWriter createFromParcel(final Parcel in) {
			ApplicationDataWriter newObject = new ApplicationDataWriter();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final ApplicationDataWriter[] newArray(final int size) {
			ApplicationDataWriter[] newArray = new ApplicationDataWriter[size];
			return newArray;
		}
	};
};
