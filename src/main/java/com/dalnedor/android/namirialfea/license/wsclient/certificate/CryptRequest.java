/*
 * Wraps one string for the crypt call. toXMLElement builds an ns4:crypt element whose single
 * child, named stringa, holds text, and the Parcel methods copy that one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CryptRequest
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty request through readFromParcel.
     */
    public static final Parcelable.Creator<CryptRequest> CREATOR = new Parcelable.Creator<CryptRequest>() {
        public CryptRequest createFromParcel(Parcel p) {
            CryptRequest data = new CryptRequest();
            data.readFromParcel(p);
            return data;
        }

        public CryptRequest[] newArray(int size) {
            return new CryptRequest[size];
        }
    };

    private String text;

    public void setText(String s) {
        this.text = s;
    }

    /**
     * The root argument is not read; the element is filled by fillXML and returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:crypt");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * text is sent under the name stringa. An unset text is sent as the literal "null", because
     * String.valueOf converts a null reference that way.
     */
    public void fillXML(WSHelper helper,
                        Element root) {
        helper.addChild(root,
                "stringa",
                String.valueOf(text),
                false);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out,
                              int flags) {
        out.writeValue(text);
    }

    /**
     * Reads back the single value written by writeToParcel.
     */
    void readFromParcel(Parcel p) {
        this.text = (String) p.readValue(null);
    }
}
