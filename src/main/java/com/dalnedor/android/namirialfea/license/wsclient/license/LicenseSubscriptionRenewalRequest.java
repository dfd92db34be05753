/*
 * Builds the subscription renewal request from an auth code, license code, order id, start date
 * and end date that callers set one by one. toXMLElement creates the operation element, and
 * fillXML appends the five fields in that order, with the helper's stringValueOf turning the dates
 * into text. The same fields cross an Android Parcel in the same order. Nothing here parses XML.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Date;

import org.w3c.dom.Element;

final class LicenseSubscriptionRenewalRequest extends WSObject implements Parcelable {

    public static final Creator<LicenseSubscriptionRenewalRequest> CREATOR = new Creator() {

        @Override
        public LicenseSubscriptionRenewalRequest[] newArray(int size) {

            return new LicenseSubscriptionRenewalRequest[size];

        }

        @Override
        public LicenseSubscriptionRenewalRequest createFromParcel(Parcel source) {

            LicenseSubscriptionRenewalRequest r = new LicenseSubscriptionRenewalRequest();
            r.readFromParcel( source );
            return r;

        }

    };

    private String authCode;
    private String licenseCode;
    private String orderId;
    private Date dateStart;
    private Date dateEnd;

    public LicenseSubscriptionRenewalRequest() {

    }

    public void setAuthCode( String authCode ){
        this.authCode = authCode;
    }
    public void setLicenseCode( String licenseCode ){
        this.licenseCode = licenseCode;
    }
    public void setOrderId( String orderId ){
        this.orderId = orderId;
    }
    /**
     * The reference is kept as passed, not copied, so later changes to that Date object show up in
     * the request.
     */
    public void setDateStart( Date dateStart ){
        this.dateStart = dateStart;
    }
    public void setDateEnd( Date dateEnd ){
        this.dateEnd = dateEnd;
    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element result = helper.createElement( "ns4:LicenseSubscriptionRenewal" );
        fillXML( helper, result );
        return result;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // The three string fields go through String.valueOf, so an unset one is sent as the text
        // "null"; the dates use the helper's own formatting instead.
        helper.addChild( el,"ns4:AuthCode", String.valueOf(authCode), false );
        helper.addChild( el,"ns4:LicenseCode", String.valueOf(licenseCode), false );
        helper.addChild( el,"ns4:OrderID", String.valueOf(orderId), false );
        helper.addChild( el,"ns4:DateStart", helper.stringValueOf(dateStart), false );
        helper.addChild( el,"ns4:DateEnd", helper.stringValueOf(dateEnd), false );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeValue( authCode );
        dest.writeValue( licenseCode );
        dest.writeValue( orderId );
        // Dates are written with writeValue like the strings, so readFromParcel can cast them
        // straight back to Date.
        dest.writeValue( dateStart );
        dest.writeValue( dateEnd );

    }

    void readFromParcel( Parcel source ){

        // Reads must follow the write order exactly: authCode, licenseCode, orderId, dateStart,
        // dateEnd.
        authCode = (String) source.readValue( null );
        licenseCode = (String) source.readValue( null );
        orderId = (String) source.readValue( null );
        dateStart = (Date) source.readValue( null );
        dateEnd = (Date) source.readValue( null );

    }

}
