/*
 * Builds the createUserEndTime request. Callers fill eleven values through setters, then
 * toXMLElement creates the ns4:createUserEndTime element and fillXML appends one child per field.
 * The same fields travel in a Parcel, written by writeToParcel and read back by readFromParcel in
 * one fixed order. expiry is the only Integer among them. There are no getters, so the values
 * leave the object only as XML or parcel data.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserEndTimeRequest
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty request through readFromParcel, which relies on the field
     * order used by writeToParcel.
     */
    public static final Parcelable.Creator<CreateUserEndTimeRequest> CREATOR = new Parcelable.Creator<CreateUserEndTimeRequest>() {
        public CreateUserEndTimeRequest createFromParcel(Parcel p) {
            CreateUserEndTimeRequest data = new CreateUserEndTimeRequest();
            data.readFromParcel(p);
            return data;
        }

        public CreateUserEndTimeRequest[] newArray(int size) {
            return new CreateUserEndTimeRequest[size];
        }
    };

    private String nome;
    private String cognome;
    private String cf;
    private String pseudAzienda;
    private String ragioneSociale;
    private String partitaIva;
    private String sku;
    private String token;
    /**
     * Boxed, so it can stay unset. An unset value reaches the XML as the text "null" instead of a
     * number.
     */
    private Integer expiry;
    private String packageName;
    private String device;

    public void setNome(String s) {
        this.nome = s;
    }

    public void setCognome(String s) {
        this.cognome = s;
    }

    public void setCf(String s) {
        this.cf = s;
    }

    public void setPseudAzienda(String s) {
        this.pseudAzienda = s;
    }

    public void setRagioneSociale(String s) {
        this.ragioneSociale = s;
    }

    public void setPartitaIva(String s) {
        this.partitaIva = s;
    }

    public void setSku(String s) {
        this.sku = s;
    }

    public void setToken(String s) {
        this.token = s;
    }

    public void setExpiry(Integer i) {
        this.expiry = i;
    }

    public void setPackageName(String s) {
        this.packageName = s;
    }

    public void setDevice(String s) {
        this.device = s;
    }

    /**
     * The root argument is not read; the element comes from helper.createElement and is filled
     * before it is returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:createUserEndTime");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * Children are added in field order. String.valueOf turns each unset field into the text
     * "null", so every child is added even when its setter was never called.
     */
    public void fillXML(WSHelper helper,
                        Element root) {
        helper.addChild(root,
                "nome",
                String.valueOf(nome),
                false);

        helper.addChild(root,
                "cognome",
                String.valueOf(cognome),
                false);

        // cf is sent under the upper-case name CF.
        helper.addChild(root,
                "CF",
                String.valueOf(cf),
                false);

        helper.addChild(root,
                "pseudAzienda",
                String.valueOf(pseudAzienda),
                false);

        helper.addChild(root,
                "ragioneSociale",
                String.valueOf(ragioneSociale),
                false);

        helper.addChild(root,
                "partitaIva",
                String.valueOf(partitaIva),
                false);

        helper.addChild(root,
                "sku",
                String.valueOf(sku),
                false);

        helper.addChild(root,
                "token",
                String.valueOf(token),
                false);

        // expiry is sent under the name anniScadenza, so a value of 2 becomes the text "2".
        helper.addChild(root,
                "anniScadenza",
                String.valueOf(expiry),
                false);

        helper.addChild(root,
                "packageName",
                String.valueOf(packageName),
                false);

        // device is sent under the name dispositivo.
        helper.addChild(root,
                "dispositivo",
                String.valueOf(device),
                false);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each field goes through writeValue in the same order that readFromParcel reads it back.
     * Adding or moving a field means changing both methods together.
     */
    public void writeToParcel(Parcel out,
                              int flags) {
        out.writeValue(nome);
        out.writeValue(cognome);
        out.writeValue(cf);
        out.writeValue(pseudAzienda);
        out.writeValue(ragioneSociale);
        out.writeValue(partitaIva);
        out.writeValue(sku);
        out.writeValue(token);
        out.writeValue(expiry);
        out.writeValue(packageName);
        out.writeValue(device);
    }

    void readFromParcel(Parcel p) {
        this.nome = (String) p.readValue(null);
        this.cognome = (String) p.readValue(null);
        this.cf = (String) p.readValue(null);
        this.pseudAzienda = (String) p.readValue(null);
        this.ragioneSociale = (String) p.readValue(null);
        this.partitaIva = (String) p.readValue(null);
        this.sku = (String) p.readValue(null);
        this.token = (String) p.readValue(null);
        // The ninth value in the parcel must be the Integer written for expiry. If the order
        // shifts and a non-null value of the other type lands here, or at a String slot, the cast
        // throws ClassCastException.
        this.expiry = (Integer) p.readValue(null);
        this.packageName = (String) p.readValue(null);
        this.device = (String) p.readValue(null);
    }
}
