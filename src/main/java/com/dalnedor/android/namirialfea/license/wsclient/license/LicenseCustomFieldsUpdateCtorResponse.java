/*
 * Carries the LicenseCustomFieldsUpdate object returned by the custom-fields constructor call.
 * loadFrom picks the result child out of the response element and hands it to
 * LicenseCustomFieldsUpdate.parse. fillXML nests the object back as a child node, and the parcel
 * methods pass it as a single value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCustomFieldsUpdateCtorResponse extends WSObject implements Parcelable {

    public static final Creator<LicenseCustomFieldsUpdateCtorResponse> CREATOR = new Creator() {

        @Override
        public LicenseCustomFieldsUpdateCtorResponse[] newArray(int size) {

            return new LicenseCustomFieldsUpdateCtorResponse[size];

        }

        @Override
        public LicenseCustomFieldsUpdateCtorResponse createFromParcel(Parcel source) {

            LicenseCustomFieldsUpdateCtorResponse r = new LicenseCustomFieldsUpdateCtorResponse();
            r.readFromParcel( source );
            return r;

        }

    };

    private LicenseCustomFieldsUpdate result;

    public LicenseCustomFieldsUpdateCtorResponse() {

    }

    public LicenseCustomFieldsUpdate getResult() {
        return result;
    }

    public static LicenseCustomFieldsUpdateCtorResponse loadFrom( Element el ) throws Exception
    {

        if( WSHelper.isNull( el ) )
            return null;

        LicenseCustomFieldsUpdateCtorResponse r = new LicenseCustomFieldsUpdateCtorResponse();

        // The child element is looked up by its tag name without the ns4: prefix, and parsing is
        // left to LicenseCustomFieldsUpdate.
        r.result = LicenseCustomFieldsUpdate.parse( WSHelper.getElement( el, "LicenseCustomFieldsUpdateCtorResult" ) );

        return r;

    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element el = helper.createElement( "ns4:LicenseCustomFieldsUpdateCtorResponse" );
        fillXML( helper, el );
        return el;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // With no result, the response element is written with no children at all.
        if( result != null )
            helper.addChildNode( el, "ns4:LicenseCustomFieldsUpdateCtorResult", null, result );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeValue( result );

    }

    void readFromParcel( Parcel source ){

        // Passing this class's loader lets readValue resolve the nested object's class when
        // unparcelling. The read must match the single writeValue above.
        result = (LicenseCustomFieldsUpdate) source.readValue( LicenseCustomFieldsUpdate.class.getClassLoader() );

    }

}
