/*
 * Carries the package release list returned by the release reader call. loadFrom finds the result
 * child in the response element and builds a PackageReleasesList from it with fromElement. fillXML
 * writes that list back as a child node under the ns4-prefixed tag, and the parcel methods move it
 * as one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackageReleasesReaderResponse extends WSObject implements Parcelable {

    public static final Creator<PackageReleasesReaderResponse> CREATOR = new Creator() {

        @Override
        public PackageReleasesReaderResponse[] newArray(int size) {

            return new PackageReleasesReaderResponse[size];

        }

        @Override
        public PackageReleasesReaderResponse createFromParcel(Parcel source) {

            PackageReleasesReaderResponse r = new PackageReleasesReaderResponse();
            r.readFromParcel( source );
            return r;

        }

    };

    private PackageReleasesList result;

    public PackageReleasesReaderResponse() {

    }

    public PackageReleasesList getResult() {
        return result;
    }

    public static PackageReleasesReaderResponse loadFrom( Element el ) throws Exception
    {

        // Returns null, not an empty response, when the element is missing.
        if( WSHelper.isNull( el ) )
            return null;

        PackageReleasesReaderResponse r = new PackageReleasesReaderResponse();

        // The lookup uses the plain tag name, while fillXML writes the tag with the ns4: prefix.
        r.result = PackageReleasesList.fromElement( WSHelper.getElement( el, "PackageReleasesReaderResult" ) );

        return r;

    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element el = helper.createElement( "ns4:PackageReleasesReaderResponse" );
        fillXML( helper, el );
        return el;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // The child is added only when a list is present, so an empty response element stands for
        // no result.
        if( result != null )
            helper.addChildNode( el, "ns4:PackageReleasesReaderResult", null, result );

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

        // Giving PackageReleasesList's loader lets readValue resolve that class when unparcelling.
        result = (PackageReleasesList) source.readValue( PackageReleasesList.class.getClassLoader() );

    }

}
