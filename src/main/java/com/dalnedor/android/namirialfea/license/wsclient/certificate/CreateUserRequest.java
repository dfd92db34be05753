/*
 * Builds the createUser request from eight string values set by the caller. toXMLElement creates
 * the ns4:createUser element, and fillXML adds one child per value. writeToParcel and
 * readFromParcel copy the same eight fields in one shared order, and the CREATOR uses that order
 * to rebuild the request.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserRequest
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel depends on readFromParcel reading fields in exactly the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator<CreateUserRequest> CREATOR = new Parcelable.Creator<CreateUserRequest>() {
        public CreateUserRequest createFromParcel(Parcel p) {
            CreateUserRequest data = new CreateUserRequest();
            data.readFromParcel(p);
            return data;
        }

        public CreateUserRequest[] newArray(int size) {
            return new CreateUserRequest[size];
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

    /**
     * The root argument is not read; the element is created, filled by fillXML and returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:createUser");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * Children are added in field order, with cf sent as CF. Any field whose setter was never
     * called is sent as the text "null" rather than left out.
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
                "sku",
                String.valueOf(sku),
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
     * The write order here must match readFromParcel one for one. Swapping two lines would
     * silently swap those two values, because every field is a String.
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
    }

    /**
     * Passing a null class loader is enough here, because only Strings are stored and the platform
     * reads those without one.
     */
    void readFromParcel(Parcel p) {
        this.nome = (String) p.readValue(null);
        this.cognome = (String) p.readValue(null);
        this.cf = (String) p.readValue(null);
        this.pseudAzienda = (String) p.readValue(null);
        this.ragioneSociale = (String) p.readValue(null);
        this.partitaIva = (String) p.readValue(null);
        this.sku = (String) p.readValue(null);
        this.token = (String) p.readValue(null);
    }
}
