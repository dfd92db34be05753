/*
 * Configures a SoapWebService for the /LicenseService.asmx endpoint and supplies the XML namespace
 * declarations its envelopes use, once as DOM attributes and once as raw text. Each nested
 * ResultHandler subclass is typed for one kind of result. When onServiceResult is invoked, the
 * handler casts the inherited __result to that type and passes it to onResult, which does nothing
 * unless a caller overrides it. The handlers are inner classes, so each must be created from a
 * LicenseServiceAsync instance, which it keeps in its service field.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import org.w3c.dom.Element;

class LicenseServiceAsync extends com.dalnedor.android.connection.SoapWebService
{

    /**
     * Declares on the given element the same five prefixes that getNamespaces returns as text. ns4
     * maps to EDMSLicensing, the prefix used by element names such as ns4:PackagesReaderResponse,
     * so the two methods must change together.
     */
    @Override
    protected void appendNamespaces(Element xElem)
    {
        xElem.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        xElem.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        xElem.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        xElem.setAttribute("xmlns:ns4", "EDMSLicensing");
        xElem.setAttribute("xmlns:ns5", "http://microsoft.com/wsdl/types/");
    }

    @Override
    protected String getNamespaces()
    {
        // Each declaration starts with a space and ends with CRLF, so concatenated declarations
        // stay separated. The five entries match appendNamespaces in prefix, URI and order.
        String namespaces = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n";
        namespaces += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \r\n";
        namespaces += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \r\n";
        namespaces += " xmlns:ns4=\"EDMSLicensing\" \r\n";
        namespaces += " xmlns:ns5=\"http://microsoft.com/wsdl/types/\" \r\n";
        return namespaces;
    }

    public LicenseServiceAsync()
    {
        // Every instance targets this same endpoint path; the constructor configures nothing else.
        setUrl("/LicenseService.asmx");
    }

    /**
     * Receives a java.util.Date result; callers subclass it and override onResult to use the
     * value.
     */
    public class GetDateResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        /**
         * Empty default, so a handler without an override drops the result.
         */
        protected void onResult(java.util.Date result)
        {
        }

        /**
         * Final, so subclasses cannot bypass the cast. If __result holds another type, the cast
         * throws ClassCastException before onResult runs; a null __result is passed on as null.
         */
        @Override
        protected final void onServiceResult()
        { onResult((java.util.Date)__result); }

        public GetDateResultHandler()
        {
            // LicenseServiceAsync.this is the enclosing instance this handler was created from;
            // storing it keeps a reference to the owning service.
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a Boolean. Because a null result passes the cast, an override that unboxes it to
     * boolean would throw NullPointerException.
     */
    public class IsOnLineResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Boolean result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Boolean)__result); }

        public IsOnLineResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers the result as a String, using the same cast-then-forward dispatch as
     * GetDateResultHandler.
     */
    public class CheckDatabaseConnectionResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(String result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((String)__result); }

        public CheckDatabaseConnectionResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a BrandRowDataList, the type built by BrandRowDataList.fromElement; a null value
     * stays null through the cast.
     */
    public class BrandsReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(BrandRowDataList result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((BrandRowDataList)__result); }

        public BrandsReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a ProductRowDataList; a result of any other class makes onServiceResult throw
     * before the override is reached.
     */
    public class ProductsReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(ProductRowDataList result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((ProductRowDataList)__result); }

        public ProductsReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a String result; the default onResult ignores it, so it must be overridden to
     * receive anything.
     */
    public class CertificateReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(String result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((String)__result); }

        public CertificateReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers an Integer; check it for null before unboxing, because the cast lets null through.
     */
    public class ApplicationDataWriterResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public ApplicationDataWriterResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler. onServiceResult is final, so only onResult can be customised.
     */
    public class LicenseCheckPromoCodeResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseCheckPromoCodeResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers an Integer through the same cast; unboxing a null result in an override throws
     * NullPointerException.
     */
    public class LicenseWriterResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseWriterResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler built like LicenseWriterResultHandler; its service field is set to
     * the enclosing instance at construction.
     */
    public class LicenseSubscriptionRenewalResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseSubscriptionRenewalResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers an Integer. It must be instantiated through a LicenseServiceAsync, for example
     * service.new LicenseWriterUpdateMachineIDResultHandler() with an onResult override.
     */
    public class LicenseWriterUpdateMachineIDResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseWriterUpdateMachineIDResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler; the empty default means a plain instance discards the value.
     */
    public class LicenseWriterUpdateUserNoteResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseWriterUpdateUserNoteResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler with the shared cast-and-forward dispatch; a wrong runtime type fails
     * in onServiceResult.
     */
    public class LicenseWriterUpdateLastVersionResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseWriterUpdateLastVersionResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a LicenseCustomFieldsUpdate object; any other runtime class fails the cast in
     * onServiceResult.
     */
    public class LicenseCustomFieldsUpdateCtorResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(LicenseCustomFieldsUpdate result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((LicenseCustomFieldsUpdate)__result); }

        public LicenseCustomFieldsUpdateCtorResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler; a null result reaches onResult as null.
     */
    public class LicenseWriterUpdateCustomResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseWriterUpdateCustomResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a mrjLicSeLicenseRowData. Several handlers below deliver this same type, and each
     * casts independently.
     */
    public class LicenseReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeLicenseRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeLicenseRowData)__result); }

        public LicenseReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a single mrjLicSeLicenseRowData, unlike LicensesReaderFromHardwareResultHandler,
     * which delivers a LicenseRowDataList.
     */
    public class LicenseReaderFromHardwareResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeLicenseRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeLicenseRowData)__result); }

        public LicenseReaderFromHardwareResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a mrjLicSeLicenseRowData with the same dispatch as
     * LicenseReaderFromHardwareResultHandler.
     */
    public class LicenseReaderFromHardwarePrefixResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeLicenseRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeLicenseRowData)__result); }

        public LicenseReaderFromHardwarePrefixResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a LicenseRowDataList, which holds the rows as one list object; a null result stays
     * null.
     */
    public class LicensesReaderFromHardwareResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(LicenseRowDataList result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((LicenseRowDataList)__result); }

        public LicensesReaderFromHardwareResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a mrjLicSeLicenseRowData; override onResult, since onServiceResult is final.
     */
    public class LicenseCtorResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeLicenseRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeLicenseRowData)__result); }

        public LicenseCtorResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Same result type and dispatch as LicenseCtorResultHandler.
     */
    public class LicenseCtorPrefixResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeLicenseRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeLicenseRowData)__result); }

        public LicenseCtorPrefixResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers the result as a String; a non-String result makes the cast throw
     * ClassCastException.
     */
    public class LicenseSerializerResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(String result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((String)__result); }

        public LicenseSerializerResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a mrjLicSeLicenseRowData result; a null result is passed to onResult unchanged.
     */
    public class LicenseDeSerializerResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeLicenseRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeLicenseRowData)__result); }

        public LicenseDeSerializerResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler; an override that unboxes the value needs a null check first.
     */
    public class LicenseTraceResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public LicenseTraceResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a String result; the default onResult drops it.
     */
    public class MakePackageCodeResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(String result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((String)__result); }

        public MakePackageCodeResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers one PackageRowData, whereas PackagesReaderResultHandler delivers a
     * PackageRowDataList.
     */
    public class PackageReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(PackageRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((PackageRowData)__result); }

        public PackageReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Same PackageRowData result type and dispatch as PackageReaderResultHandler.
     */
    public class PackageReaderPrefixResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(PackageRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((PackageRowData)__result); }

        public PackageReaderPrefixResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a PackageRowDataList, the same type held in the packagesReaderResult field of
     * PackagesReaderResponse.
     */
    public class PackagesReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(PackageRowDataList result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((PackageRowDataList)__result); }

        public PackagesReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a PackageReleasesList; a result of another class fails the cast.
     */
    public class PackageReleasesReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(PackageReleasesList result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((PackageReleasesList)__result); }

        public PackageReleasesReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a mrjLicSeUserCertificatesRowData, the row type whose XML and parcel mapping is
     * defined in this package.
     */
    public class UserCertificatesCtorPrefixResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeUserCertificatesRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeUserCertificatesRowData)__result); }

        public UserCertificatesCtorPrefixResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers an Integer; null reaches onResult unchanged, so guard before unboxing.
     */
    public class UserCertificatesWriterResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public UserCertificatesWriterResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Integer result handler with an empty default onResult.
     */
    public class UserCertificatesEraseResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(Integer result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((Integer)__result); }

        public UserCertificatesEraseResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

    /**
     * Delivers a mrjLicSeUserCertificatesRowData, the same type as
     * UserCertificatesCtorPrefixResultHandler.
     */
    public class UserCertificatesReaderResultHandler extends com.dalnedor.android.connection.ResultHandler
    {
        private LicenseServiceAsync service;

        protected void onResult(mrjLicSeUserCertificatesRowData result)
        {
        }

        @Override
        protected final void onServiceResult()
        { onResult((mrjLicSeUserCertificatesRowData)__result); }

        public UserCertificatesReaderResultHandler()
        {
            service = LicenseServiceAsync.this;
        }

    }

}
