/*
 * Holds one package row: link strings, product and brand names and prefixes, last release date,
 * version parts and notes, license counts and a locked version. These fields are added to the
 * state kept by RowColumnsContainerBase. parse creates an instance and calls load, which reads the
 * base part first and then these 23 fields. fillXML, writeToParcel and readFromParcel also start
 * with the base-class call and then handle the same fields in the same order.
 * PackageReaderResponse parses, writes and parcels this class as its nested result.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import java.util.Date;

import org.w3c.dom.Element;

class PackageRowData extends RowColumnsContainerBase
{
	/**
	 * All fields are String, Integer or Date, so each can hold null, as readValue returns for a
	 * null entry.
	 */
	private String lnkBrands;
	private String lnkProducts;
	private Integer firstSubScription;
	private Integer wfnzIdSerial;
	private String wfnzProductName;
	private String wfnzBrandName;
	private String wfnzProductPrefix;
	private String wfnzBrandPrefix;
	private Date wfnzLastReleaseDate;
	/**
	 * The three version parts are read, written and parcelled as independent Integers; nothing
	 * here combines or compares them.
	 */
	private Integer wfnzLastReleaseVerMajor;
	private Integer wfnzLastReleaseVerMinor;
	private Integer wfnzLastReleaseVerBuild;
	private String wfnzLastReleaseUrlDownload;
	private String wfnzLastReleaseUrlNote;
	private String wfnzLastReleaseNote;
	/**
	 * The seven count fields are independent values; nothing here checks that the other six relate
	 * to wfnzLicensesAll.
	 */
	private Integer wfnzLicensesAll;
	private Integer wfnzLicensesActive;
	private Integer wfnzLicensesToActivate;
	private Integer wfnzLicensesFrozen;
	private Integer wfnzLicensesExpired;
	private Integer wfnzLicensesDemo;
	private Integer wfnzLicensesDemoExpired;
	private String lockedVersion;
	
	/**
	 * Returns null when WSHelper.isNull reports the element as null. Otherwise all reading is done
	 * by load, so the base part and these fields are filled by one call.
	 */
	public static PackageRowData parse(Element element) throws Exception
	{
		PackageRowData result = null;
		if (WSHelper.isNull(element) == false)
		{
			result = new PackageRowData();
			result.load(element);
		}
		return result;
	}
	
	@Override
	protected void load(Element element) throws Exception
	{
		// super.load reads from the same element and runs before any field below is set.
		super.load(element);
		
		this.lnkBrands = WSHelper.getString(element, "LnkBrands", false);
		this.lnkProducts = WSHelper.getString(element, "LnkProducts", false);
		// Tag names are case-sensitive and mixed in style (FirstSubScription, wfnzIDSerial,
		// LockedVersion). They must match exactly the names fillXML writes.
		this.firstSubScription = WSHelper.getInteger(element, "FirstSubScription", false);
		this.wfnzIdSerial = WSHelper.getInteger(element, "wfnzIDSerial", false);
		this.wfnzProductName = WSHelper.getString(element, "wfnzProductName", false);
		this.wfnzBrandName = WSHelper.getString(element, "wfnzBrandName", false);
		this.wfnzProductPrefix = WSHelper.getString(element, "wfnzProductPrefix", false);
		this.wfnzBrandPrefix = WSHelper.getString(element, "wfnzBrandPrefix", false);
		// The release date is the only field read with WSHelper.getDate.
		this.wfnzLastReleaseDate = WSHelper.getDate(element, "wfnzLastReleaseDate", false);
		this.wfnzLastReleaseVerMajor = WSHelper.getInteger(element, "wfnzLastReleaseVerMajor", false);
		this.wfnzLastReleaseVerMinor = WSHelper.getInteger(element, "wfnzLastReleaseVerMinor", false);
		this.wfnzLastReleaseVerBuild = WSHelper.getInteger(element, "wfnzLastReleaseVerBuild", false);
		this.wfnzLastReleaseUrlDownload = WSHelper.getString(element, "wfnzLastReleaseUrlDownload", false);
		this.wfnzLastReleaseUrlNote = WSHelper.getString(element, "wfnzLastReleaseUrlNote", false);
		this.wfnzLastReleaseNote = WSHelper.getString(element, "wfnzLastReleaseNote", false);
		this.wfnzLicensesAll = WSHelper.getInteger(element, "wfnzLicensesAll", false);
		this.wfnzLicensesActive = WSHelper.getInteger(element, "wfnzLicensesActive", false);
		this.wfnzLicensesToActivate = WSHelper.getInteger(element, "wfnzLicensesToActivate", false);
		this.wfnzLicensesFrozen = WSHelper.getInteger(element, "wfnzLicensesFrozen", false);
		this.wfnzLicensesExpired = WSHelper.getInteger(element, "wfnzLicensesExpired", false);
		this.wfnzLicensesDemo = WSHelper.getInteger(element, "wfnzLicensesDemo", false);
		this.wfnzLicensesDemoExpired = WSHelper.getInteger(element, "wfnzLicensesDemoExpired", false);
		this.lockedVersion = WSHelper.getString(element, "LockedVersion", false);
	}
	
	@Override
	public Element toXMLElement(WSHelper helper, Element parent)
	{
		// The parent argument is not read; the row is written under this element name and
		// returned.
		Element myElement = helper.createElement("ns4:mrjLicSePackageRowData");
		
		this.fillXML(helper, myElement);
		
		return myElement;
	}
	
	@Override
	public void fillXML(WSHelper helper, Element parent)
	{
		// The base children are added before these 23, in the same order that load reads them.
		super.fillXML(helper, parent);
		
		// A null String or Integer is written as the text null by String.valueOf, and an Integer
		// of 12 becomes 12.
		helper.addChild(parent, "ns4:LnkBrands", String.valueOf(this.lnkBrands), false);
		helper.addChild(parent, "ns4:LnkProducts", String.valueOf(this.lnkProducts), false);
		helper.addChild(parent, "ns4:FirstSubScription", String.valueOf(this.firstSubScription), false);
		helper.addChild(parent, "ns4:wfnzIDSerial", String.valueOf(this.wfnzIdSerial), false);
		helper.addChild(parent, "ns4:wfnzProductName", String.valueOf(this.wfnzProductName), false);
		helper.addChild(parent, "ns4:wfnzBrandName", String.valueOf(this.wfnzBrandName), false);
		helper.addChild(parent, "ns4:wfnzProductPrefix", String.valueOf(this.wfnzProductPrefix), false);
		helper.addChild(parent, "ns4:wfnzBrandPrefix", String.valueOf(this.wfnzBrandPrefix), false);
		// Only the date goes through helper.stringValueOf instead of String.valueOf.
		helper.addChild(parent, "ns4:wfnzLastReleaseDate", helper.stringValueOf(this.wfnzLastReleaseDate), false);
		helper.addChild(parent, "ns4:wfnzLastReleaseVerMajor", String.valueOf(this.wfnzLastReleaseVerMajor), false);
		helper.addChild(parent, "ns4:wfnzLastReleaseVerMinor", String.valueOf(this.wfnzLastReleaseVerMinor), false);
		helper.addChild(parent, "ns4:wfnzLastReleaseVerBuild", String.valueOf(this.wfnzLastReleaseVerBuild), false);
		helper.addChild(parent, "ns4:wfnzLastReleaseUrlDownload", String.valueOf(this.wfnzLastReleaseUrlDownload), false);
		helper.addChild(parent, "ns4:wfnzLastReleaseUrlNote", String.valueOf(this.wfnzLastReleaseUrlNote), false);
		helper.addChild(parent, "ns4:wfnzLastReleaseNote", String.valueOf(this.wfnzLastReleaseNote), false);
		helper.addChild(parent, "ns4:wfnzLicensesAll", String.valueOf(this.wfnzLicensesAll), false);
		helper.addChild(parent, "ns4:wfnzLicensesActive", String.valueOf(this.wfnzLicensesActive), false);
		helper.addChild(parent, "ns4:wfnzLicensesToActivate", String.valueOf(this.wfnzLicensesToActivate), false);
		helper.addChild(parent, "ns4:wfnzLicensesFrozen", String.valueOf(this.wfnzLicensesFrozen), false);
		helper.addChild(parent, "ns4:wfnzLicensesExpired", String.valueOf(this.wfnzLicensesExpired), false);
		helper.addChild(parent, "ns4:wfnzLicensesDemo", String.valueOf(this.wfnzLicensesDemo), false);
		helper.addChild(parent, "ns4:wfnzLicensesDemoExpired", String.valueOf(this.wfnzLicensesDemoExpired), false);
		helper.addChild(parent, "ns4:LockedVersion", String.valueOf(this.lockedVersion), false);
	}

	@Override
	public int describeContents()
	{
		// Zero means the parcel carries no file descriptors.
		return 0;
	}
	
	@Override
    public void writeToParcel(Parcel parcel, int flags)
    {
		// The base state is written first, so readFromParcel must also call super first; moving
		// either call shifts every later entry.
		super.writeToParcel(parcel, flags);
		
        parcel.writeValue(this.lnkBrands);
        parcel.writeValue(this.lnkProducts);
        parcel.writeValue(this.firstSubScription);
        parcel.writeValue(this.wfnzIdSerial);
        parcel.writeValue(this.wfnzProductName);
        parcel.writeValue(this.wfnzBrandName);
        parcel.writeValue(this.wfnzProductPrefix);
        parcel.writeValue(this.wfnzBrandPrefix);
        // The Date travels through writeValue's Serializable path.
        parcel.writeValue(this.wfnzLastReleaseDate);
        parcel.writeValue(this.wfnzLastReleaseVerMajor);
        parcel.writeValue(this.wfnzLastReleaseVerMinor);
        parcel.writeValue(this.wfnzLastReleaseVerBuild);
        parcel.writeValue(this.wfnzLastReleaseUrlDownload);
        parcel.writeValue(this.wfnzLastReleaseUrlNote);
        parcel.writeValue(this.wfnzLastReleaseNote);
        parcel.writeValue(this.wfnzLicensesAll);
        parcel.writeValue(this.wfnzLicensesActive);
        parcel.writeValue(this.wfnzLicensesToActivate);
        parcel.writeValue(this.wfnzLicensesFrozen);
        parcel.writeValue(this.wfnzLicensesExpired);
        parcel.writeValue(this.wfnzLicensesDemo);
        parcel.writeValue(this.wfnzLicensesDemoExpired);
        parcel.writeValue(this.lockedVersion);
    }
	
	/**
	 * Overrides the base-class method and is final, so the read order cannot change in a subclass.
	 * CREATOR depends on this method.
	 */
	@Override
	final void readFromParcel(Parcel parcel)
    {
		// Reads the base entries first, matching writeToParcel.
		super.readFromParcel(parcel);
		
		// The casts depend on the exact write order. Swapping two lines of different types throws
		// ClassCastException, while swapping two lines of the same type silently swaps the values.
		this.lnkBrands = (String)parcel.readValue(null);
		this.lnkProducts = (String)parcel.readValue(null);
		this.firstSubScription = (Integer)parcel.readValue(null);
		this.wfnzIdSerial = (Integer)parcel.readValue(null);
		this.wfnzProductName = (String)parcel.readValue(null);
		this.wfnzBrandName = (String)parcel.readValue(null);
		this.wfnzProductPrefix = (String)parcel.readValue(null);
		this.wfnzBrandPrefix = (String)parcel.readValue(null);
		this.wfnzLastReleaseDate = (Date)parcel.readValue(null);
		this.wfnzLastReleaseVerMajor = (Integer)parcel.readValue(null);
		this.wfnzLastReleaseVerMinor = (Integer)parcel.readValue(null);
		this.wfnzLastReleaseVerBuild = (Integer)parcel.readValue(null);
		this.wfnzLastReleaseUrlDownload = (String)parcel.readValue(null);
		this.wfnzLastReleaseUrlNote = (String)parcel.readValue(null);
		this.wfnzLastReleaseNote = (String)parcel.readValue(null);
		this.wfnzLicensesAll = (Integer)parcel.readValue(null);
		this.wfnzLicensesActive = (Integer)parcel.readValue(null);
		this.wfnzLicensesToActivate = (Integer)parcel.readValue(null);
		this.wfnzLicensesFrozen = (Integer)parcel.readValue(null);
		this.wfnzLicensesExpired = (Integer)parcel.readValue(null);
		this.wfnzLicensesDemo = (Integer)parcel.readValue(null);
		this.wfnzLicensesDemoExpired = (Integer)parcel.readValue(null);
		this.lockedVersion = (String)parcel.readValue(null);
    }
	
	/**
	 * Builds an instance with the no-argument constructor and then calls readFromParcel. This is
	 * the CREATOR that readValue finds when PackageReaderResponse passes this class's loader.
	 */
	public static final Parcelable.Creator<PackageRowData> CREATOR = new Parcelable.Creator<PackageRowData>()
	{
		public PackageRowData createFromParcel(Parcel in)
	    {
			PackageRowData value = new PackageRowData();
			value.readFromParcel(in);
	        return value;
	    }
	
		public PackageRowData[] newArray(int size)
	    {
	        // newArray only allocates the array, and every slot starts as null.
	        return new PackageRowData[size];
	    }
	};
}
