/*
 * Builds the generateCertificateWithPayment request from ten string values set by the caller.
 * toXMLElement creates the ns4:generateCertificateWithPayment element and fillXML appends one
 * child per field. writeToParcel and readFromParcel copy the same ten fields in one fixed order.
 * There are no getters, so the values leave the object only as XML or parcel data.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class GenerateCertificateWithPaymentRequest
        extends WSObject
        implements Parcelable {

    /**
     * createFromParcel fills a new empty request through readFromParcel, which must mirror the
     * write order.
     */
    public static final Parcelable.Creator<GenerateCertificateWithPaymentRequest> CREATOR = new Parcelable.Creator<GenerateCertificateWithPaymentRequest>() {
        public GenerateCertificateWithPaymentRequest createFromParcel(Parcel p) {
            GenerateCertificateWithPaymentRequest data = new GenerateCertificateWithPaymentRequest();
            data.readFromParcel(p);
            return data;
        }

        public GenerateCertificateWithPaymentRequest[] newArray(int size) {
            return new GenerateCertificateWithPaymentRequest[size];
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

    /**
     * The setters are declared with token before sku, but fillXML and the parcel methods both put
     * sku first; only those two orders have to agree.
     */
    public void setToken(String s) {
        this.token = s;
    }

    public void setSku(String s) {
        this.sku = s;
    }

    public void setPackageName(String s) {
        this.packageName = s;
    }

    /**
     * Stores into device; the setter is named after the XML child dispositivo, not after the
     * field.
     */
    public void setDispositivo(String s) {
        this.device = s;
    }

    /**
     * The root argument is not read; the element is created, filled by fillXML and returned.
     */
    @Override
    public Element toXMLElement(WSHelper helper,
                                Element root) {
        Element res =
                helper.createElement("ns4:generateCertificateWithPayment");

        fillXML(helper,
                res);

        return res;
    }

    /**
     * Children are added in field order, with cf sent as CF and device sent as dispositivo. Unset
     * fields are sent as the text "null".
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

        helper.addChild(root,
                "packageName",
                String.valueOf(packageName),
                false);

        helper.addChild(root,
                "dispositivo",
                String.valueOf(device),
                false);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The ten writeValue calls must line up with the ten reads in readFromParcel. Because every
     * value is a String, a mismatch would put data in the wrong field without any error.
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
        out.writeValue(packageName);
        out.writeValue(device);
    }

    /**
     * A null class loader is enough, since every stored value is a String.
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
        this.packageName = (String) p.readValue(null);
        this.device = (String) p.readValue(null);
    }
}
