/*
 * Gathers nine string values for the createUserByApple SOAP operation and turns them into XML or
 * moves them across Android Parcels. Callers fill the fields with the setters. toXMLElement then
 * creates an ns4:createUserByApple element, and fillXML appends one child per field in a fixed
 * order. writeToParcel and readFromParcel carry the same nine values in the same order, and
 * CREATOR rebuilds an instance by running readFromParcel on a fresh object. The field set, XML
 * order and parcel order therefore change together.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

/**
 * createFromParcel calls the implicit no-argument constructor, so declaring any other constructor
 * would also require an explicit no-argument one.
 */
final class CreateUserByAppleRequest extends WSObject implements android.os.Parcelable{
	private String nome;
	private String cognome;
	/**
	 * Written under the XML name CF, not fiscalCode.
	 */
	private String fiscalCode;
	private String pseudAzienda;
	private String ragioneSociale;
	private String partitaIva;
	private String sku;
	private String token;
	private String packageName;


	
	public final void setNome(String v) {
		this.nome = v;
	}	
	
	public final void setCognome(String v) {
		this.cognome = v;
	}	
	
	public final void setFiscalCode(String v) {
		this.fiscalCode = v;
	}	
	
	public final void setPseudAzienda(String v) {
		this.pseudAzienda = v;
	}	
	
	public final void setRagioneSociale(String v) {
		this.ragioneSociale = v;
	}	
	
	public final void setPartitaIva(String v) {
		this.partitaIva = v;
	}	
	
	public final void setSku(String v) {
		this.sku = v;
	}	
	
	public final void setToken(String v) {
		this.token = v;
	}	
	
	public final void setPackageName(String v) {
		this.packageName = v;
	}	
	
	
	
	/**
	 * The parent argument is not used; the new element is returned for the caller to place.
	 */
	@Override
	public final Element toXMLElement(WSHelper hlp, Element parent)
	{
		
		Element el = hlp.createElement("ns4:createUserByApple");
		fillXML(hlp, el);
		return el;
	}
	
	@Override
	public final void fillXML(WSHelper hlp, Element el)
	{
		// Fields are read only now, so setters must run first. String.valueOf turns an unset or
		// null field into the text null, so addChild always gets a non-null string.
		hlp.addChild(el, "nome", String.valueOf(this.nome), false);
		hlp.addChild(el, "cognome", String.valueOf(this.cognome), false);
		hlp.addChild(el, "CF", String.valueOf(this.fiscalCode), false);
		hlp.addChild(el, "pseudAzienda", String.valueOf(this.pseudAzienda), false);
		hlp.addChild(el, "ragioneSociale", String.valueOf(this.ragioneSociale), false);
		hlp.addChild(el, "partitaIva", String.valueOf(this.partitaIva), false);
		hlp.addChild(el, "sku", String.valueOf(this.sku), false);
		hlp.addChild(el, "token", String.valueOf(this.token), false);
		hlp.addChild(el, "packageName", String.valueOf(this.packageName), false);
		
	}
	
	
	
	public static final android.os.Parcelable.Creator<CreateUserByAppleRequest> CREATOR =
		new android.os.Parcelable.Creator<CreateUserByAppleRequest>() {
			@Override
			public CreateUserByAppleRequest createFromParcel(android.os.Parcel in) {
				CreateUserByAppleRequest resp = 
						new CreateUserByAppleRequest();
				resp.readFromParcel(in);
				return resp;
			}
			@Override
			public CreateUserByAppleRequest[] newArray(int size) {
				return new CreateUserByAppleRequest[size];
			}
		};

	@Override
	public final int describeContents() {
		return 0;
	}
	
	/**
	 * Parcels are read back by position, so this order must match readFromParcel exactly; adding a
	 * field to one method only would shift every later value.
	 */
	@Override
	public final void writeToParcel(android.os.Parcel dest, int flags)
	{
		dest.writeValue(nome);
		dest.writeValue(cognome);
		dest.writeValue(fiscalCode);
		dest.writeValue(pseudAzienda);
		dest.writeValue(ragioneSociale);
		dest.writeValue(partitaIva);
		dest.writeValue(sku);
		dest.writeValue(token);
		dest.writeValue(packageName);
	}
	
	final void readFromParcel(android.os.Parcel src)
	{
		this.nome = (String)src.readValue(null);
		this.cognome = (String)src.readValue(null);
		this.fiscalCode = (String)src.readValue(null);
		this.pseudAzienda = (String)src.readValue(null);
		this.ragioneSociale = (String)src.readValue(null);
		this.partitaIva = (String)src.readValue(null);
		this.sku = (String)src.readValue(null);
		this.token = (String)src.readValue(null);
		this.packageName = (String)src.readValue(null);
	}
}
