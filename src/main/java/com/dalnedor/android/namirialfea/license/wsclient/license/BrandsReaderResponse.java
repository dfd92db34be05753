/*
 * Holds the result of a brands-reader web-service reply and moves it between XML, via WSHelper,
 * and Android Parcels. fromElement steps into the BrandsReaderResult child and hands it to
 * BrandRowDataList.fromElement. toXMLElement and fillXML write the same list back under ns4 names.
 * writeToParcel and the CREATOR's readFromParcel must stay in step, each handling the single
 * brandsResult value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class BrandsReaderResponse extends WSObject implements Parcelable {
	private BrandRowDataList brandsResult;

	public final BrandRowDataList getBrandsResult() {
		return this.brandsResult;
	}

	/**
	 * Returns null when WSHelper.isNull reports the element as null. Otherwise the reply element
	 * is replaced by its BrandsReaderResult child before parsing.
	 */
	public static BrandsReaderResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			BrandsReaderResponse response = new BrandsReaderResponse();
			element = WSHelper.getElement(element, "BrandsReaderResult");
			response.brandsResult = BrandRowDataList.fromElement(element);
			return response;
		}
	}

	/**
	 * The passed element is ignored: a new ns4:BrandsReaderResponse element is created, filled and
	 * returned.
	 */
	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:BrandsReaderResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// With no list, the BrandsReaderResult child is left out rather than written empty.
		if (this.brandsResult != null) {
			helper.addChildNode(element, "ns4:BrandsReaderResult", (String) null, this.brandsResult);
		}

	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.brandsResult);
	}

	final void readFromParcel(Parcel parcel) {
		// readValue needs BrandRowDataList's class loader to rebuild the parcelable object stored
		// by writeValue.
		this.brandsResult = (BrandRowDataList) parcel.readValue(BrandRowDataList.class.getClassLoader());
	}

	public static final Parcelable.Creator<BrandsReaderResponse> CREATOR = new Creator<BrandsReaderResponse>() {
		public final BrandsReaderResponse createFromParcel(Parcel parcel) {
			BrandsReaderResponse response = new BrandsReaderResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final BrandsReaderResponse[] newArray(int size) {
			return new BrandsReaderResponse[size];
		}
	};
}
