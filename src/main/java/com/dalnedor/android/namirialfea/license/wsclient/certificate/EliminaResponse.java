/*
 * Represents an elimina reply that carries no data. fromElement only checks that an element is
 * present, fillXML adds no children, and the Parcel methods write and read nothing.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

class EliminaResponse
        extends WSObject
        implements Parcelable {


    /**
     * Returns null when WSHelper.isNull reports no root; otherwise it returns an empty instance
     * without reading any child of root.
     */
    public static EliminaResponse fromElement(Element root) throws Exception {
        if (WSHelper.isNull(root))
            return null;

        EliminaResponse res =
                new EliminaResponse();

        return res;
    }

    /**
     * The produced ns4:eliminaResponse element stays empty, because fillXML adds nothing.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:eliminaResponse");

        fillXML(helper,
                res);

        return res;
    }

    public void fillXML(WSHelper helper,
                        Element root) {

    }

    /**
     * createFromParcel reads nothing from the parcel, matching writeToParcel, which writes
     * nothing.
     */
    public static final Parcelable.Creator<EliminaResponse> CREATOR = new Parcelable.Creator<EliminaResponse>() {
        @Override
        public EliminaResponse createFromParcel(Parcel p) {
            EliminaResponse data = new EliminaResponse();
            return data;
        }

        @Override
        public EliminaResponse[] newArray(int size) {
            return new EliminaResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out,
                              int flags) {

    }
}
