/*
 * Client for the EDMSLicensing SOAP service, with one public method per remote operation on a
 * SoapWebService base. Every call runs the same steps in the same order. It calls buildSoapRequest
 * with the operation's SOAPAction, wraps that request's document in a WSHelper, fills a request
 * object through its setters and stores its XML in rq.method. It then sends the request with
 * getSoapResponse and parses the matching response type from the first child of the reply body.
 * Each method returns one value from that response and lets any exception from building, sending
 * or parsing reach the caller.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import com.dalnedor.android.connection.SoapRequest;
import com.dalnedor.android.connection.SoapResponse;
import com.dalnedor.android.connection.SoapWebService;
import com.dalnedor.android.connection.WSHelper;

import java.util.Date;

import org.w3c.dom.Element;

public class LicenseService extends SoapWebService
{
    /**
     * The endpoint is given as a path only, not as a full URL.
     */
    public LicenseService() { super();setUrl("/LicenseService.asmx"); }

    /**
     * Declares five namespace prefixes on the element passed in. ns4 maps to EDMSLicensing, the
     * same text that opens every SOAPAction below, and elements named with ns4:, such as
     * ns4:createUserWithPackageResponse, rely on this declaration.
     */
    @Override
    protected void appendNamespaces(Element el)
    {
        el.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
        el.setAttribute("xmlns:xsd","http://www.w3.org/2001/XMLSchema");
        el.setAttribute("xmlns:soap","http://schemas.xmlsoap.org/soap/envelope/");
        el.setAttribute("xmlns:ns4","EDMSLicensing");
        el.setAttribute("xmlns:ns5","http://microsoft.com/wsdl/types/");

    }

    /**
     * Takes no arguments, so the request object is built and serialized in one expression; the
     * method returns the OnLine flag from the reply.
     */
    public Boolean IsOnLine() throws Exception
    {
        // The SOAPAction is the ns4 namespace URI, EDMSLicensing, followed by a slash and the
        // operation name; every method below uses the same pattern.
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/IsOnLine"));

        WSHelper doc=new WSHelper(rq.document);

        // The built element is handed over through rq.method, so it has to be set before
        // getSoapResponse(rq) is called.
        rq.method=new IsOnLineRequest().toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        // The cast assumes that the body's first node is the response element; if a text node such
        // as whitespace comes first, the cast throws ClassCastException. The same holds in every
        // method below.
        return IsOnLineResponse.fromElement((Element)body.getFirstChild()).getOnLineResult();
    }
    /**
     * Takes no arguments, like IsOnLine; the Date returned is whatever GetDateResponse decoded
     * from the reply.
     */
    public Date GetDate() throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/GetDate"));

        WSHelper doc=new WSHelper(rq.document);

        rq.method=new GetDateRequest().toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return GetDateResponse.fromElement((Element)body.getFirstChild()).getDateResult();
    }
    /**
     * Takes no arguments and returns the operation's result string without interpreting it.
     */
    public String CheckDatabaseConnection() throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/CheckDatabaseConnection"));

        WSHelper doc=new WSHelper(rq.document);

        rq.method=new CheckDatabaseConnectionRequest().toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return CheckDatabaseConnectionResponse.fromElement((Element)body.getFirstChild()).getCheckDatabaseConnectionResult();
    }
    /**
     * Sends only the auth code and returns the brands list from the reply.
     */
    public BrandRowDataList BrandsReader(String _authCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/BrandsReader"));

        WSHelper doc=new WSHelper(rq.document);

        BrandsReaderRequest r=new BrandsReaderRequest();

        r.setAuthCode(_authCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return BrandsReaderResponse.fromElement((Element)body.getFirstChild()).getBrandsResult();
    }
    /**
     * Has the same shape as BrandsReader, but the request type is ProductsReader, with no Request
     * suffix, and the result is a ProductRowDataList.
     */
    public ProductRowDataList ProductsReader(String _authCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/ProductsReader"));

        WSHelper doc=new WSHelper(rq.document);

        ProductsReader r=new ProductsReader();

        r.setAuthCode(_authCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return ProductsReaderResponse.fromElement((Element)body.getFirstChild()).getProductsResult();
    }
    /**
     * Sends the auth code and a license code and returns the reply's CertificateReaderResult
     * string unchanged.
     */
    public String CertificateReader(String _authCode,String _licenseCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/CertificateReader"));

        WSHelper doc=new WSHelper(rq.document);

        CertificateReaderRequest r=new CertificateReaderRequest();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return CertificateReaderResponse.fromElement((Element)body.getFirstChild()).getCertificateReaderResult();
    }
    /**
     * Writes one data value for a license under an Integer data context. The reply is read with
     * loadFrom, because the response classes here use different parser names: fromElement,
     * loadFrom, parse or parseElement.
     */
    public Integer ApplicationDataWriter(String _authCode, String _licenseCode,Integer _dataContext,String _dataValue) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/ApplicationDataWriter"));

        WSHelper doc=new WSHelper(rq.document);

        ApplicationDataWriter r=new ApplicationDataWriter();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setDataContext(_dataContext);

        r.setDataValue(_dataValue);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return ApplicationDataWriterResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Checks a promo code against a brand prefix and product prefix pair and returns the Integer
     * result from the reply.
     */
    public Integer LicenseCheckPromoCode(String _authCode,String _promoCode,String _brandPrefix,String _productPrefix) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseCheckPromoCode"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseCheckPromoCode r=new LicenseCheckPromoCode();

        r.setAuthCode(_authCode);

        r.setPromoCode(_promoCode);

        r.setBrandPrefix(_brandPrefix);

        r.setProductPrefix(_productPrefix);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseCheckPromoCodeResponse.fromElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * Sends a whole mrjLicSeLicenseRowData record, serialized by the LicenseWriter request, and
     * returns the writer result integer.
     */
    public Integer LicenseWriter(String _authCode, mrjLicSeLicenseRowData _licenseData) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseWriter"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseWriter r=new LicenseWriter();

        r.setAuthCode(_authCode);

        r.setLicenseData(_licenseData);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseWriterResponse.fromElement((Element)body.getFirstChild()).getWriterResult();
    }
    /**
     * Passes an order id and both Date bounds; turning the dates into XML text is left to
     * LicenseSubscriptionRenewalRequest.
     */
    public Integer LicenseSubscriptionRenewal(String _authCode, String _licenseCode,String _orderId,Date _dateStart, Date _dateEnd) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseSubscriptionRenewal"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseSubscriptionRenewalRequest r=new LicenseSubscriptionRenewalRequest();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setOrderId(_orderId);

        r.setDateStart(_dateStart);

        r.setDateEnd(_dateEnd);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseSubscriptionRenewalResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Sends a new machine id for the given license code and returns the reply's Integer result.
     */
    public Integer LicenseWriterUpdateMachineID(String _authCode, String _licenseCode,String _machineId) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseWriterUpdateMachineID"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseWriterUpdateMachineID r=new LicenseWriterUpdateMachineID();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setMachineId(_machineId);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseWriterUpdateMachineIDResponse.fromElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * Same steps as LicenseWriterUpdateMachineID, but the value sent for the license is a user
     * note.
     */
    public Integer LicenseWriterUpdateUserNote(String _authCode, String _licenseCode,String _userNote) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseWriterUpdateUserNote"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseWriterUpdateUserNote r=new LicenseWriterUpdateUserNote();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setUserNote(_userNote);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseWriterUpdateUserNoteResponse.fromElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * The version goes as three separate Integers plus a platform name rather than as one string;
     * the reply is parsed with parse and read through getLastVersionResult.
     */
    public Integer LicenseWriterUpdateLastVersion(String _authCode, String _licenseCode,Integer _lastVerMajor,Integer _lastVerMinor,Integer _lastVerBuild,String _platformName) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseWriterUpdateLastVersion"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseWriterUpdateLastVersion r=new LicenseWriterUpdateLastVersion();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setLastVerMajor(_lastVerMajor);

        r.setLastVerMinor(_lastVerMinor);

        r.setLastVerBuild(_lastVerBuild);

        r.setPlatformName(_platformName);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseWriterUpdateLastVersionResponse.parse((Element)body.getFirstChild()).getLastVersionResult();
    }
    /**
     * Obtains a LicenseCustomFieldsUpdate object from the server instead of building it locally;
     * that is the type LicenseWriterUpdateCustom takes as its third argument.
     */
    public LicenseCustomFieldsUpdate LicenseCustomFieldsUpdateCtor(String _authCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseCustomFieldsUpdateCtor"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseCustomFieldsUpdateCtor r=new LicenseCustomFieldsUpdateCtor();

        r.setAuthCode(_authCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseCustomFieldsUpdateCtorResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Sends a LicenseCustomFieldsUpdate, for example one returned by
     * LicenseCustomFieldsUpdateCtor, together with the license code it applies to.
     */
    public Integer LicenseWriterUpdateCustom(String _authCode, String _licenseCode,LicenseCustomFieldsUpdate _customFieldsUpdate) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseWriterUpdateCustom"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseWriterUpdateCustom r=new LicenseWriterUpdateCustom();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setCustomFieldsUpdate(_customFieldsUpdate);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseWriterUpdateCustomResponse.fromElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * Looks up a license by its code and returns it as mrjLicSeLicenseRowData, the same record
     * type that LicenseWriter sends and LicenseSerializer takes.
     */
    public mrjLicSeLicenseRowData LicenseReader(String _authCode, String _licenseCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseReader"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseReader r=new LicenseReader();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseReaderResponse.fromElement((Element)body.getFirstChild()).getLicenseReaderResult();
    }
    /**
     * Finds a license by package row GC and machine id instead of by license code; the result is
     * read through loadFrom.
     */
    public mrjLicSeLicenseRowData LicenseReaderFromHardware(String _authCode, String _packageRowGC,String _machineId) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseReaderFromHardware"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseReaderFromHardwareRequest r=new LicenseReaderFromHardwareRequest();

        r.setAuthCode(_authCode);

        r.setPackageRowGC(_packageRowGC);

        r.setMachineId(_machineId);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseReaderFromHardwareResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Works like LicenseReaderFromHardware, but the package is chosen by a brand prefix and
     * product prefix, and the reply is read with parseElement.
     */
    public mrjLicSeLicenseRowData LicenseReaderFromHardwarePrefix(String _authCode,String _brandPrefix,String _productPrefix,String _machineId) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseReaderFromHardwarePrefix"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseReaderFromHardwarePrefix r=new LicenseReaderFromHardwarePrefix();

        r.setAuthCode(_authCode);

        r.setBrandPrefix(_brandPrefix);

        r.setProductPrefix(_productPrefix);

        r.setMachineId(_machineId);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseReaderFromHardwarePrefixResponse.parseElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * The machine id comes first and the auth code second, the reverse of the other methods, where
     * the auth code leads. Both are String, so a call site that swaps them still compiles.
     */
    public LicenseRowDataList LicensesReaderFromHardware(String _machineId,String _authCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicensesReaderFromHardware"));

        WSHelper doc=new WSHelper(rq.document);

        LicensesReaderFromHardware r=new LicensesReaderFromHardware();

        r.setMachineId(_machineId);

        r.setAuthCode(_authCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicensesReaderFromHardwareResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Has the server construct a license record for a package row GC; the returned type is the one
     * LicenseWriter accepts.
     */
    public mrjLicSeLicenseRowData LicenseCtor(String _authCode,String _packageRowGC) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseCtor"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseCtor r=new LicenseCtor();

        r.setAuthCode(_authCode);

        r.setPackageRowGC(_packageRowGC);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseCtorResponse.fromElement((Element)body.getFirstChild()).getLicenseData();
    }
    /**
     * Prefix variant of LicenseCtor: the package is named by a brand prefix and product prefix,
     * and the record is read through getRowData.
     */
    public mrjLicSeLicenseRowData LicenseCtorPrefix(String _authCode, String _brandPrefix,String _productPrefix) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseCtorPrefix"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseCtorPrefix r=new LicenseCtorPrefix();

        r.setAuthCode(_authCode);

        r.setBrandPrefix(_brandPrefix);

        r.setProductPrefix(_productPrefix);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseCtorPrefixResponse.loadFrom((Element)body.getFirstChild()).getRowData();
    }
    /**
     * Turns a license record into text on the server, passing the Boolean encrypt flag as given.
     * LicenseDeSerializer takes the same kind of flag for the reverse direction.
     */
    public String LicenseSerializer(String _authCode, mrjLicSeLicenseRowData _rowData, Boolean _encrypt) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseSerializer"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseSerializer r=new LicenseSerializer();

        r.setAuthCode(_authCode);

        r.setRowData(_rowData);

        r.setEncrypt(_encrypt);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseSerializerResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Reverse of LicenseSerializer: serialized text and an encrypt flag go in, and a license
     * record comes back through parseElement.
     */
    public mrjLicSeLicenseRowData LicenseDeSerializer(String _authCode, String _serializedText, Boolean _encrypt) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseDeSerializer"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseDeSerializer r=new LicenseDeSerializer();

        r.setAuthCode(_authCode);

        r.setSerializedText(_serializedText);

        r.setEncrypt(_encrypt);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseDeSerializerResponse.parseElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * Sends a trace entry made of three version Integers and a free-text note for a license code,
     * and returns the trace result.
     */
    public Integer LicenseTrace(String _authCode, String _licenseCode,Integer _verMajor,Integer _verMinor,Integer _verBuild,String _note) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/LicenseTrace"));

        WSHelper doc=new WSHelper(rq.document);

        LicenseTrace r=new LicenseTrace();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setVerMajor(_verMajor);

        r.setVerMinor(_verMinor);

        r.setVerBuild(_verBuild);

        r.setNote(_note);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return LicenseTraceResponse.fromElement((Element)body.getFirstChild()).getTraceResult();
    }
    /**
     * Sends a row GC and returns the package code string read by MakePackageCodeResponse.parse.
     */
    public String MakePackageCode(String _authCode, String _rowGC) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/MakePackageCode"));

        WSHelper doc=new WSHelper(rq.document);

        MakePackageCode r=new MakePackageCode();

        r.setAuthCode(_authCode);

        r.setRowGC(_rowGC);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return MakePackageCodeResponse.parse((Element)body.getFirstChild()).getMakePackageCode();
    }
    /**
     * Reads one package by its row GC. The setter is setPackageRowGc, with a lowercase c, unlike
     * setPackageRowGC in the license methods.
     */
    public PackageRowData PackageReader(String _authCode, String _packageRowGc) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/PackageReader"));

        WSHelper doc=new WSHelper(rq.document);

        PackageReaderRequest r=new PackageReaderRequest();

        r.setAuthCode(_authCode);

        r.setPackageRowGc(_packageRowGc);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return PackageReaderResponse.parse((Element)body.getFirstChild()).getPackageReaderResult();
    }
    /**
     * Prefix variant of PackageReader: the package is picked by a brand prefix and product prefix,
     * and the reply is read with parseElement.
     */
    public PackageRowData PackageReaderPrefix(String _authCode,String _brandPrefix,String _productPrefix) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/PackageReaderPrefix"));

        WSHelper doc=new WSHelper(rq.document);

        PackageReaderPrefix r=new PackageReaderPrefix();

        r.setAuthCode(_authCode);

        r.setBrandPrefix(_brandPrefix);

        r.setProductPrefix(_productPrefix);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return PackageReaderPrefixResponse.parseElement((Element)body.getFirstChild()).getResult();
    }
    /**
     * Requests the package list with only the auth code and returns it as a PackageRowDataList.
     */
    public PackageRowDataList PackagesReader(String _authCode) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/PackagesReader"));

        WSHelper doc=new WSHelper(rq.document);

        PackagesReader r=new PackagesReader();

        r.setAuthCode(_authCode);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return PackagesReaderResponse.fromElement((Element)body.getFirstChild()).getPackagesReaderResult();
    }
    /**
     * Sends the license code and the last version as three Integers, and returns the
     * PackageReleasesList from the reply.
     */
    public PackageReleasesList PackageReleasesReader(String _authCode, String _licenseCode,Integer _lastVerMajor,Integer _lastVerMinor,Integer _lastVerBuild) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/PackageReleasesReader"));

        WSHelper doc=new WSHelper(rq.document);

        PackageReleasesReader r=new PackageReleasesReader();

        r.setAuthCode(_authCode);

        r.setLicenseCode(_licenseCode);

        r.setLastVerMajor(_lastVerMajor);

        r.setLastVerMinor(_lastVerMinor);

        r.setLastVerBuild(_lastVerBuild);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return PackageReleasesReaderResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * The SOAPAction names UserCertificatesCtorPrefix, while the request class is
     * UserCertificatesPrefix, without Ctor; the record returned has the type that
     * UserCertificatesWriter sends.
     */
    public mrjLicSeUserCertificatesRowData UserCertificatesCtorPrefix(String _authCode, String _brandPrefix,String _productPrefix) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/UserCertificatesCtorPrefix"));

        WSHelper doc=new WSHelper(rq.document);

        UserCertificatesPrefix r=new UserCertificatesPrefix();

        r.setAuthCode(_authCode);

        r.setBrandPrefix(_brandPrefix);

        r.setProductPrefix(_productPrefix);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return UserCertificatesCtorPrefixResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Sends a full user-certificates record and returns the Integer result read through loadFrom.
     */
    public Integer UserCertificatesWriter(String _authCode, mrjLicSeUserCertificatesRowData _userCertificatesData) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/UserCertificatesWriter"));

        WSHelper doc=new WSHelper(rq.document);

        UserCertificatesWriterRequest r=new UserCertificatesWriterRequest();

        r.setAuthCode(_authCode);

        r.setUserCertificatesData(_userCertificatesData);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return UserCertificatesWriterResponse.loadFrom((Element)body.getFirstChild()).getResult();
    }
    /**
     * Sends a whole certificates record rather than a key and returns the erase result from the
     * reply.
     */
    public Integer UserCertificatesErase(String _authCode, mrjLicSeUserCertificatesRowData _certificatesData) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/UserCertificatesErase"));

        WSHelper doc=new WSHelper(rq.document);

        UserCertificatesErase r=new UserCertificatesErase();

        r.setAuthCode(_authCode);

        r.setCertificatesData(_certificatesData);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return UserCertificatesEraseResponse.fromElement((Element)body.getFirstChild()).getEraseResult();
    }
    /**
     * Looks up a certificates record by key within a brand prefix and product prefix pair. The key
     * is the second parameter but its setter is called last.
     */
    public mrjLicSeUserCertificatesRowData UserCertificatesReader(String _authCode, String _key, String _brandPrefix, String _productPrefix) throws Exception
    {
        SoapRequest rq=buildSoapRequest(("EDMSLicensing/UserCertificatesReader"));

        WSHelper doc=new WSHelper(rq.document);

        UserCertificatesReader r=new UserCertificatesReader();

        r.setAuthCode(_authCode);

        r.setBrandPrefix(_brandPrefix);

        r.setProductPrefix(_productPrefix);

        r.setKey(_key);

        rq.method=r.toXMLElement(doc,rq.root);

        SoapResponse sResp=getSoapResponse(rq);

        Element header=sResp.header;

        Element body=sResp.body;

        return UserCertificatesReaderResponse.fromElement((Element)body.getFirstChild()).getResult();
    }

    /**
     * Returns as one string the same five declarations that appendNamespaces sets as attributes,
     * each followed by CR LF; a change to one list has to be made in the other as well.
     */
    @Override
    protected String getNamespaces()
    {
      return " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n xmlns:ns4=\"EDMSLicensing\" \r\n xmlns:ns5=\"http://microsoft.com/wsdl/types/\" \r\n";
    }
}
