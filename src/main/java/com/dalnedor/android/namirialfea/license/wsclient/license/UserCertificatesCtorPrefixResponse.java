/*
 * Wraps the user-certificates row returned by the prefix constructor call. loadFrom picks the
 * result child from the response element and parses it with
 * mrjLicSeUserCertificatesRowData.loadFrom. fillXML writes the row back under the ns4-prefixed
 * result tag, and the parcel methods pass it as a single value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesCtorPrefixResponse extends WSObject implements Parcelable {

    /**
     * Android uses this to rebuild the object from a parcel; newArray only allocates the array.
     */
    public static final Creator<UserCertificatesCtorPrefixResponse> CREATOR = new Creator() {

        @Override
        public UserCertificatesCtorPrefixResponse[] newArray(int size) {

            return new UserCertificatesCtorPrefixResponse[size];

        }

        @Override
        public UserCertificatesCtorPrefixResponse createFromParcel(Parcel source) {

            UserCertificatesCtorPrefixResponse r = new UserCertificatesCtorPrefixResponse();
            r.readFromParcel( source );
            return r;

        }

    };

    private mrjLicSeUserCertificatesRowData result;

    public UserCertificatesCtorPrefixResponse() {

    }

    public mrjLicSeUserCertificatesRowData getResult() {
        return result;
    }

    public static UserCertificatesCtorPrefixResponse loadFrom( Element el ) throws Exception
    {

        // A missing element produces null, so callers must check for null before calling
        // getResult.
        if( WSHelper.isNull( el ) )
            return null;

        UserCertificatesCtorPrefixResponse r = new UserCertificatesCtorPrefixResponse();

        r.result = mrjLicSeUserCertificatesRowData.loadFrom( WSHelper.getElement( el, "UserCertificatesCtorPrefixResult" ) );

        return r;

    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element el = helper.createElement( "ns4:UserCertificatesCtorPrefixResponse" );
        fillXML( helper, el );
        return el;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // A null result is skipped, which leaves the response element without children.
        if( result != null )
            helper.addChildNode( el, "ns4:UserCertificatesCtorPrefixResult", null, result );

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

        // The row class's loader is passed so readValue can resolve that class; the read pairs
        // with the single writeValue above.
        result = (mrjLicSeUserCertificatesRowData) source.readValue( mrjLicSeUserCertificatesRowData.class.getClassLoader() );

    }

}
