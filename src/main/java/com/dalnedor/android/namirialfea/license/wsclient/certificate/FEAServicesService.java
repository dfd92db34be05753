/*
 * Calls the FEAWS SOAP operations. Each operation method builds a request with buildSoapRequest
 * and copies its arguments into a request object through setters. It then serializes that object
 * with toXMLElement, stores the element as request.method, passes the request to getSoapResponse
 * and decodes the first child of the reply body with the matching response class. appendNamespaces
 * and getNamespaces supply the ns4 prefix used by every request and response element name. No
 * method catches anything, so failures in building, sending or decoding reach the caller as
 * exceptions; all but elimina return a single string.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.SoapRequest;
import com.dalnedor.android.connection.SoapResponse;
import com.dalnedor.android.connection.SoapWebService;
import com.dalnedor.android.connection.WSHelper;

import org.w3c.dom.Element;

public class FEAServicesService extends SoapWebService {

	public FEAServicesService()
	{
		// Sets only a path; no host or scheme appears in this class.
		setUrl("/FEAWS/services");
	}
	
	/**
	 * Must declare the same four prefixes and values as getNamespaces; the ns4: element names
	 * written by the request classes resolve against this ns4 binding.
	 */
	@Override
	protected void appendNamespaces(Element res)
	{
		res.setAttribute("xmlns:xsi",  "http://www.w3.org/2001/XMLSchema-instance");
		res.setAttribute("xmlns:xsd",  "http://www.w3.org/2001/XMLSchema");
		res.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		res.setAttribute("xmlns:ns4",  "http://nam/");
	}
	
	/**
	 * Returns the declarations as raw text separated by CRLF; changing appendNamespaces alone
	 * would leave the two forms out of step.
	 */
	@Override
	protected String getNamespaces()
	{
		return " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n xmlns:ns4=\"http://nam/\" \r\n";
	}
	
	
	/**
	 * CF is passed to setCf; the reply is decoded by the response class and only its result string
	 * is returned.
	 */
	public String generateCertificateWithPayment(
		String nome,
		String cognome,
		String CF,
		String pseudAzienda,
		String ragioneSociale,
		String partitaIva,
		String sku,
		String token,
		String packageName,
		String dispositivo)
		throws Exception
	{
		// Each method here passes this same quoted literal to buildSoapRequest and builds a
		// WSHelper on the new request's document.
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		GenerateCertificateWithPaymentRequest arg = new GenerateCertificateWithPaymentRequest();
		arg.setNome(nome);
		arg.setCognome(cognome);
		arg.setCf(CF);
		arg.setPseudAzienda(pseudAzienda);
		arg.setRagioneSociale(ragioneSociale);
		arg.setPartitaIva(partitaIva);
		arg.setSku(sku);
		arg.setToken(token);
		arg.setPackageName(packageName);
		arg.setDispositivo(dispositivo);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			// Takes the reply body's first child as the response element; a first child that is
			// not an Element fails this cast with ClassCastException.
			Element responseMethod = (Element)ret.getFirstChild();
			GenerateCertificateWithPaymentResponse responseObj = GenerateCertificateWithPaymentResponse.fromElement(responseMethod);
			
			return	responseObj.getResult();
			
		}
	}
	
	
	/**
	 * Unlike the other calls, returns the decoded response object rather than one string from it.
	 */
	public EliminaResponse elimina(
		String argument)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		EliminaRequest arg = new EliminaRequest();
		arg.setArgument(argument);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			EliminaResponse responseObj = EliminaResponse.fromElement(responseMethod);
			
			return	responseObj;
			
		}
	}
	
	
	public String createUser(
		String nome,
		String cognome,
		String CF,
		String pseudAzienda,
		String ragioneSociale,
		String partitaIva,
		String sku,
		String token)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		CreateUserRequest arg = new CreateUserRequest();
		arg.setNome(nome);
		arg.setCognome(cognome);
		arg.setCf(CF);
		arg.setPseudAzienda(pseudAzienda);
		arg.setRagioneSociale(ragioneSociale);
		arg.setPartitaIva(partitaIva);
		arg.setSku(sku);
		arg.setToken(token);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			// fromXML returns null when WSHelper.isNull judges the element null, and the next line
			// then throws NullPointerException.
			CreateUserResponse responseObj = CreateUserResponse.fromXML(responseMethod);
			
			return	responseObj.getReturnValue();
			
		}
	}
	
	
	public String createUserByApple(
		String nome,
		String cognome,
		String fiscalCode,
		String pseudAzienda,
		String ragioneSociale,
		String partitaIva,
		String sku,
		String token,
		String packageName)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		CreateUserByAppleRequest arg = new CreateUserByAppleRequest();
		arg.setNome(nome);
		arg.setCognome(cognome);
		arg.setFiscalCode(fiscalCode);
		arg.setPseudAzienda(pseudAzienda);
		arg.setRagioneSociale(ragioneSociale);
		arg.setPartitaIva(partitaIva);
		arg.setSku(sku);
		arg.setToken(token);
		arg.setPackageName(packageName);
		{
			// The setters above must come before this call, because the request's fillXML reads
			// the fields only while the element is built; a later setter would not reach the XML.
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			CreateUserByAppleResponse responseObj = CreateUserByAppleResponse.fromElement(responseMethod);
			
			return	responseObj.getResult();
			
		}
	}
	
	
	/**
	 * The only user-creation call here without an sku argument.
	 */
	public String createUserWithoutPayment(
		String nome,
		String cognome,
		String CF,
		String pseudAzienda,
		String ragioneSociale,
		String partitaIva,
		String token)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		CreateUserWithoutPaymentRequest arg = new CreateUserWithoutPaymentRequest();
		arg.setNome(nome);
		arg.setCognome(cognome);
		arg.setCf(CF);
		arg.setPseudAzienda(pseudAzienda);
		arg.setRagioneSociale(ragioneSociale);
		arg.setPartitaIva(partitaIva);
		arg.setToken(token);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			// Same null case as createUser: a null from fromXML surfaces as NullPointerException
			// on the next line.
			CreateUserWithoutPaymentResponse responseObj = CreateUserWithoutPaymentResponse.fromXML(responseMethod);
			
			return	responseObj.getReturnValue();
			
		}
	}
	
	
	/**
	 * expiry is the only non-string argument; as a boxed Integer it may be null and is passed on
	 * unchanged to setExpiry.
	 */
	public String createUserEndTime(
		String nome,
		String cognome,
		String CF,
		String pseudAzienda,
		String ragioneSociale,
		String partitaIva,
		String sku,
		String token,
		Integer expiry,
		String packageName,
		String device)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		CreateUserEndTimeRequest arg = new CreateUserEndTimeRequest();
		arg.setNome(nome);
		arg.setCognome(cognome);
		arg.setCf(CF);
		arg.setPseudAzienda(pseudAzienda);
		arg.setRagioneSociale(ragioneSociale);
		arg.setPartitaIva(partitaIva);
		arg.setSku(sku);
		arg.setToken(token);
		arg.setExpiry(expiry);
		arg.setPackageName(packageName);
		arg.setDevice(device);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			CreateUserEndTimeResponse responseObj = CreateUserEndTimeResponse.fromElement(responseMethod);
			
			return	responseObj.getResult();
			
		}
	}
	
	
	/**
	 * Wraps a single text argument; the result is the return string that CryptResponse.fromXML
	 * reads.
	 */
	public String crypt(
		String text)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		CryptRequest arg = new CryptRequest();
		arg.setText(text);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			// A null result from fromXML makes getReturnValue below throw NullPointerException, as
			// in createUser.
			CryptResponse responseObj = CryptResponse.fromXML(responseMethod);
			
			return	responseObj.getReturnValue();
			
		}
	}
	
	
	/**
	 * Sets the same nine fields in the same order as createUserByApple. Only the request element,
	 * ns4:createUserWithPackage instead of ns4:createUserByApple, and the response class differ.
	 */
	public String createUserWithPackage(
		String nome,
		String cognome,
		String fiscalCode,
		String pseudAzienda,
		String ragioneSociale,
		String partitaIva,
		String sku,
		String token,
		String packageName)
		throws Exception
	{
		SoapRequest request = buildSoapRequest("\"\"");
		WSHelper hlp = new WSHelper(request.document);
		
		Element method;
		CreateUserWithPackageRequest arg = new CreateUserWithPackageRequest();
		arg.setNome(nome);
		arg.setCognome(cognome);
		arg.setFiscalCode(fiscalCode);
		arg.setPseudAzienda(pseudAzienda);
		arg.setRagioneSociale(ragioneSociale);
		arg.setPartitaIva(partitaIva);
		arg.setSku(sku);
		arg.setToken(token);
		arg.setPackageName(packageName);
		{
			method = arg.toXMLElement(hlp, request.root);
			request.method = method;
		}
			

		SoapResponse resp = getSoapResponse(request);
		Element hret=resp.header;
		Element ret=resp.body;
		
		
		{
			Element responseMethod = (Element)ret.getFirstChild();
			CreateUserWithPackageResponse responseObj = CreateUserWithPackageResponse.fromElement(responseMethod);
			
			return	responseObj.getResult();
			
		}
	}
	
	
}
