/*
 * Holds the single text value returned by the createUserWithPackage SOAP operation and converts it
 * between XML and an Android Parcel. fromElement reads the value from a reply element, and
 * toXMLElement with fillXML writes it back out. CREATOR with readFromParcel rebuilds an instance
 * from the data that writeToParcel wrote.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserWithPackageResponse extends WSObject implements Parcelable
{
    /**
     * Rebuilds each instance through the no-argument constructor followed by readFromParcel, so
     * that read has to mirror the single writeValue in writeToParcel.
     */
    public static final Parcelable.Creator<CreateUserWithPackageResponse> CREATOR=new Parcelable.Creator<CreateUserWithPackageResponse>()
    {
        @Override
        public final CreateUserWithPackageResponse[] newArray(int size)
        {
            return new CreateUserWithPackageResponse[size];
        }

        @Override
        public final CreateUserWithPackageResponse createFromParcel(Parcel in)
        {
            CreateUserWithPackageResponse response=new CreateUserWithPackageResponse();
            response.readFromParcel(in);
            return response;
        }
    };

    private String result;

    public CreateUserWithPackageResponse() { }

    public final String getResult() { return result; }

    /**
     * Returns null rather than an object when WSHelper.isNull accepts the element; otherwise only
     * the child named return is read into the new instance.
     */
    public final static CreateUserWithPackageResponse fromElement(Element e) throws Exception
    {
        if(WSHelper.isNull(e))
            return null;

        CreateUserWithPackageResponse result=new CreateUserWithPackageResponse();

        result.result=WSHelper.getString(e,"return",false);

        return result;
    }
    @Override
    public final Element toXMLElement(WSHelper doc,Element parent)
    {
        // The element is created in doc but not appended to parent here, so the caller decides
        // where it is placed.
        Element result=doc.createElement("ns4:createUserWithPackageResponse");

        fillXML(doc,result);

        return result;
    }
    @Override
    public final void fillXML(WSHelper doc,Element parent)
    {
        doc.addChild(parent,"return",String.valueOf(result),false);
    }

    @Override
    public final void writeToParcel(Parcel out,int flags)
    {
        // Exactly one value is written; readFromParcel must read one value back in the same
        // position, or later fields in a shared Parcel would be misread.
        out.writeValue(result);
    }

    final void readFromParcel(Parcel in)
    {
        result=(String)in.readValue(null);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }
}
