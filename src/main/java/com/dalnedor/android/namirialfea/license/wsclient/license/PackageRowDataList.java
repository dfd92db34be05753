/*
 * Holds a list of PackageRowData entries parsed from repeated mrjLicSePackageRowData children, and
 * writes them back inline inside an ns4:ArrayOfMrjLicSePackageRowData element. Unlike the
 * single-value classes, it parcels the list with writeTypedList. It reads the list back into the
 * existing vector with readTypedList and PackageRowData.CREATOR.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PackageRowDataList extends WSObject implements Parcelable {
	/**
	 * Initialized empty so that readFromParcel and fromElement can add to it without a null check.
	 */
	private Vector<PackageRowData> packageRows = new Vector<>();

	public static PackageRowDataList fromElement(Element element) throws Exception {
		if (WSHelper.isNull(element)) {
			return null;
		} else {
			PackageRowDataList list = new PackageRowDataList();
			NodeList children = WSHelper.getChildren(element, "mrjLicSePackageRowData");
			// With no matching children the list stays empty. Each child found is parsed and
			// appended in document order.
			if (children != null) {
				for (int i = 0; i < children.getLength(); ++i) {
					Element child = (Element) children.item(i);
					list.packageRows.addElement(PackageRowData.parse(child));
				}
			}

			return list;
		}
	}

	public Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:ArrayOfMrjLicSePackageRowData");
		this.fillXML(helper, element);
		return element;
	}

	public void fillXML(WSHelper helper, Element element) {
		if (this.packageRows != null) {
			helper.addChildArrayInline(element, "ns4:mrjLicSePackageRowData", (String) null, this.packageRows);
		}

	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeTypedList(this.packageRows);
	}

	final void readFromParcel(Parcel parcel) {
		// readTypedList fills the vector set up by the field initializer, using
		// PackageRowData.CREATOR for each entry.
		parcel.readTypedList(this.packageRows, PackageRowData.CREATOR);
	}

	public static final Parcelable.Creator<PackageRowDataList> CREATOR = new Creator<PackageRowDataList>() {
		public final PackageRowDataList createFromParcel(Parcel parcel) {
			PackageRowDataList list = new PackageRowDataList();
			list.readFromParcel(parcel);
			return list;
		}

		public final PackageRowDataList[] newArray(int size) {
			return new PackageRowDataList[size];
		}
	};
}
