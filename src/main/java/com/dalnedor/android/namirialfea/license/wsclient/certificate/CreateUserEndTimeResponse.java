/*
 * Carries the single string result of a createUserEndTime reply. fromElement parses it from a DOM
 * element, toXMLElement rebuilds an element through fillXML, and the Parcel methods copy it;
 * result is the only state they share.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserEndTimeResponse
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty object through readFromParcel, which reads the one value
     * that writeToParcel wrote.
     */
    public static final Parcelable.Creator<CreateUserEndTimeResponse> CREATOR = new Parcelable.Creator<CreateUserEndTimeResponse>() {
        public CreateUserEndTimeResponse createFromParcel(Parcel p) {
            CreateUserEndTimeResponse data = new CreateUserEndTimeResponse();
            data.readFromParcel(p);
            return data;
        }

        public CreateUserEndTimeResponse[] newArray(int size) {
            return new CreateUserEndTimeResponse[size];
        }
    };

    private String result;

    public String getResult() {
        return this.result;
    }

    /**
     * Returns null when WSHelper.isNull reports no root. Otherwise result comes from the "return"
     * child through WSHelper.getString, whose exceptions reach the caller.
     */
    public static CreateUserEndTimeResponse fromElement(Element root) throws Exception {
        if (WSHelper.isNull(root))
            return null;

        CreateUserEndTimeResponse res =
                new CreateUserEndTimeResponse();

        res.result = WSHelper.getString(root, "return", false);

        return res;
    }

    /**
     * The root argument is not read; the new element is filled by fillXML and then returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:createUserEndTimeResponse");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * A null result becomes the text "null" through String.valueOf.
     */
    public void fillXML(WSHelper helper,
                        Element root) {
        helper.addChild(root,
                "return",
                String.valueOf(result),
                false);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out,
                              int flags) {
        out.writeValue(result);
    }

    void readFromParcel(Parcel p) {
        this.result = (String) p.readValue(null);
    }
}
