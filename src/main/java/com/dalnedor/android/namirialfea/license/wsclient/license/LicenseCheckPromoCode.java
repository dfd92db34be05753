/*
 * Holds the four string inputs of a promo-code check request and turns them into either a SOAP
 * element or a Parcel. Callers fill the fields through the setters. toXMLElement then creates the
 * ns4:LicenseCheckPromoCode element, and fillXML appends one child per field in a fixed order.
 * writeToParcel and readFromParcel carry the same four values across Android component boundaries,
 * and CREATOR rebuilds an instance from a Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCheckPromoCode extends WSObject implements Parcelable
{
    public final void setAuthCode(String authCode)
    {
        this.authCode = authCode;
    }

    private String authCode;

    public final void setPromoCode(String promoCode)
    {
        this.promoCode = promoCode;
    }

    private String promoCode;

    public final void setBrandPrefix(String brandPrefix)
    {
        this.brandPrefix = brandPrefix;
    }

    private String brandPrefix;

    public final void setProductPrefix(String productPrefix)
    {
        this.productPrefix = productPrefix;
    }

    private String productPrefix;

    /**
     * Android looks up this static field to recreate the request; it builds an empty instance and
     * lets readFromParcel fill it.
     */
    public static final Creator<LicenseCheckPromoCode> CREATOR = new Creator<LicenseCheckPromoCode>()
    {
        @Override
        public final LicenseCheckPromoCode createFromParcel(Parcel parcel)
        {
            LicenseCheckPromoCode obj = new LicenseCheckPromoCode();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final LicenseCheckPromoCode[] newArray(int i)
        {
            return new LicenseCheckPromoCode[i];
        }
    };

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:LicenseCheckPromoCode");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        // String.valueOf turns an unset field into the text "null", so each setter should be
        // called before the request is serialized.
        soapWebService.addChild(srcEl, "ns4:AuthCode", String.valueOf(authCode), false);
        soapWebService.addChild(srcEl, "ns4:PromoCode", String.valueOf(promoCode), false);
        soapWebService.addChild(srcEl, "ns4:BrandPrefix", String.valueOf(brandPrefix), false);
        soapWebService.addChild(srcEl, "ns4:ProductPrefix", String.valueOf(productPrefix), false);
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(authCode);
        dest.writeValue(promoCode);
        dest.writeValue(brandPrefix);
        dest.writeValue(productPrefix);
    }

    /**
     * Reads the values in the exact order writeToParcel wrote them; changing one method without
     * the other shifts every later field. readValue(null) uses the default class loader, which is
     * enough for String values.
     */
    final void readFromParcel(Parcel dest)
    {
        authCode = (String) dest.readValue(null);
        promoCode = (String) dest.readValue(null);
        brandPrefix = (String) dest.readValue(null);
        productPrefix = (String) dest.readValue(null);
    }
}
