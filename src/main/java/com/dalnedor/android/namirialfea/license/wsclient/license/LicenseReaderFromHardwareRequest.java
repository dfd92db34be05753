/*
 * Builds the request for reading a license by hardware. Callers set the auth code, package row
 * value and machine id through the setters, then toXMLElement produces the request element with
 * one child per field. The same three strings can also be sent through an Android Parcel, where
 * they are written and read in a fixed order. Nothing is read from XML here; the class only writes
 * requests.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseReaderFromHardwareRequest extends WSObject implements Parcelable {

    public static final Creator<LicenseReaderFromHardwareRequest> CREATOR = new Creator() {

        @Override
        public LicenseReaderFromHardwareRequest[] newArray(int size) {

            return new LicenseReaderFromHardwareRequest[size];

        }

        @Override
        public LicenseReaderFromHardwareRequest createFromParcel(Parcel source) {

            LicenseReaderFromHardwareRequest r = new LicenseReaderFromHardwareRequest();
            r.readFromParcel( source );
            return r;

        }

    };

    private String authCode;
    private String packageRowGC;
    private String machineId;

    public LicenseReaderFromHardwareRequest() {

    }

    public void setAuthCode( String authCode ){
        this.authCode = authCode;
    }
    public void setPackageRowGC( String packageRowGC ){
        this.packageRowGC = packageRowGC;
    }
    public void setMachineId( String machineId ){
        this.machineId = machineId;
    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        // The helper creates the operation element, and fillXML then appends the fields to it.
        Element result = helper.createElement( "ns4:LicenseReaderFromHardware" );
        fillXML( helper, result );
        return result;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // Every child is written even when its setter was never called; in that case
        // String.valueOf gives the text "null".
        helper.addChild( el,"ns4:AuthCode", String.valueOf(authCode), false );
        helper.addChild( el,"ns4:PackageRowGC", String.valueOf(packageRowGC), false );
        helper.addChild( el,"ns4:MachineID", String.valueOf(machineId), false );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeValue( authCode );
        dest.writeValue( packageRowGC );
        dest.writeValue( machineId );

    }

    void readFromParcel( Parcel source ){

        // Same order as writeToParcel: authCode, packageRowGC, machineId.
        authCode = (String) source.readValue( null );
        packageRowGC = (String) source.readValue( null );
        machineId = (String) source.readValue( null );

    }

}
