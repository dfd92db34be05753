/*
 * Holds the single string returned by the LicenseSerializer call. loadFrom reads the
 * LicenseSerializerResult child into result, which getResult exposes. toXMLElement and fillXML
 * write it back as an ns4:LicenseSerializerResponse element, and the Parcelable methods carry the
 * one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseSerializerResponse extends WSObject implements Parcelable
{
    public final String getResult()
    {
        return result;
    }

    private String result;

    public static final Creator<LicenseSerializerResponse> CREATOR = new Creator<LicenseSerializerResponse>()
    {
        @Override
        public final LicenseSerializerResponse createFromParcel(Parcel parcel)
        {
            LicenseSerializerResponse obj = new LicenseSerializerResponse();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final LicenseSerializerResponse[] newArray(int i)
        {
            return new LicenseSerializerResponse[i];
        }
    };

    /**
     * Returns null when WSHelper.isNull reports no element, so callers must check for null before
     * calling getResult.
     */
    public static LicenseSerializerResponse loadFrom(Element srcEl) throws Exception
    {
        if (WSHelper.isNull(srcEl))
            {return null;}

        final LicenseSerializerResponse ret = new LicenseSerializerResponse();

        ret.result = WSHelper.getString(srcEl, "LicenseSerializerResult", false);

        return ret;
    }

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:LicenseSerializerResponse");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        // A result that was never loaded is written as the text "null" by String.valueOf.
        soapWebService.addChild(srcEl, "ns4:LicenseSerializerResult", String.valueOf(result), false);
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(result);
    }

    final void readFromParcel(Parcel dest)
    {
        result = (String) dest.readValue(null);
    }
}
