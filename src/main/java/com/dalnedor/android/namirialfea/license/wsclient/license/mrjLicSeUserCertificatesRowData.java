/*
 * Holds one user certificate row (key, brand and product prefixes, info text and certificate) on
 * top of the columns handled by RowColumnsContainerBase. loadFrom and load fill it from a SOAP
 * element, and toXMLElement and fillXML write it back as ns4 child elements. writeToParcel and
 * readFromParcel copy it through a Parcel. Each of these three paths runs the base class's step
 * before handling the five strings, so subclass fields follow base state.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import org.w3c.dom.Element;

public class mrjLicSeUserCertificatesRowData extends com.dalnedor.android.namirialfea.license.wsclient.license.RowColumnsContainerBase
{
    private String key;
    private String brandPrefix;
    private String productPrefix;
    private String info;
    private String certificate;


    public String getKey()
    {
        return key;
    }
    
    public void setKey(String value)
    {
        key = value;
    }

    public String getBrandPrefix()
    {
        return brandPrefix;
    }

    public void setBrandPrefix(String prf)
    {
        brandPrefix = prf;
    }

    public String getProductPrefix()
    {
        return productPrefix;
    }

    public void setProductPrefix(String prf)
    {
        productPrefix = prf;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String value)
    {
        info = value;
    }

    public String getCertificate()
    {
        return certificate;
    }

    public void setCertificate(String crt)
    {
        certificate = crt;
    }
    
    
    public static mrjLicSeUserCertificatesRowData loadFrom(Element xElem) throws Exception
    {
        // Returns null for a null element instead of an empty row; otherwise load fills a fresh
        // instance.
        if (WSHelper.isNull(xElem))
            return null;
        mrjLicSeUserCertificatesRowData res = new mrjLicSeUserCertificatesRowData();
        res.load(xElem);
        return res;
    }


    @Override
    protected void load(Element xElem) throws Exception
    {
        // Base columns load first, so an exception there stops the method before any of the five
        // fields is read.
        super.load(xElem);

        setKey(WSHelper.getString(xElem, "Key", false));
        setBrandPrefix(WSHelper.getString(xElem, "BrandPrefix", false));
        setProductPrefix(WSHelper.getString(xElem, "ProductPrefix", false));
        setInfo(WSHelper.getString(xElem, "Info", false));
        setCertificate(WSHelper.getString(xElem, "Certificate", false));
    }

    @Override
    public Element toXMLElement(WSHelper helper, Element parent)
    {
        // Wraps the row in its own ns4:mrjLicSeUserCertificatesRowData element; fillXML adds the
        // base columns and then the five fields to it.
        Element xElem = helper.createElement("ns4:mrjLicSeUserCertificatesRowData");
        fillXML(helper, xElem);
        return xElem;
    }
    
    @Override
    public void fillXML(WSHelper helper, Element parent)
    {
        super.fillXML(helper, parent);
        
        // Every field is written even when null, because String.valueOf turns a null key into the
        // string "null" instead of skipping the element.
        helper.addChild(parent, "ns4:Key", String.valueOf(key), false);
        helper.addChild(parent, "ns4:BrandPrefix", String.valueOf(brandPrefix), false);
        helper.addChild(parent, "ns4:ProductPrefix", String.valueOf(productPrefix), false);
        helper.addChild(parent, "ns4:Info", String.valueOf(info), false);
        helper.addChild(parent, "ns4:Certificate", String.valueOf(certificate), false);
    }


    public static final Parcelable.Creator<mrjLicSeUserCertificatesRowData> CREATOR = new Parcelable.Creator<mrjLicSeUserCertificatesRowData>()
    {
        @Override
        public mrjLicSeUserCertificatesRowData createFromParcel(Parcel in)
        {
            mrjLicSeUserCertificatesRowData res = new mrjLicSeUserCertificatesRowData();
            res.readFromParcel(in);
            return res;
        }
        
        @Override
        public mrjLicSeUserCertificatesRowData[] newArray(int size)
        {
            return new mrjLicSeUserCertificatesRowData[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel pcl, int flags)
    {
        // Base state goes first, and the five strings follow in key, brandPrefix, productPrefix,
        // info, certificate order. readFromParcel reads them in exactly this order; swapping any
        // two would put values in the wrong fields.
        super.writeToParcel(pcl, flags);
        pcl.writeValue(key);
        pcl.writeValue(brandPrefix);
        pcl.writeValue(productPrefix);
        pcl.writeValue(info);
        pcl.writeValue(certificate);
    }
    
    @Override
    final void readFromParcel(Parcel pcl)
    {
        super.readFromParcel(pcl);
        // Runs after super.readFromParcel has consumed the base state, so the parcel is positioned
        // at the first string; null loaders suffice for Strings.
        key = (String)pcl.readValue(null);
        brandPrefix = (String)pcl.readValue(null);
        productPrefix = (String)pcl.readValue(null);
        info = (String)pcl.readValue(null);
        certificate = (String)pcl.readValue(null);
    }
}
