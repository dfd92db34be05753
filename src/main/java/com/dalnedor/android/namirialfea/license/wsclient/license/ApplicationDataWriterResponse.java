/*
 * Wraps the integer result of the application-data write call. loadFrom reads it from a response
 * XML element, toXMLElement and fillXML write it back under the same tag with an ns4: prefix, and
 * the Parcelable members carry it between Android components. Each path moves just the one
 * nullable Integer field.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class ApplicationDataWriterResponse extends WSObject implements Parcelable {

    /**
     * Rebuilds an instance by creating an empty object and letting readFromParcel fill it.
     */
    public static final Creator<ApplicationDataWriterResponse> CREATOR = new Creator() {

        @Override
        public ApplicationDataWriterResponse[] newArray(int size) {

            return new ApplicationDataWriterResponse[size];

        }

        @Override
        public ApplicationDataWriterResponse createFromParcel(Parcel source) {

            ApplicationDataWriterResponse r = new ApplicationDataWriterResponse();
            r.readFromParcel( source );
            return r;

        }

    };

    private Integer result;

    public ApplicationDataWriterResponse() {

    }

    public Integer getResult(){
        return result;
    }

    public static ApplicationDataWriterResponse loadFrom( Element el ) throws Exception
    {

        // A missing response element yields null rather than an object with an unset result.
        if( WSHelper.isNull( el ) )
            return null;

        ApplicationDataWriterResponse r = new ApplicationDataWriterResponse();

        r.result = WSHelper.getInteger( el, "ApplicationDataWriterResult", false );

        return r;

    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element el = helper.createElement( "ns4:ApplicationDataWriterResponse" );
        fillXML( helper, el );
        return el;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // String.valueOf on a null result writes the text "null" as the element content.
        helper.addChild( el, "ns4:ApplicationDataWriterResult", String.valueOf(result), false );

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

        // Must read the single value writeToParcel wrote; a null loader is enough for a boxed
        // Integer.
        result = (Integer) source.readValue( null );

    }

}
