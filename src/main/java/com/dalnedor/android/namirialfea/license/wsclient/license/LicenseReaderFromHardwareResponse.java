/*
 * Holds the single license row returned when a license is read by hardware. loadFrom finds the
 * result child in the response element and lets mrjLicSeLicenseRowData.loadFrom parse it. fillXML
 * nests the row back under the result tag when present, and the parcel methods pass the row as one
 * value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseReaderFromHardwareResponse extends WSObject implements Parcelable {

    public static final Creator<LicenseReaderFromHardwareResponse> CREATOR = new Creator()
    {
        @Override
        public LicenseReaderFromHardwareResponse[] newArray( int size ) {

            return new LicenseReaderFromHardwareResponse[ size ];

        }

        @Override
        public LicenseReaderFromHardwareResponse createFromParcel( Parcel source ) {

            LicenseReaderFromHardwareResponse r = new LicenseReaderFromHardwareResponse();
            r.readFromParcel( source );
            return r;

        }

    };

    private mrjLicSeLicenseRowData result;

    public LicenseReaderFromHardwareResponse() {

    }

    public mrjLicSeLicenseRowData getResult(){
        return result;
    }

    public static LicenseReaderFromHardwareResponse loadFrom( Element el ) throws Exception
    {

        // A missing response element gives null, not an empty response.
        if( WSHelper.isNull( el ) )
            return null;

        LicenseReaderFromHardwareResponse r = new LicenseReaderFromHardwareResponse();

        // The result tag is matched without the ns4: prefix that fillXML uses when writing.
        r.result = mrjLicSeLicenseRowData.loadFrom( WSHelper.getElement( el, "LicenseReaderFromHardwareResult" ) );

        return r;

    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element result = helper.createElement( "ns4:LicenseReaderFromHardwareResponse" );
        fillXML( helper, result );
        return result;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // An unset row leaves the response element empty instead of adding a child.
        if( null != result )
            helper.addChildNode( el, "ns4:LicenseReaderFromHardwareResult", null, result );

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

        // The row class's loader is given so readValue can resolve that class when unparcelling.
        result = (mrjLicSeLicenseRowData) source.readValue( mrjLicSeLicenseRowData.class.getClassLoader() );

    }

}
