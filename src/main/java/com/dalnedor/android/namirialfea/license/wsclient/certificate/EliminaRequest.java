/*
 * Wraps one string for the elimina call. toXMLElement builds an ns4:elimina element with a single
 * child named arg0, and the Parcel methods copy that one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class EliminaRequest
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty request through readFromParcel, matching the single value
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<EliminaRequest> CREATOR = new Parcelable.Creator<EliminaRequest>() {
        public EliminaRequest createFromParcel(Parcel p) {
            EliminaRequest data = new EliminaRequest();
            data.readFromParcel(p);
            return data;
        }

        public EliminaRequest[] newArray(int size) {
            return new EliminaRequest[size];
        }
    };

    private String argument;

    public void setArgument(String s) {
        this.argument = s;
    }

    /**
     * The root argument is not read; the element comes from helper.createElement and is filled
     * before it is returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:elimina");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * argument is sent under the name arg0. If it was never set, String.valueOf writes the text
     * "null".
     */
    public void fillXML(WSHelper helper,
                        Element root) {
        helper.addChild(root,
                "arg0",
                String.valueOf(argument),
                false);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out,
                              int flags) {
        out.writeValue(argument);
    }

    void readFromParcel(Parcel p) {
        this.argument = (String) p.readValue(null);
    }
}
