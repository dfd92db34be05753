/*
 * Wraps a structured result of type mrjLicSeUserCertificatesRowData, which fromElement loads from
 * a UserCertificatesReaderResult child and getResult returns. fillXML writes it back as a nested
 * node under ns4:UserCertificatesReaderResponse through addChildNode. The parcel methods carry it
 * between Android components using that class's own class loader.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesReaderResponse extends WSObject
	implements Parcelable {
	private mrjLicSeUserCertificatesRowData result;
	
	public UserCertificatesReaderResponse() {
		// nothing to do
	}
	public final mrjLicSeUserCertificatesRowData getResult() {
		return result;
	}
	public static final UserCertificatesReaderResponse fromElement(final Element rootElement) throws Exception {
		if(WSHelper.isNull(rootElement)) {
			return null;
		}
		UserCertificatesReaderResponse object = new UserCertificatesReaderResponse();
		Element subElement = null;
		
		// The child is found by local name and handed to mrjLicSeUserCertificatesRowData.loadFrom,
		// which builds the result; how a missing child is handled is decided there.
		subElement = WSHelper.getElement(rootElement, "UserCertificatesReaderResult");
		object.result = mrjLicSeUserCertificatesRowData.loadFrom(subElement);
		
		return object;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:UserCertificatesReaderResponse");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		// Unlike the scalar results of the other responses, a null result is left out entirely
		// rather than written as the text "null".
		if(this.result != null) {
			fillHelper.addChildNode(rootElement, "ns4:UserCertificatesReaderResult", null, this.result);
		}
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
		// The class loader of mrjLicSeUserCertificatesRowData is passed so readValue can resolve
		// that application class when unparcelling; the result comes back null if a null was
		// written.
		this.result = (mrjLicSeUserCertificatesRowData)in.readValue(mrjLicSeUserCertificatesRowData.class.getClassLoader());
	}
	public static final Parcelable.Creator<UserCertificatesReaderResponse> CREATOR = new Parcelable.Creator() {
		public final UserCertificatesReaderResponse createFromParcel(final Parcel in) {
			UserCertificatesReaderResponse newObject = new UserCertificatesReaderResponse();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final UserCertificatesReaderResponse[] newArray(final int size) {
			UserCertificatesReaderResponse[] newArray = new UserCertificatesReaderResponse[size];
			return newArray;
		}
	};
};
