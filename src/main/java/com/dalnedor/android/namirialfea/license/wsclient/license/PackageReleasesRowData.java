package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * One row of eleven columns layered on top of the columns loaded by RowColumnsContainerBase. It is
 * read from an XML element, written back as an mrjLicSePackageReleasesRowData element, and moved
 * through an Android Parcel. Each of load, fillXML, writeToParcel and readFromParcel first calls
 * the base class and only then handles its own fields. Because of this, the base columns always
 * come before the eleven package-release columns in both the XML output and the parcel. The three
 * version parts are Integers, so any of them may be null.
 */
final class PackageReleasesRowData extends RowColumnsContainerBase
{
    private String lnkPackages;
    private Date refDate;
    private Integer verMajor;
    private Integer verMinor;
    private Integer verBuild;
    private String urlDownload;
    private String urlNote;
    private String note;
    private String packageRelease;
    private String brandPrefix;
    private String productPrefix;

    /**
     * Returns null when WSHelper.isNull is true for the element. Otherwise it creates an empty row
     * and lets load fill both the base columns and this class's columns from the same element.
     */
    public static PackageReleasesRowData parseElement(Element i_Element) throws Exception
    {
        if (WSHelper.isNull(i_Element))
        {
            return null;
        }
        PackageReleasesRowData l_Obj = new PackageReleasesRowData();
        l_Obj.load(i_Element);
        return l_Obj;
    }

    @Override
    protected final void load(Element i_RootElement) throws Exception
    {
        // The base columns must be loaded first, because this class only adds its own columns on
        // top of them.
        super.load(i_RootElement);
        this.lnkPackages = WSHelper.getString(i_RootElement, "LnkPackages", false);
        // RefDate goes through WSHelper.getDate and the three Ver fields through getInteger, so
        // these fields hold typed values instead of raw text.
        this.refDate = WSHelper.getDate(i_RootElement, "RefDate", false);
        this.verMajor = WSHelper.getInteger(i_RootElement, "VerMajor", false);
        this.verMinor = WSHelper.getInteger(i_RootElement, "VerMinor", false);
        this.verBuild = WSHelper.getInteger(i_RootElement, "VerBuild", false);
        this.urlDownload = WSHelper.getString(i_RootElement, "UrlDownload", false);
        this.urlNote = WSHelper.getString(i_RootElement, "UrlNote", false);
        this.note = WSHelper.getString(i_RootElement, "Note", false);
        // The packageRelease, brandPrefix and productPrefix fields map to the tags
        // wfnzGetPackageRelease, wfnzBrandPrefix and wfnzProductPrefix. Renaming a field does not
        // change the tag it reads.
        this.packageRelease = WSHelper.getString(i_RootElement, "wfnzGetPackageRelease", false);
        this.brandPrefix = WSHelper.getString(i_RootElement, "wfnzBrandPrefix", false);
        this.productPrefix = WSHelper.getString(i_RootElement, "wfnzProductPrefix", false);
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:mrjLicSePackageReleasesRowData");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // The base class writes its children first, so the output keeps the same column order as
        // load.
        super.fillXML(i_Helper, i_xRoot);
        i_Helper.addChild(i_xRoot, "ns4:LnkPackages", String.valueOf(this.lnkPackages), false);
        // RefDate is the one field turned into text through i_Helper.stringValueOf instead of
        // String.valueOf, so its text form is decided by WSHelper.
        i_Helper.addChild(i_xRoot, "ns4:RefDate", i_Helper.stringValueOf(this.refDate), false);
        i_Helper.addChild(i_xRoot, "ns4:VerMajor", String.valueOf(this.verMajor), false);
        i_Helper.addChild(i_xRoot, "ns4:VerMinor", String.valueOf(this.verMinor), false);
        i_Helper.addChild(i_xRoot, "ns4:VerBuild", String.valueOf(this.verBuild), false);
        i_Helper.addChild(i_xRoot, "ns4:UrlDownload", String.valueOf(this.urlDownload), false);
        i_Helper.addChild(i_xRoot, "ns4:UrlNote", String.valueOf(this.urlNote), false);
        i_Helper.addChild(i_xRoot, "ns4:Note", String.valueOf(this.note), false);
        // These three tags must keep the same wfnz names that load reads, or a parsed row written
        // back out would not parse again into the same values.
        i_Helper.addChild(i_xRoot, "ns4:wfnzGetPackageRelease", String.valueOf(this.packageRelease), false);
        i_Helper.addChild(i_xRoot, "ns4:wfnzBrandPrefix", String.valueOf(this.brandPrefix), false);
        i_Helper.addChild(i_xRoot, "ns4:wfnzProductPrefix", String.valueOf(this.productPrefix), false);
    }

    @Override
    public final int describeContents()
    {
        // Zero declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // The base state comes first, followed by eleven values in declaration order.
        // readFromParcel must consume them in exactly this sequence: base, lnkPackages, refDate,
        // the three versions, the two URLs, note, then the three wfnz-backed strings.
        super.writeToParcel(i_Dest, i_Flags);
        i_Dest.writeValue(this.lnkPackages);
        i_Dest.writeValue(this.refDate);
        i_Dest.writeValue(this.verMajor);
        i_Dest.writeValue(this.verMinor);
        i_Dest.writeValue(this.verBuild);
        i_Dest.writeValue(this.urlDownload);
        i_Dest.writeValue(this.urlNote);
        i_Dest.writeValue(this.note);
        i_Dest.writeValue(this.packageRelease);
        i_Dest.writeValue(this.brandPrefix);
        i_Dest.writeValue(this.productPrefix);
    }

    @Override
    final void readFromParcel(Parcel i_Source)
    {
        // The base class must read first to mirror writeToParcel. Otherwise every field after it
        // would pick up a neighbour's value.
        super.readFromParcel(i_Source);
        this.lnkPackages = (String)i_Source.readValue(null);
        // The default loader is enough for Date as well as for String and Integer, since all of
        // them are platform classes.
        this.refDate = (Date)i_Source.readValue(null);
        this.verMajor = (Integer)i_Source.readValue(null);
        this.verMinor = (Integer)i_Source.readValue(null);
        this.verBuild = (Integer)i_Source.readValue(null);
        this.urlDownload = (String)i_Source.readValue(null);
        this.urlNote = (String)i_Source.readValue(null);
        this.note = (String)i_Source.readValue(null);
        this.packageRelease = (String)i_Source.readValue(null);
        this.brandPrefix = (String)i_Source.readValue(null);
        this.productPrefix = (String)i_Source.readValue(null);
    }

    public static final Parcelable.Creator<PackageReleasesRowData> CREATOR = new Parcelable.Creator<PackageReleasesRowData>()
    {
        public final PackageReleasesRowData createFromParcel(Parcel in)
        {
            // The creator starts from an empty row and restores the base and own columns through
            // readFromParcel.
            PackageReleasesRowData l_Obj = new PackageReleasesRowData();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final PackageReleasesRowData[] newArray(int size)
        {
            return new PackageReleasesRowData[size];
        }
    };
}
