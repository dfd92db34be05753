/*
 * Holds the integer result of the UserCertificatesWriter call. loadFrom reads
 * UserCertificatesWriterResult from the response element, and getResult exposes it. toXMLElement
 * with fillXML writes the value back as ns4:UserCertificatesWriterResponse, and the Parcelable
 * methods carry the single value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesWriterResponse extends WSObject implements Parcelable
{
    public final Integer getResult()
    {
        return result;
    }

    /**
     * Boxed, so it is null until loadFrom or readFromParcel sets it.
     */
    private Integer result;

    public static final Creator<UserCertificatesWriterResponse> CREATOR = new Creator<UserCertificatesWriterResponse>()
    {
        @Override
        public final UserCertificatesWriterResponse createFromParcel(Parcel parcel)
        {
            UserCertificatesWriterResponse obj = new UserCertificatesWriterResponse();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final UserCertificatesWriterResponse[] newArray(int i)
        {
            return new UserCertificatesWriterResponse[i];
        }
    };

    /**
     * Returns null when WSHelper.isNull reports no element; callers must check for that before
     * calling getResult.
     */
    public static UserCertificatesWriterResponse loadFrom(Element srcEl) throws Exception
    {
        if (WSHelper.isNull(srcEl))
            {return null;}

        final UserCertificatesWriterResponse ret = new UserCertificatesWriterResponse();

        ret.result = WSHelper.getInteger(srcEl, "UserCertificatesWriterResult", false);

        return ret;
    }

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:UserCertificatesWriterResponse");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        // The number is written in decimal text, so 5 becomes
        // <ns4:UserCertificatesWriterResult>5</ns4:UserCertificatesWriterResult>; a null result
        // becomes the text "null".
        soapWebService.addChild(srcEl, "ns4:UserCertificatesWriterResult", String.valueOf(result), false);
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(result);
    }

    /**
     * readValue(null) is enough here because Integer is a platform type written by writeValue.
     */
    final void readFromParcel(Parcel dest)
    {
        result = (Integer) dest.readValue(null);
    }
}
