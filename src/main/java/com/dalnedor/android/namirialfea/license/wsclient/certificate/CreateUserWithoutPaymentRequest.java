/*
 * Builds the createUserWithoutPayment request from seven string values. It has the same person and
 * company fields as createUser, plus token, but no sku. toXMLElement creates the
 * ns4:createUserWithoutPayment element and fillXML appends one child per field. The parcel methods
 * copy the same seven fields in one fixed order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserWithoutPaymentRequest
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty request through readFromParcel, so that method must
     * follow the write order.
     */
    public static final Parcelable.Creator<CreateUserWithoutPaymentRequest> CREATOR = new Parcelable.Creator<CreateUserWithoutPaymentRequest>() {
        public CreateUserWithoutPaymentRequest createFromParcel(Parcel p) {
            CreateUserWithoutPaymentRequest data = new CreateUserWithoutPaymentRequest();
            data.readFromParcel(p);
            return data;
        }

        public CreateUserWithoutPaymentRequest[] newArray(int size) {
            return new CreateUserWithoutPaymentRequest[size];
        }
    };

    private String nome;
    private String cognome;
    private String cf;
    private String pseudAzienda;
    private String ragioneSociale;
    private String partitaIva;
    private String token;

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

    public void setToken(String s) {
        this.token = s;
    }

    /**
     * The root argument is not read; the element comes from helper.createElement and is filled
     * before being returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:createUserWithoutPayment");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * Children follow field order, with cf sent as CF. Any field left unset is sent as the text
     * "null", because String.valueOf converts a null reference that way.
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
                "token",
                String.valueOf(token),
                false);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeToParcel and readFromParcel share one order of seven values. Because all of them are
     * Strings, a mismatch would swap values instead of failing.
     */
    public void writeToParcel(Parcel out,
                              int flags) {
        out.writeValue(nome);
        out.writeValue(cognome);
        out.writeValue(cf);
        out.writeValue(pseudAzienda);
        out.writeValue(ragioneSociale);
        out.writeValue(partitaIva);
        out.writeValue(token);
    }

    /**
     * Each readValue call consumes the next value in the parcel, so the sequence of assignments
     * defines which field gets which value.
     */
    void readFromParcel(Parcel p) {
        this.nome = (String) p.readValue(null);
        this.cognome = (String) p.readValue(null);
        this.cf = (String) p.readValue(null);
        this.pseudAzienda = (String) p.readValue(null);
        this.ragioneSociale = (String) p.readValue(null);
        this.partitaIva = (String) p.readValue(null);
        this.token = (String) p.readValue(null);
    }
}
