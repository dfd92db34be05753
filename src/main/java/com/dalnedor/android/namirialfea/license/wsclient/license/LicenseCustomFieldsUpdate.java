/*
 * Holds six custom fields (three dates and three texts), each paired with a Boolean flag, and
 * moves them between a DOM element read by parse, an XML element built by toXMLElement through
 * fillXML, and an Android Parcel written by writeToParcel and rebuilt through CREATOR and
 * readFromParcel. The class has no setters, so its values come only from parse or from a parcel.
 * Every method walks the fields in the same order, flag then value, Date01 to Date03 and then
 * Text01 to Text03.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Date;

import org.w3c.dom.Element;

class LicenseCustomFieldsUpdate extends WSObject implements Parcelable
{
	/**
	 * Every field is a boxed type or String, so each can hold null, which is what readValue
	 * returns for a null entry in a parcel.
	 */
	private Boolean customDate01Update;
	private Date customDate01;
	private Boolean customDate02Update;
	private Date customDate02;
	private Boolean customDate03Update;
	private Date customDate03;
	private Boolean customText01Update;
	private String customText01;
	private Boolean customText02Update;
	private String customText02;
	private Boolean customText03Update;
	private String customText03;
	
	/**
	 * Returns null rather than an empty object when WSHelper.isNull reports the element as null.
	 * Otherwise it reads all twelve children by their XML tag names, and any exception thrown by
	 * WSHelper reaches the caller.
	 */
	public static LicenseCustomFieldsUpdate parse(Element element) throws Exception
	{
		LicenseCustomFieldsUpdate result = null;
		if (WSHelper.isNull(element) == false)
		{
			result = new LicenseCustomFieldsUpdate();
			
			result.customDate01Update = WSHelper.getBoolean(element, "CustomDate01Update", false);
			result.customDate01 = WSHelper.getDate(element, "CustomDate01", false);
			result.customDate02Update = WSHelper.getBoolean(element, "CustomDate02Update", false);
			result.customDate02 = WSHelper.getDate(element, "CustomDate02", false);
			result.customDate03Update = WSHelper.getBoolean(element, "CustomDate03Update", false);
			result.customDate03 = WSHelper.getDate(element, "CustomDate03", false);
			result.customText01Update = WSHelper.getBoolean(element, "CustomText01Update", false);
			result.customText01 = WSHelper.getString(element, "CustomText01", false);
			result.customText02Update = WSHelper.getBoolean(element, "CustomText02Update", false);
			result.customText02 = WSHelper.getString(element, "CustomText02", false);
			result.customText03Update = WSHelper.getBoolean(element, "CustomText03Update", false);
			result.customText03 = WSHelper.getString(element, "CustomText03", false);
		}
		return result;
	}
	
	@Override
	public Element toXMLElement(WSHelper helper, Element parent)
	{
		// The parent argument is not read here. A new element with the name below is created,
		// filled by fillXML and returned.
		Element myElement = helper.createElement("ns4:mrjLicSeLicenseCustomFieldsUpdate");
		
		this.fillXML(helper, myElement);
		
		return myElement;
	}
	
	@Override
	public void fillXML(WSHelper helper, Element parent) {
		// Each flag is unboxed with booleanValue(), so all six flags must be non-null before this
		// runs. Boolean.TRUE is written as the text true and FALSE as false. Dates go through
		// helper.stringValueOf. A null text field is written as the word null, because
		// String.valueOf turns a null reference into that text.
		helper.addChild(parent, "ns4:CustomDate01Update", this.customDate01Update.booleanValue() ? "true" : "false", false);
		helper.addChild(parent, "ns4:CustomDate01", helper.stringValueOf(this.customDate01), false);
		helper.addChild(parent, "ns4:CustomDate02Update", this.customDate02Update.booleanValue() ? "true" : "false", false);
		helper.addChild(parent, "ns4:CustomDate02", helper.stringValueOf(this.customDate02), false);
		helper.addChild(parent, "ns4:CustomDate03Update", this.customDate03Update.booleanValue() ? "true" : "false", false);
		helper.addChild(parent, "ns4:CustomDate03", helper.stringValueOf(this.customDate03), false);
		helper.addChild(parent, "ns4:CustomText01Update", this.customText01Update.booleanValue() ? "true" : "false", false);
		helper.addChild(parent, "ns4:CustomText01", String.valueOf(this.customText01), false);
		helper.addChild(parent, "ns4:CustomText02Update", this.customText02Update.booleanValue() ? "true" : "false", false);
		helper.addChild(parent, "ns4:CustomText02", String.valueOf(this.customText02), false);
		helper.addChild(parent, "ns4:CustomText03Update", this.customText03Update.booleanValue() ? "true" : "false", false);
		helper.addChild(parent, "ns4:CustomText03", String.valueOf(this.customText03), false);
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
        // writeValue tags each entry with its type, so readFromParcel must read the same twelve
        // entries in exactly this order. A Date is not one of the types Parcel handles directly,
        // so it goes through the Serializable path, and a null field becomes a null entry.
        parcel.writeValue(this.customDate01Update);
        parcel.writeValue(this.customDate01);
        parcel.writeValue(this.customDate02Update);
        parcel.writeValue(this.customDate02);
        parcel.writeValue(this.customDate03Update);
        parcel.writeValue(this.customDate03);
        parcel.writeValue(this.customText01Update);
        parcel.writeValue(this.customText01);
        parcel.writeValue(this.customText02Update);
        parcel.writeValue(this.customText02);
        parcel.writeValue(this.customText03Update);
        parcel.writeValue(this.customText03);
    }
	
	/**
	 * Called by CREATOR on a freshly built instance. The casts depend on matching the write order:
	 * reordering either side causes a ClassCastException, or silent swaps between fields of the
	 * same type. A null class loader is enough because only Boolean, Date and String are read.
	 */
	final void readFromParcel(Parcel parcel)
    {
		this.customDate01Update = (Boolean)parcel.readValue(null);
		this.customDate01 = (Date)parcel.readValue(null);
		this.customDate02Update = (Boolean)parcel.readValue(null);
		this.customDate02 = (Date)parcel.readValue(null);
		this.customDate03Update = (Boolean)parcel.readValue(null);
		this.customDate03 = (Date)parcel.readValue(null);
		this.customText01Update = (Boolean)parcel.readValue(null);
		this.customText01 = (String)parcel.readValue(null);
		this.customText02Update = (Boolean)parcel.readValue(null);
		this.customText02 = (String)parcel.readValue(null);
		this.customText03Update = (Boolean)parcel.readValue(null);
		this.customText03 = (String)parcel.readValue(null);
    }
	
	/**
	 * Android looks up this static CREATOR field to rebuild the object. createFromParcel starts
	 * from the no-argument constructor and fills every field through readFromParcel.
	 */
	public static final Creator<LicenseCustomFieldsUpdate> CREATOR = new Creator<LicenseCustomFieldsUpdate>()
	{
		public LicenseCustomFieldsUpdate createFromParcel(Parcel in)
	    {
			LicenseCustomFieldsUpdate value = new LicenseCustomFieldsUpdate();
			value.readFromParcel(in);
	        return value;
	    }
	
		// newArray only allocates the array, and every slot starts as null.
		public LicenseCustomFieldsUpdate[] newArray(int size)
	    {
	        return new LicenseCustomFieldsUpdate[size];
	    }
	};
}
