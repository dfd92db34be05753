/*
 * Wraps the integer result of the subscription renewal call. loadFrom reads it from the response
 * element, fillXML writes it back under the ns4-prefixed result tag, and the parcel methods carry
 * it as a single nullable Integer.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseSubscriptionRenewalResponse extends WSObject implements Parcelable {

    public static final Creator<LicenseSubscriptionRenewalResponse> CREATOR = new Creator() {

        @Override
        public LicenseSubscriptionRenewalResponse[] newArray(int size) {

            return new LicenseSubscriptionRenewalResponse[size];

        }

        @Override
        public LicenseSubscriptionRenewalResponse createFromParcel(Parcel source) {

            // Android calls this to rebuild an instance; readFromParcel fills the empty object.
            LicenseSubscriptionRenewalResponse r = new LicenseSubscriptionRenewalResponse();
            r.readFromParcel( source );
            return r;

        }

    };

    private Integer result;

    public LicenseSubscriptionRenewalResponse() {

    }

    public Integer getResult(){
        return result;
    }

    public static LicenseSubscriptionRenewalResponse loadFrom( Element el ) throws Exception
    {

        // No response element means no response object, so the caller gets null.
        if( WSHelper.isNull( el ) )
            return null;

        LicenseSubscriptionRenewalResponse r = new LicenseSubscriptionRenewalResponse();

        r.result = WSHelper.getInteger( el, "LicenseSubscriptionRenewalResult", false );

        return r;

    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element result = helper.createElement( "ns4:LicenseSubscriptionRenewalResponse" );
        fillXML( helper, result );
        return result;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // String.valueOf writes an unset result as the text "null".
        helper.addChild( el, "ns4:LicenseSubscriptionRenewalResult", String.valueOf(result), false );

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

        // Reads back the one value writeToParcel stored; a boxed Integer needs no class loader.
        result = (Integer) source.readValue( null );

    }

}
