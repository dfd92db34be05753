/*
 * Carries the single string result of a createUserByApple reply and moves it between three forms.
 * fromElement parses it from a DOM element, toXMLElement rebuilds an element through fillXML, and
 * writeToParcel with the CREATOR carries it through a Parcel; result is the only state they share.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserByAppleResponse
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel starts from an empty object and lets readFromParcel fill result, so the
     * read must match what writeToParcel wrote.
     */
    public static final Parcelable.Creator<CreateUserByAppleResponse> CREATOR = new Parcelable.Creator<CreateUserByAppleResponse>() {
        public CreateUserByAppleResponse createFromParcel(Parcel p) {
            CreateUserByAppleResponse data = new CreateUserByAppleResponse();
            data.readFromParcel(p);
            return data;
        }

        public CreateUserByAppleResponse[] newArray(int size) {
            return new CreateUserByAppleResponse[size];
        }
    };

    private String result;

    public String getResult() {
        return this.result;
    }

    /**
     * Returns null when WSHelper.isNull reports no root. Otherwise result is taken from the
     * "return" child through WSHelper.getString, and any exception thrown there reaches the
     * caller.
     */
    public static CreateUserByAppleResponse fromElement(Element root) throws Exception {
        if (WSHelper.isNull(root))
            return null;

        CreateUserByAppleResponse res =
                new CreateUserByAppleResponse();

        res.result = WSHelper.getString(root, "return", false);

        return res;
    }

    /**
     * The root argument is not read; the element comes from helper.createElement and is filled by
     * fillXML before it is returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:createUserByAppleResponse");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * A null result is written as the four-letter text "null", because String.valueOf turns a null
     * reference into that string.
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
