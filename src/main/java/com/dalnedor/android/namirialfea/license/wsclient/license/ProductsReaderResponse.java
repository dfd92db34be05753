/*
 * Wraps a products-reader reply. fromElement moves to the ProductsReaderResult child and lets
 * ProductRowDataList.fromElement parse it, while toXMLElement and fillXML rebuild the same
 * structure with ns4 names. The list travels through a Parcel as one value: writeToParcel writes
 * it, and readFromParcel, which CREATOR calls on a new instance, reads it back.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class ProductsReaderResponse extends WSObject implements Parcelable {
	private ProductRowDataList productsResult;

	public final ProductRowDataList getProductsResult() {
		return this.productsResult;
	}

	/**
	 * Yields null when WSHelper.isNull flags the element. Otherwise the reply element is swapped
	 * for its ProductsReaderResult child before parsing.
	 */
	public static ProductsReaderResponse fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			ProductsReaderResponse response = new ProductsReaderResponse();
			element = WSHelper.getElement(element, "ProductsReaderResult");
			response.productsResult = ProductRowDataList.fromElement(element);
			return response;
		}
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:ProductsReaderResponse");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// No list means no ProductsReaderResult child in the output.
		if (this.productsResult != null) {
			helper.addChildNode(element, "ns4:ProductsReaderResult", (String) null, this.productsResult);
		}

	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.productsResult);
	}

	final void readFromParcel(Parcel parcel) {
		// The list class's loader lets readValue find and rebuild the parcelable written by
		// writeValue.
		this.productsResult = (ProductRowDataList) parcel.readValue(ProductRowDataList.class.getClassLoader());
	}

	public static final Parcelable.Creator<ProductsReaderResponse> CREATOR = new Creator<ProductsReaderResponse>() {
		public final ProductsReaderResponse createFromParcel(Parcel parcel) {
			ProductsReaderResponse response = new ProductsReaderResponse();
			response.readFromParcel(parcel);
			return response;
		}

		public final ProductsReaderResponse[] newArray(int size) {
			return new ProductsReaderResponse[size];
		}
	};
}
