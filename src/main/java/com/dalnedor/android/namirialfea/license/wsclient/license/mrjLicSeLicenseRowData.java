/*
 * Holds one license row received from a web service as XML, and converts it both ways between XML
 * and an Android Parcel. loadFrom and load read each field from a child element of the same name
 * through WSHelper. fillXML and toXMLElement write the fields back as "ns4:"-prefixed children.
 * writeToParcel and readFromParcel move the same fields through a Parcel, and CREATOR rebuilds
 * instances from one. Every one of these paths handles the base class's columns first and then
 * this class's fields in one fixed order, which the parcel pair depends on.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * Plain data record with one private field and a getter/setter pair per column. The XML element
 * names are string literals in load and fillXML and are not derived from field or accessor names,
 * so renaming a field or an accessor leaves the wire format unchanged. Adding a column means
 * touching five places: the field, load, fillXML, writeToParcel and readFromParcel, the last two
 * at the same position.
 */
public class mrjLicSeLicenseRowData extends RowColumnsContainerBase
{
	/**
	 * Link fields are kept as raw strings. Whatever text the LnkPackages and
	 * LnkPackageVendorLicensing elements carry is stored without parsing and written back the same
	 * way.
	 */
	private String lnkPackages;
	public String getLnkPackages() { return lnkPackages; }
	public void setLnkPackages(String value) { lnkPackages = value; }
	private String lnkPackageVendorLicensing;
	public String getLnkPackageVendorLicensing() { return lnkPackageVendorLicensing; }
	public void setLnkPackageVendorLicensing(String value) { lnkPackageVendorLicensing = value; }
	/**
	 * The field name starts with a capital letter but otherwise behaves like the lowercase fields.
	 * It maps to the "Code" element in both directions.
	 */
	private String Code;
	public String getCode() { return Code; }
	public void setCode(String value) { Code = value; }
	private String dealerCode;
	public String getDealerCode() { return dealerCode; }
	public void setDealerCode(String value) { dealerCode = value; }
	private String promoCode;
	public String getPromoCode() { return promoCode; }
	public void setPromoCode(String value) { promoCode = value; }
	/**
	 * Reference date, read with WSHelper.getDate and written with helper.stringValueOf, not
	 * String.valueOf. The text format of this date on the way out is therefore whatever the helper
	 * produces.
	 */
	private Date refDate;
	public Date getRefDate() { return refDate; }
	public void setRefDate(Date value) { refDate = value; }
	/**
	 * Version parts are boxed Integers, not ints, so a null read from a parcel, or returned by a
	 * reader, can be stored. Callers that unbox the getter result must allow for null.
	 */
	private Integer refVerMajor;
	public Integer getRefVerMajor() { return refVerMajor; }
	public void setRefVerMajor(Integer value) { refVerMajor = value; }
	private Integer refVerMinor;
	public Integer getRefVerMinor() { return refVerMinor; }
	public void setRefVerMinor(Integer value) { refVerMinor = value; }
	private Integer refVerBuild;
	public Integer getRefVerBuild() { return refVerBuild; }
	public void setRefVerBuild(Integer value) { refVerBuild = value; }
	/**
	 * Frozen, allowLiveUpdate and allowLicenseRecovery are Integers, not Booleans. The value is
	 * stored and passed on as the service sends it, and this class applies no meaning to it.
	 */
	private Integer frozen;
	public Integer getFrozen() { return frozen; }
	public void setFrozen(Integer value) { frozen = value; }
	private Integer allowLiveUpdate;
	public Integer getAllowLiveUpdate() { return allowLiveUpdate; }
	public void setAllowLiveUpdate(Integer value) { allowLiveUpdate = value; }
	private Integer allowLicenseRecovery;
	public Integer getAllowLicenseRecovery() { return allowLicenseRecovery; }
	public void setAllowLicenseRecovery(Integer value) { allowLicenseRecovery = value; }
	/**
	 * Note uses a capitalized field name, like Code and MachineID. Its XML element is "Note".
	 */
	private String Note;
	public String getNote() { return Note; }
	public void setNote(String value) { Note = value; }
	/**
	 * Start of the user contact block: thirteen String fields from userName to userNote, each read
	 * from and written to the element with the same name capitalized, for example userMailAddress
	 * to "UserMailAddress".
	 */
	private String userName;
	public String getUserName() { return userName; }
	public void setUserName(String value) { userName = value; }
	private String userSocialNumber;
	public String getUserSocialNumber() { return userSocialNumber; }
	public void setUserSocialNumber(String value) { userSocialNumber = value; }
	private String userCompanyName;
	public String getUserCompanyName() { return userCompanyName; }
	public void setUserCompanyName(String value) { userCompanyName = value; }
	private String userCompanyVAT;
	public String getUserCompanyVAT() { return userCompanyVAT; }
	public void setUserCompanyVAT(String value) { userCompanyVAT = value; }
	private String userMailAddress;
	public String getUserMailAddress() { return userMailAddress; }
	public void setUserMailAddress(String value) { userMailAddress = value; }
	private String userMailPECAddress;
	public String getUserMailPECAddress() { return userMailPECAddress; }
	public void setUserMailPECAddress(String value) { userMailPECAddress = value; }
	/**
	 * The residence address is split across five separate strings: address, zip code, city,
	 * province and country. Nothing here joins or checks them.
	 */
	private String userResidenceAddress;
	public String getUserResidenceAddress() { return userResidenceAddress; }
	public void setUserResidenceAddress(String value) { userResidenceAddress = value; }
	private String userResidenceZipCode;
	public String getUserResidenceZipCode() { return userResidenceZipCode; }
	public void setUserResidenceZipCode(String value) { userResidenceZipCode = value; }
	private String userResidenceCity;
	public String getUserResidenceCity() { return userResidenceCity; }
	public void setUserResidenceCity(String value) { userResidenceCity = value; }
	private String userResidenceProvince;
	public String getUserResidenceProvince() { return userResidenceProvince; }
	public void setUserResidenceProvince(String value) { userResidenceProvince = value; }
	private String userResidenceCountry;
	public String getUserResidenceCountry() { return userResidenceCountry; }
	public void setUserResidenceCountry(String value) { userResidenceCountry = value; }
	/**
	 * Phone numbers are kept as one String. Any list inside it stays in whatever text form the
	 * service uses.
	 */
	private String userTels;
	public String getUserTels() { return userTels; }
	public void setUserTels(String value) { userTels = value; }
	private String userNote;
	public String getUserNote() { return userNote; }
	public void setUserNote(String value) { userNote = value; }
	/**
	 * The machine identifier is a plain String. The field name is fully capitalized, and the
	 * element name is "MachineID".
	 */
	private String MachineID;
	public String getMachineID() { return MachineID; }
	public void setMachineID(String value) { MachineID = value; }
	/**
	 * Start of the invoice block: ten String fields, invoiceName through invoiceNote. It mirrors
	 * the user block but has no separate company name or plain mail address.
	 */
	private String invoiceName;
	public String getInvoiceName() { return invoiceName; }
	public void setInvoiceName(String value) { invoiceName = value; }
	private String invoiceVAT;
	public String getInvoiceVAT() { return invoiceVAT; }
	public void setInvoiceVAT(String value) { invoiceVAT = value; }
	private String invoiceMailPEC;
	public String getInvoiceMailPEC() { return invoiceMailPEC; }
	public void setInvoiceMailPEC(String value) { invoiceMailPEC = value; }
	private String invoiceAddress;
	public String getInvoiceAddress() { return invoiceAddress; }
	public void setInvoiceAddress(String value) { invoiceAddress = value; }
	private String invoiceZipCode;
	public String getInvoiceZipCode() { return invoiceZipCode; }
	public void setInvoiceZipCode(String value) { invoiceZipCode = value; }
	private String invoiceCity;
	public String getInvoiceCity() { return invoiceCity; }
	public void setInvoiceCity(String value) { invoiceCity = value; }
	private String invoiceProvince;
	public String getInvoiceProvince() { return invoiceProvince; }
	public void setInvoiceProvince(String value) { invoiceProvince = value; }
	private String invoiceCountry;
	public String getInvoiceCountry() { return invoiceCountry; }
	public void setInvoiceCountry(String value) { invoiceCountry = value; }
	private String invoiceTels;
	public String getInvoiceTels() { return invoiceTels; }
	public void setInvoiceTels(String value) { invoiceTels = value; }
	private String invoiceNote;
	public String getInvoiceNote() { return invoiceNote; }
	public void setInvoiceNote(String value) { invoiceNote = value; }
	/**
	 * The time stamp credentials are held as plain Strings. They are copied unchanged into the XML
	 * and the parcel by the same paths as every other field.
	 */
	private String timeStampUserName;
	public String getTimeStampUserName() { return timeStampUserName; }
	public void setTimeStampUserName(String value) { timeStampUserName = value; }
	private String timeStampUserPassword;
	public String getTimeStampUserPassword() { return timeStampUserPassword; }
	public void setTimeStampUserPassword(String value) { timeStampUserPassword = value; }
	/**
	 * The last date and the last version triple use the same types as the reference group: a Date
	 * read with getDate plus three Integers.
	 */
	private Date lastDate;
	public Date getLastDate() { return lastDate; }
	public void setLastDate(Date value) { lastDate = value; }
	private Integer lastVerMajor;
	public Integer getLastVerMajor() { return lastVerMajor; }
	public void setLastVerMajor(Integer value) { lastVerMajor = value; }
	private Integer lastVerMinor;
	public Integer getLastVerMinor() { return lastVerMinor; }
	public void setLastVerMinor(Integer value) { lastVerMinor = value; }
	private Integer lastVerBuild;
	public Integer getLastVerBuild() { return lastVerBuild; }
	public void setLastVerBuild(Integer value) { lastVerBuild = value; }
	/**
	 * From here the accessors carry a "wfnz" prefix that the field names lack, and the XML element
	 * names follow the accessor spelling, for example "wfnzLnkBrands".
	 */
	private String lnkBrands;
	public String getwfnzLnkBrands() { return lnkBrands; }
	public void setwfnzLnkBrands(String value) { lnkBrands = value; }
	private String lnkProducts;
	public String getwfnzLnkProducts() { return lnkProducts; }
	public void setwfnzLnkProducts(String value) { lnkProducts = value; }
	private String brandPrefix;
	public String getwfnzBrandPrefix() { return brandPrefix; }
	public void setwfnzBrandPrefix(String value) { brandPrefix = value; }
	private String productPrefix;
	public String getwfnzProductPrefix() { return productPrefix; }
	public void setwfnzProductPrefix(String value) { productPrefix = value; }
	/**
	 * For the subscription group, the accessors and elements spell "Subscriptio" while the fields
	 * spell "subscription". Keep the element strings as they are, because they must match what the
	 * service sends.
	 */
	private Integer subscriptionState;
	public Integer getwfnzSubscriptioState() { return subscriptionState; }
	public void setwfnzSubscriptioState(Integer value) { subscriptionState = value; }
	private String subscriptionRgc;
	public String getwfnzSubscriptioRGC() { return subscriptionRgc; }
	public void setwfnzSubscriptioRGC(String value) { subscriptionRgc = value; }
	/**
	 * Subscription start and end are stored twice: as Date fields here and as Long epoch fields
	 * further down. They are read from separate elements, and nothing in this class keeps the two
	 * forms consistent.
	 */
	private Date subscriptionDateStart;
	public Date getwfnzSubscriptioDateStart() { return subscriptionDateStart; }
	public void setwfnzSubscriptioDateStart(Date value) { subscriptionDateStart = value; }
	private Date subscriptionDateEnd;
	public Date getwfnzSubscriptioDateEnd() { return subscriptionDateEnd; }
	public void setwfnzSubscriptioDateEnd(Date value) { subscriptionDateEnd = value; }
	private Integer subscriptionWorkStation;
	public Integer getwfnzSubscriptioWorkStation() { return subscriptionWorkStation; }
	public void setwfnzSubscriptioWorkStation(Integer value) { subscriptionWorkStation = value; }
	/**
	 * Workstation and evaluation are Integers taken as sent. This class does no range checks on
	 * them.
	 */
	private Integer subscriptionEvaluation;
	public Integer getwfnzSubscriptioEvaluation() { return subscriptionEvaluation; }
	public void setwfnzSubscriptioEvaluation(Integer value) { subscriptionEvaluation = value; }
	private String subscriptionFeatures;
	public String getwfnzSubscriptioFeatures() { return subscriptionFeatures; }
	public void setwfnzSubscriptioFeatures(String value) { subscriptionFeatures = value; }
	private String subscriptionOrderId;
	public String getwfnzSubscriptioOrderID() { return subscriptionOrderId; }
	public void setwfnzSubscriptioOrderID(String value) { subscriptionOrderId = value; }
	/**
	 * The field is named nextContactDate, but its accessor and element use
	 * "wfnzNotesNextContactDate".
	 */
	private Date nextContactDate;
	public Date getwfnzNotesNextContactDate() { return nextContactDate; }
	public void setwfnzNotesNextContactDate(Date value) { nextContactDate = value; }
	private String productTimeStampUrl;
	public String getwfnzProductTimeStampUrl() { return productTimeStampUrl; }
	public void setwfnzProductTimeStampUrl(String value) { productTimeStampUrl = value; }
	/**
	 * The numeric platform value and platformName, further down, are independent columns. Setting
	 * one does not update the other.
	 */
	private Integer platform;
	public Integer getPlatform() { return platform; }
	public void setPlatform(Integer value) { platform = value; }
	/**
	 * Epoch values are boxed Longs read with WSHelper.getLong. On output, String.valueOf prints
	 * them as plain digits, so 1500 becomes "1500".
	 */
	private Long subscriptionDateStartEpoch;
	public Long getwfnzSubscriptioDateStartUTCEpoch() { return subscriptionDateStartEpoch; }
	public void setwfnzSubscriptioDateStartUTCEpoch(Long value) { subscriptionDateStartEpoch = value; }
	private Long subscriptionDateEndEpoch;
	public Long getwfnzSubscriptioDateEndUTCEpoch() { return subscriptionDateEndEpoch; }
	public void setwfnzSubscriptioDateEndUTCEpoch(Long value) { subscriptionDateEndEpoch = value; }
	/**
	 * orderId is a separate column from subscriptionOrderId. They map to the "OrderID" and
	 * "wfnzSubscriptioOrderID" elements respectively.
	 */
	private String orderId;
	public String getOrderID() { return orderId; }
	public void setOrderID(String value) { orderId = value; }
	/**
	 * The purchase epoch and the activation days are stored side by side. This class never derives
	 * one from the other.
	 */
	private Long orderPurchaseEpoch;
	public Long getOrderPurchaseUTCEpoch() { return orderPurchaseEpoch; }
	public void setOrderPurchaseUTCEpoch(Long value) { orderPurchaseEpoch = value; }
	private Integer orderActivationDays;
	public Integer getOrderActivationDays() { return orderActivationDays; }
	public void setOrderActivationDays(Integer value) { orderActivationDays = value; }
	private String platformName;
	public String getPlatFormName() { return platformName; }
	public void setPlatFormName(String value) { platformName = value; }
	private String features;
	public String getFeatures() { return features; }
	public void setFeatures(String value) { features = value; }
	private Integer internalUse;
	public Integer getInternalUse() { return internalUse; }
	public void setInternalUse(Integer value) { internalUse = value; }
	private String reseller;
	public String getReseller() { return reseller; }
	public void setReseller(String value) { reseller = value; }
	private String renewalType;
	public String getRenewalType() { return renewalType; }
	public void setRenewalType(String value) { renewalType = value; }
	/**
	 * renewalPrice is a Double read with getDouble. On output, String.valueOf uses
	 * Double.toString, so 12.5 becomes "12.5", 10 becomes "10.0", and 1.0E7 keeps exponent form.
	 */
	private Double renewalPrice;
	public Double getRenewalPrice() { return renewalPrice; }
	public void setRenewalPrice(Double value) { renewalPrice = value; }
	private String dealerName;
	public String getDealerName() { return dealerName; }
	public void setDealerName(String value) { dealerName = value; }
	private String dealerLinkCode;
	public String getDealerLinkCode() { return dealerLinkCode; }
	public void setDealerLinkCode(String value) { dealerLinkCode = value; }
	private String dealerLinkInfo;
	public String getDealerLinkInfo() { return dealerLinkInfo; }
	public void setDealerLinkInfo(String value) { dealerLinkInfo = value; }
	/**
	 * The renewal period is an Integer under the "wfnzSubscriptioRenewalPeriod" element. The unit
	 * is not defined in this class.
	 */
	private Integer subscriptionRenewalPeriod;
	public Integer getwfnzSubscriptioRenewalPeriod() { return subscriptionRenewalPeriod; }
	public void setwfnzSubscriptioRenewalPeriod(Integer value) { subscriptionRenewalPeriod = value; }
	/**
	 * Three generic date slots and three generic text slots. They are handled like every other
	 * column and carry no fixed meaning here.
	 */
	private Date customDate01;
	public Date getCustomDate01() { return customDate01; }
	public void setCustomDate01(Date value) { customDate01 = value; }
	private Date customDate02;
	public Date getCustomDate02() { return customDate02; }
	public void setCustomDate02(Date value) { customDate02 = value; }
	private Date customDate03;
	public Date getCustomDate03() { return customDate03; }
	public void setCustomDate03(Date value) { customDate03 = value; }
	private String customText01;
	public String getCustomText01() { return customText01; }
	public void setCustomText01(String value) { customText01 = value; }
	private String customText02;
	public String getCustomText02() { return customText02; }
	public void setCustomText02(String value) { customText02 = value; }
	private String customText03;
	public String getCustomText03() { return customText03; }
	public void setCustomText03(String value) { customText03 = value; }
	/**
	 * Invoice-related subscription fields, stored as sent under "wfnzSubscriptioInvoice…" element
	 * names.
	 */
	private String subscriptionInvoiceRequestId;
	public String getwfnzSubscriptioInvoiceRequestId() { return subscriptionInvoiceRequestId; }
	public void setwfnzSubscriptioInvoiceRequestId(String value) { subscriptionInvoiceRequestId = value; }
	private String subscriptionInvoiceRenewalType;
	public String getwfnzSubscriptioInvoiceRenewalType() { return subscriptionInvoiceRenewalType; }
	public void setwfnzSubscriptioInvoiceRenewalType(String value) { subscriptionInvoiceRenewalType = value; }
	/**
	 * The only Boolean column. It is read with WSHelper.getBoolean, and fillXML writes it with a
	 * conditional that yields "true" or "false" instead of String.valueOf.
	 */
	private Boolean subscriptionInvoicePayed;
	public Boolean getwfnzSubscriptioInvoicePayed() { return subscriptionInvoicePayed; }
	public void setwfnzSubscriptioInvoicePayed(Boolean value) { subscriptionInvoicePayed = value; }
	private String subscriptionInvoiceExtreme;
	public String getwfnzSubscriptioInvoiceExtreme() { return subscriptionInvoiceExtreme; }
	public void setwfnzSubscriptioInvoiceExtreme(String value) { subscriptionInvoiceExtreme = value; }
	/**
	 * Anno and the waiting-payment flag are Integers like the other numeric flags, and no
	 * interpretation is applied to them.
	 */
	private Integer subscriptionInvoiceAnno;
	public Integer getwfnzSubscriptioInvoiceAnno() { return subscriptionInvoiceAnno; }
	public void setwfnzSubscriptioInvoiceAnno(Integer value) { subscriptionInvoiceAnno = value; }
	private Integer subscriptionWaitingPayment;
	public Integer getwfnzSubscriptioWaitingPayment() { return subscriptionWaitingPayment; }
	public void setwfnzSubscriptioWaitingPayment(Integer value) { subscriptionWaitingPayment = value; }
	/**
	 * A second set of renewal data for the package vendor license. It is kept apart from
	 * renewalType, renewalPrice and dealerLinkInfo, and has its own element names.
	 */
	private String pkgVendorLicRenewalType;
	public String getwfnzPkgVendorLicRenewalType() { return pkgVendorLicRenewalType; }
	public void setwfnzPkgVendorLicRenewalType(String value) { pkgVendorLicRenewalType = value; }
	private Double pkgVendorLicRenewalPrice;
	public Double getwfnzPkgVendorLicRenewalPrice() { return pkgVendorLicRenewalPrice; }
	public void setwfnzPkgVendorLicRenewalPrice(Double value) { pkgVendorLicRenewalPrice = value; }
	private String pkgVendorLicDealerLinkInfo;
	public String getwfnzPkgVendorLicDealerLinkInfo() { return pkgVendorLicDealerLinkInfo; }
	public void setwfnzPkgVendorLicDealerLinkInfo(String value) { pkgVendorLicDealerLinkInfo = value; }
	/**
	 * lockedVersion is a single String, unlike the reference and last versions, which are split
	 * into three Integers.
	 */
	private String lockedVersion;
	public String getwfnzLockedVersion() { return lockedVersion; }
	public void setwfnzLockedVersion(String value) { lockedVersion = value; }
	
	/**
	 * Static factory: returns null when WSHelper.isNull reports the element as absent, and
	 * otherwise returns a fully loaded instance. Any exception thrown by load propagates to the
	 * caller, so callers must handle both a null result and an exception.
	 */
	public static mrjLicSeLicenseRowData loadFrom(Element elem) throws Exception
	{
		if (WSHelper.isNull(elem))
			return null;
		mrjLicSeLicenseRowData item = new mrjLicSeLicenseRowData();
		// load is protected, so this factory is how code outside the class hierarchy gets an
		// instance filled from XML.
		item.load(elem);
		return item;
	}

	/**
	 * Fills this instance from an XML element. The base class reads its own columns first, then
	 * each field here is read by element name through a typed WSHelper reader, always with false
	 * as the third argument. Each call looks up its element by name, so the order of these calls
	 * does not affect the result, unlike the parcel methods.
	 */
	@Override
    protected void load(Element elem) throws Exception
	{
		//Base
		super.load(elem);
		// String columns use getString. The reader chosen must match the setter's parameter type,
		// or the call will not compile.
		setLnkPackages(WSHelper.getString(elem, "LnkPackages", false));
		setLnkPackageVendorLicensing(WSHelper.getString(elem, "LnkPackageVendorLicensing", false));
		setCode(WSHelper.getString(elem, "Code", false));
		setDealerCode(WSHelper.getString(elem, "DealerCode", false));
		setPromoCode(WSHelper.getString(elem, "PromoCode", false));
		// Date columns use getDate. How the element text is parsed into a Date is decided inside
		// WSHelper.
		setRefDate(WSHelper.getDate(elem, "RefDate", false));
		// Integer columns use getInteger. This covers flags such as Frozen as well as the version
		// parts.
		setRefVerMajor(WSHelper.getInteger(elem, "RefVerMajor", false));
		setRefVerMinor(WSHelper.getInteger(elem, "RefVerMinor", false));
		setRefVerBuild(WSHelper.getInteger(elem, "RefVerBuild", false));
		setFrozen(WSHelper.getInteger(elem, "Frozen", false));
		setAllowLiveUpdate(WSHelper.getInteger(elem, "AllowLiveUpdate", false));
		setAllowLicenseRecovery(WSHelper.getInteger(elem, "AllowLicenseRecovery", false));
		setNote(WSHelper.getString(elem, "Note", false));
		setUserName(WSHelper.getString(elem, "UserName", false));
		setUserSocialNumber(WSHelper.getString(elem, "UserSocialNumber", false));
		setUserCompanyName(WSHelper.getString(elem, "UserCompanyName", false));
		setUserCompanyVAT(WSHelper.getString(elem, "UserCompanyVAT", false));
		setUserMailAddress(WSHelper.getString(elem, "UserMailAddress", false));
		setUserMailPECAddress(WSHelper.getString(elem, "UserMailPECAddress", false));
		setUserResidenceAddress(WSHelper.getString(elem, "UserResidenceAddress", false));
		setUserResidenceZipCode(WSHelper.getString(elem, "UserResidenceZipCode", false));
		setUserResidenceCity(WSHelper.getString(elem, "UserResidenceCity", false));
		setUserResidenceProvince(WSHelper.getString(elem, "UserResidenceProvince", false));
		setUserResidenceCountry(WSHelper.getString(elem, "UserResidenceCountry", false));
		setUserTels(WSHelper.getString(elem, "UserTels", false));
		setUserNote(WSHelper.getString(elem, "UserNote", false));
		setMachineID(WSHelper.getString(elem, "MachineID", false));
		setInvoiceName(WSHelper.getString(elem, "InvoiceName", false));
		setInvoiceVAT(WSHelper.getString(elem, "InvoiceVAT", false));
		setInvoiceMailPEC(WSHelper.getString(elem, "InvoiceMailPEC", false));
		setInvoiceAddress(WSHelper.getString(elem, "InvoiceAddress", false));
		setInvoiceZipCode(WSHelper.getString(elem, "InvoiceZipCode", false));
		setInvoiceCity(WSHelper.getString(elem, "InvoiceCity", false));
		setInvoiceProvince(WSHelper.getString(elem, "InvoiceProvince", false));
		setInvoiceCountry(WSHelper.getString(elem, "InvoiceCountry", false));
		setInvoiceTels(WSHelper.getString(elem, "InvoiceTels", false));
		setInvoiceNote(WSHelper.getString(elem, "InvoiceNote", false));
		setTimeStampUserName(WSHelper.getString(elem, "TimeStampUserName", false));
		setTimeStampUserPassword(WSHelper.getString(elem, "TimeStampUserPassword", false));
		setLastDate(WSHelper.getDate(elem, "LastDate", false));
		setLastVerMajor(WSHelper.getInteger(elem, "LastVerMajor", false));
		setLastVerMinor(WSHelper.getInteger(elem, "LastVerMinor", false));
		setLastVerBuild(WSHelper.getInteger(elem, "LastVerBuild", false));
		setwfnzLnkBrands(WSHelper.getString(elem, "wfnzLnkBrands", false));
		setwfnzLnkProducts(WSHelper.getString(elem, "wfnzLnkProducts", false));
		setwfnzBrandPrefix(WSHelper.getString(elem, "wfnzBrandPrefix", false));
		setwfnzProductPrefix(WSHelper.getString(elem, "wfnzProductPrefix", false));
		setwfnzSubscriptioState(WSHelper.getInteger(elem, "wfnzSubscriptioState", false));
		setwfnzSubscriptioRGC(WSHelper.getString(elem, "wfnzSubscriptioRGC", false));
		setwfnzSubscriptioDateStart(WSHelper.getDate(elem, "wfnzSubscriptioDateStart", false));
		setwfnzSubscriptioDateEnd(WSHelper.getDate(elem, "wfnzSubscriptioDateEnd", false));
		setwfnzSubscriptioWorkStation(WSHelper.getInteger(elem, "wfnzSubscriptioWorkStation", false));
		setwfnzSubscriptioEvaluation(WSHelper.getInteger(elem, "wfnzSubscriptioEvaluation", false));
		setwfnzSubscriptioFeatures(WSHelper.getString(elem, "wfnzSubscriptioFeatures", false));
		setwfnzSubscriptioOrderID(WSHelper.getString(elem, "wfnzSubscriptioOrderID", false));
		setwfnzNotesNextContactDate(WSHelper.getDate(elem, "wfnzNotesNextContactDate", false));
		setwfnzProductTimeStampUrl(WSHelper.getString(elem, "wfnzProductTimeStampUrl", false));
		setPlatform(WSHelper.getInteger(elem, "Platform", false));
		// The epoch columns use getLong, because they are Long values rather than Integers.
		setwfnzSubscriptioDateStartUTCEpoch(WSHelper.getLong(elem, "wfnzSubscriptioDateStartUTCEpoch", false));
		setwfnzSubscriptioDateEndUTCEpoch(WSHelper.getLong(elem, "wfnzSubscriptioDateEndUTCEpoch", false));
		setOrderID(WSHelper.getString(elem, "OrderID", false));
		setOrderPurchaseUTCEpoch(WSHelper.getLong(elem, "OrderPurchaseUTCEpoch", false));
		setOrderActivationDays(WSHelper.getInteger(elem, "OrderActivationDays", false));
		setPlatFormName(WSHelper.getString(elem, "PlatFormName", false));
		setFeatures(WSHelper.getString(elem, "Features", false));
		setInternalUse(WSHelper.getInteger(elem, "InternalUse", false));
		setReseller(WSHelper.getString(elem, "Reseller", false));
		setRenewalType(WSHelper.getString(elem, "RenewalType", false));
		// Price columns use getDouble, matching their Double fields.
		setRenewalPrice(WSHelper.getDouble(elem, "RenewalPrice", false));
		setDealerName(WSHelper.getString(elem, "DealerName", false));
		setDealerLinkCode(WSHelper.getString(elem, "DealerLinkCode", false));
		setDealerLinkInfo(WSHelper.getString(elem, "DealerLinkInfo", false));
		setwfnzSubscriptioRenewalPeriod(WSHelper.getInteger(elem, "wfnzSubscriptioRenewalPeriod", false));
		setCustomDate01(WSHelper.getDate(elem, "CustomDate01", false));
		setCustomDate02(WSHelper.getDate(elem, "CustomDate02", false));
		setCustomDate03(WSHelper.getDate(elem, "CustomDate03", false));
		setCustomText01(WSHelper.getString(elem, "CustomText01", false));
		setCustomText02(WSHelper.getString(elem, "CustomText02", false));
		setCustomText03(WSHelper.getString(elem, "CustomText03", false));
		setwfnzSubscriptioInvoiceRequestId(WSHelper.getString(elem, "wfnzSubscriptioInvoiceRequestId", false));
		setwfnzSubscriptioInvoiceRenewalType(WSHelper.getString(elem, "wfnzSubscriptioInvoiceRenewalType", false));
		// The one Boolean column uses getBoolean.
		setwfnzSubscriptioInvoicePayed(WSHelper.getBoolean(elem, "wfnzSubscriptioInvoicePayed", false));
		setwfnzSubscriptioInvoiceExtreme(WSHelper.getString(elem, "wfnzSubscriptioInvoiceExtreme", false));
		setwfnzSubscriptioInvoiceAnno(WSHelper.getInteger(elem, "wfnzSubscriptioInvoiceAnno", false));
		setwfnzSubscriptioWaitingPayment(WSHelper.getInteger(elem, "wfnzSubscriptioWaitingPayment", false));
		setwfnzPkgVendorLicRenewalType(WSHelper.getString(elem, "wfnzPkgVendorLicRenewalType", false));
		setwfnzPkgVendorLicRenewalPrice(WSHelper.getDouble(elem, "wfnzPkgVendorLicRenewalPrice", false));
		setwfnzPkgVendorLicDealerLinkInfo(WSHelper.getString(elem, "wfnzPkgVendorLicDealerLinkInfo", false));
		setwfnzLockedVersion(WSHelper.getString(elem, "wfnzLockedVersion", false));
	}

	/**
	 * Builds a new "ns4:mrjLicSeLicenseRowData" element through the helper. fillXML then adds the
	 * base and own children to it, and the element is returned to the caller.
	 */
	@Override
    public Element toXMLElement(WSHelper helper, Element parent)
	{
		Element elem = helper.createElement("ns4:mrjLicSeLicenseRowData");
		fillXML(helper, elem);
		return elem;
	}

	/**
	 * Appends one child per column to elem. The base class writes its children first, then this
	 * class writes its own in declaration order. Every name carries the "ns4:" prefix, and every
	 * call passes false as the last argument.
	 */
	@Override
    public void fillXML(WSHelper helper, Element elem)
	{
		//Base
		super.fillXML(helper, elem);
		// String and numeric fields go through String.valueOf, so Integer 3 is written as "3".
		helper.addChild(elem, "ns4:LnkPackages", String.valueOf(lnkPackages), false);
		helper.addChild(elem, "ns4:LnkPackageVendorLicensing", String.valueOf(lnkPackageVendorLicensing), false);
		helper.addChild(elem, "ns4:Code", String.valueOf(Code), false);
		helper.addChild(elem, "ns4:DealerCode", String.valueOf(dealerCode), false);
		helper.addChild(elem, "ns4:PromoCode", String.valueOf(promoCode), false);
		// All seven Date columns use helper.stringValueOf, so they share one date format decided
		// by the helper.
		helper.addChild(elem, "ns4:RefDate", helper.stringValueOf(refDate), false);
		helper.addChild(elem, "ns4:RefVerMajor", String.valueOf(refVerMajor), false);
		helper.addChild(elem, "ns4:RefVerMinor", String.valueOf(refVerMinor), false);
		helper.addChild(elem, "ns4:RefVerBuild", String.valueOf(refVerBuild), false);
		helper.addChild(elem, "ns4:Frozen", String.valueOf(frozen), false);
		helper.addChild(elem, "ns4:AllowLiveUpdate", String.valueOf(allowLiveUpdate), false);
		helper.addChild(elem, "ns4:AllowLicenseRecovery", String.valueOf(allowLicenseRecovery), false);
		helper.addChild(elem, "ns4:Note", String.valueOf(Note), false);
		helper.addChild(elem, "ns4:UserName", String.valueOf(userName), false);
		helper.addChild(elem, "ns4:UserSocialNumber", String.valueOf(userSocialNumber), false);
		helper.addChild(elem, "ns4:UserCompanyName", String.valueOf(userCompanyName), false);
		helper.addChild(elem, "ns4:UserCompanyVAT", String.valueOf(userCompanyVAT), false);
		helper.addChild(elem, "ns4:UserMailAddress", String.valueOf(userMailAddress), false);
		helper.addChild(elem, "ns4:UserMailPECAddress", String.valueOf(userMailPECAddress), false);
		helper.addChild(elem, "ns4:UserResidenceAddress", String.valueOf(userResidenceAddress), false);
		helper.addChild(elem, "ns4:UserResidenceZipCode", String.valueOf(userResidenceZipCode), false);
		helper.addChild(elem, "ns4:UserResidenceCity", String.valueOf(userResidenceCity), false);
		helper.addChild(elem, "ns4:UserResidenceProvince", String.valueOf(userResidenceProvince), false);
		helper.addChild(elem, "ns4:UserResidenceCountry", String.valueOf(userResidenceCountry), false);
		helper.addChild(elem, "ns4:UserTels", String.valueOf(userTels), false);
		helper.addChild(elem, "ns4:UserNote", String.valueOf(userNote), false);
		helper.addChild(elem, "ns4:MachineID", String.valueOf(MachineID), false);
		helper.addChild(elem, "ns4:InvoiceName", String.valueOf(invoiceName), false);
		helper.addChild(elem, "ns4:InvoiceVAT", String.valueOf(invoiceVAT), false);
		helper.addChild(elem, "ns4:InvoiceMailPEC", String.valueOf(invoiceMailPEC), false);
		helper.addChild(elem, "ns4:InvoiceAddress", String.valueOf(invoiceAddress), false);
		helper.addChild(elem, "ns4:InvoiceZipCode", String.valueOf(invoiceZipCode), false);
		helper.addChild(elem, "ns4:InvoiceCity", String.valueOf(invoiceCity), false);
		helper.addChild(elem, "ns4:InvoiceProvince", String.valueOf(invoiceProvince), false);
		helper.addChild(elem, "ns4:InvoiceCountry", String.valueOf(invoiceCountry), false);
		helper.addChild(elem, "ns4:InvoiceTels", String.valueOf(invoiceTels), false);
		helper.addChild(elem, "ns4:InvoiceNote", String.valueOf(invoiceNote), false);
		helper.addChild(elem, "ns4:TimeStampUserName", String.valueOf(timeStampUserName), false);
		helper.addChild(elem, "ns4:TimeStampUserPassword", String.valueOf(timeStampUserPassword), false);
		helper.addChild(elem, "ns4:LastDate", helper.stringValueOf(lastDate), false);
		helper.addChild(elem, "ns4:LastVerMajor", String.valueOf(lastVerMajor), false);
		helper.addChild(elem, "ns4:LastVerMinor", String.valueOf(lastVerMinor), false);
		helper.addChild(elem, "ns4:LastVerBuild", String.valueOf(lastVerBuild), false);
		helper.addChild(elem, "ns4:wfnzLnkBrands", String.valueOf(lnkBrands), false);
		helper.addChild(elem, "ns4:wfnzLnkProducts", String.valueOf(lnkProducts), false);
		helper.addChild(elem, "ns4:wfnzBrandPrefix", String.valueOf(brandPrefix), false);
		helper.addChild(elem, "ns4:wfnzProductPrefix", String.valueOf(productPrefix), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioState", String.valueOf(subscriptionState), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioRGC", String.valueOf(subscriptionRgc), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioDateStart", helper.stringValueOf(subscriptionDateStart), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioDateEnd", helper.stringValueOf(subscriptionDateEnd), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioWorkStation", String.valueOf(subscriptionWorkStation), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioEvaluation", String.valueOf(subscriptionEvaluation), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioFeatures", String.valueOf(subscriptionFeatures), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioOrderID", String.valueOf(subscriptionOrderId), false);
		helper.addChild(elem, "ns4:wfnzNotesNextContactDate", helper.stringValueOf(nextContactDate), false);
		helper.addChild(elem, "ns4:wfnzProductTimeStampUrl", String.valueOf(productTimeStampUrl), false);
		helper.addChild(elem, "ns4:Platform", String.valueOf(platform), false);
		// The epoch Longs are written as decimal digits, for example 86400 becomes "86400".
		helper.addChild(elem, "ns4:wfnzSubscriptioDateStartUTCEpoch", String.valueOf(subscriptionDateStartEpoch), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioDateEndUTCEpoch", String.valueOf(subscriptionDateEndEpoch), false);
		helper.addChild(elem, "ns4:OrderID", String.valueOf(orderId), false);
		helper.addChild(elem, "ns4:OrderPurchaseUTCEpoch", String.valueOf(orderPurchaseEpoch), false);
		helper.addChild(elem, "ns4:OrderActivationDays", String.valueOf(orderActivationDays), false);
		helper.addChild(elem, "ns4:PlatFormName", String.valueOf(platformName), false);
		helper.addChild(elem, "ns4:Features", String.valueOf(features), false);
		helper.addChild(elem, "ns4:InternalUse", String.valueOf(internalUse), false);
		helper.addChild(elem, "ns4:Reseller", String.valueOf(reseller), false);
		helper.addChild(elem, "ns4:RenewalType", String.valueOf(renewalType), false);
		// The renewal price is formatted by Double.toString, for example 9.99 becomes "9.99".
		helper.addChild(elem, "ns4:RenewalPrice", String.valueOf(renewalPrice), false);
		helper.addChild(elem, "ns4:DealerName", String.valueOf(dealerName), false);
		helper.addChild(elem, "ns4:DealerLinkCode", String.valueOf(dealerLinkCode), false);
		helper.addChild(elem, "ns4:DealerLinkInfo", String.valueOf(dealerLinkInfo), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioRenewalPeriod", String.valueOf(subscriptionRenewalPeriod), false);
		helper.addChild(elem, "ns4:CustomDate01", helper.stringValueOf(customDate01), false);
		helper.addChild(elem, "ns4:CustomDate02", helper.stringValueOf(customDate02), false);
		helper.addChild(elem, "ns4:CustomDate03", helper.stringValueOf(customDate03), false);
		helper.addChild(elem, "ns4:CustomText01", String.valueOf(customText01), false);
		helper.addChild(elem, "ns4:CustomText02", String.valueOf(customText02), false);
		helper.addChild(elem, "ns4:CustomText03", String.valueOf(customText03), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioInvoiceRequestId", String.valueOf(subscriptionInvoiceRequestId), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioInvoiceRenewalType", String.valueOf(subscriptionInvoiceRenewalType), false);
		// Written as one of two literal strings chosen by a conditional on the Boolean field.
		helper.addChild(elem, "ns4:wfnzSubscriptioInvoicePayed", subscriptionInvoicePayed ? "true" : "false", false);
		helper.addChild(elem, "ns4:wfnzSubscriptioInvoiceExtreme", String.valueOf(subscriptionInvoiceExtreme), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioInvoiceAnno", String.valueOf(subscriptionInvoiceAnno), false);
		helper.addChild(elem, "ns4:wfnzSubscriptioWaitingPayment", String.valueOf(subscriptionWaitingPayment), false);
		helper.addChild(elem, "ns4:wfnzPkgVendorLicRenewalType", String.valueOf(pkgVendorLicRenewalType), false);
		helper.addChild(elem, "ns4:wfnzPkgVendorLicRenewalPrice", String.valueOf(pkgVendorLicRenewalPrice), false);
		helper.addChild(elem, "ns4:wfnzPkgVendorLicDealerLinkInfo", String.valueOf(pkgVendorLicDealerLinkInfo), false);
		// Last child written. Its element name keeps the accessor's "wfnz" prefix.
		helper.addChild(elem, "ns4:wfnzLockedVersion", String.valueOf(lockedVersion), false);
	}

	// Parcelabe
    @Override
    public int describeContents()
    {
        // 0 is the standard Parcelable result and means the parcel contains no file descriptors.
        return 0;
    }

    /**
     * Android calls this to rebuild the object from a Parcel. It constructs an empty instance and
     * lets readFromParcel fill both the base and own fields. newArray only allocates the typed
     * array that the framework fills.
     */
    public static final Parcelable.Creator<mrjLicSeLicenseRowData> CREATOR = new Parcelable.Creator<mrjLicSeLicenseRowData>()
    {
        @Override
        public mrjLicSeLicenseRowData createFromParcel(Parcel in)
        {
			mrjLicSeLicenseRowData v = new mrjLicSeLicenseRowData();
			v.readFromParcel(in);
			return v;
		}

        @Override
        public mrjLicSeLicenseRowData[] newArray(int size)
        {
            return new mrjLicSeLicenseRowData[size];
        }
    };

    /**
     * Writes the base class's state first and then every field with writeValue. writeValue records
     * a type tag before each value and accepts null, so readValue can return the same object type
     * or null. The order here is the contract with readFromParcel: every write must line up with
     * the read at the same position.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
		//Base
		super.writeToParcel(out, flags);
		// First field after the base class's data. It must stay the first value read after
		// super.readFromParcel.
		out.writeValue(lnkPackages);
		out.writeValue(lnkPackageVendorLicensing);
		out.writeValue(Code);
		out.writeValue(dealerCode);
		out.writeValue(promoCode);
		// A Date goes through writeValue's Serializable path, so it arrives as a Date again on the
		// reading side.
		out.writeValue(refDate);
		out.writeValue(refVerMajor);
		out.writeValue(refVerMinor);
		out.writeValue(refVerBuild);
		out.writeValue(frozen);
		out.writeValue(allowLiveUpdate);
		out.writeValue(allowLicenseRecovery);
		out.writeValue(Note);
		out.writeValue(userName);
		out.writeValue(userSocialNumber);
		out.writeValue(userCompanyName);
		out.writeValue(userCompanyVAT);
		out.writeValue(userMailAddress);
		out.writeValue(userMailPECAddress);
		out.writeValue(userResidenceAddress);
		out.writeValue(userResidenceZipCode);
		out.writeValue(userResidenceCity);
		out.writeValue(userResidenceProvince);
		out.writeValue(userResidenceCountry);
		out.writeValue(userTels);
		out.writeValue(userNote);
		out.writeValue(MachineID);
		out.writeValue(invoiceName);
		out.writeValue(invoiceVAT);
		out.writeValue(invoiceMailPEC);
		out.writeValue(invoiceAddress);
		out.writeValue(invoiceZipCode);
		out.writeValue(invoiceCity);
		out.writeValue(invoiceProvince);
		out.writeValue(invoiceCountry);
		out.writeValue(invoiceTels);
		out.writeValue(invoiceNote);
		out.writeValue(timeStampUserName);
		out.writeValue(timeStampUserPassword);
		out.writeValue(lastDate);
		out.writeValue(lastVerMajor);
		out.writeValue(lastVerMinor);
		out.writeValue(lastVerBuild);
		out.writeValue(lnkBrands);
		out.writeValue(lnkProducts);
		out.writeValue(brandPrefix);
		out.writeValue(productPrefix);
		out.writeValue(subscriptionState);
		out.writeValue(subscriptionRgc);
		out.writeValue(subscriptionDateStart);
		out.writeValue(subscriptionDateEnd);
		out.writeValue(subscriptionWorkStation);
		out.writeValue(subscriptionEvaluation);
		out.writeValue(subscriptionFeatures);
		out.writeValue(subscriptionOrderId);
		out.writeValue(nextContactDate);
		out.writeValue(productTimeStampUrl);
		out.writeValue(platform);
		out.writeValue(subscriptionDateStartEpoch);
		out.writeValue(subscriptionDateEndEpoch);
		out.writeValue(orderId);
		out.writeValue(orderPurchaseEpoch);
		out.writeValue(orderActivationDays);
		out.writeValue(platformName);
		out.writeValue(features);
		out.writeValue(internalUse);
		out.writeValue(reseller);
		out.writeValue(renewalType);
		// Both Double columns keep their exact value through the parcel, unlike the text form
		// produced in fillXML.
		out.writeValue(renewalPrice);
		out.writeValue(dealerName);
		out.writeValue(dealerLinkCode);
		out.writeValue(dealerLinkInfo);
		out.writeValue(subscriptionRenewalPeriod);
		out.writeValue(customDate01);
		out.writeValue(customDate02);
		out.writeValue(customDate03);
		out.writeValue(customText01);
		out.writeValue(customText02);
		out.writeValue(customText03);
		out.writeValue(subscriptionInvoiceRequestId);
		out.writeValue(subscriptionInvoiceRenewalType);
		// The Boolean column is written boxed, so a null value is carried through the parcel as
		// null.
		out.writeValue(subscriptionInvoicePayed);
		out.writeValue(subscriptionInvoiceExtreme);
		out.writeValue(subscriptionInvoiceAnno);
		out.writeValue(subscriptionWaitingPayment);
		out.writeValue(pkgVendorLicRenewalType);
		out.writeValue(pkgVendorLicRenewalPrice);
		out.writeValue(pkgVendorLicDealerLinkInfo);
		// Last value written. Any new field added after it must also be read after lockedVersion.
		out.writeValue(lockedVersion);
	}

    /**
     * Restores state in exactly the order writeToParcel wrote it, starting with the base class. If
     * two reads get out of step, same-typed fields silently swap values. A type mismatch fails at
     * the cast: for example, if refDate were read where lnkPackages was written, a String would be
     * cast to Date and a ClassCastException would be thrown. The method is final, so subclasses
     * cannot change this sequence.
     */
    @Override
    final void readFromParcel(Parcel in)
    {
		//Base
		super.readFromParcel(in);
		// readValue(null) uses the default class loader, which is enough for the String, Integer,
		// Long, Double, Boolean and Date values stored here.
		lnkPackages = (String) in.readValue(null);
		lnkPackageVendorLicensing = (String) in.readValue(null);
		Code = (String) in.readValue(null);
		dealerCode = (String) in.readValue(null);
		promoCode = (String) in.readValue(null);
		// The cast must match the type written at the same position. Here that is the Date written
		// as refDate.
		refDate = (Date) in.readValue(null);
		refVerMajor = (Integer) in.readValue(null);
		refVerMinor = (Integer) in.readValue(null);
		refVerBuild = (Integer) in.readValue(null);
		frozen = (Integer) in.readValue(null);
		allowLiveUpdate = (Integer) in.readValue(null);
		allowLicenseRecovery = (Integer) in.readValue(null);
		Note = (String) in.readValue(null);
		userName = (String) in.readValue(null);
		userSocialNumber = (String) in.readValue(null);
		userCompanyName = (String) in.readValue(null);
		userCompanyVAT = (String) in.readValue(null);
		userMailAddress = (String) in.readValue(null);
		userMailPECAddress = (String) in.readValue(null);
		userResidenceAddress = (String) in.readValue(null);
		userResidenceZipCode = (String) in.readValue(null);
		userResidenceCity = (String) in.readValue(null);
		userResidenceProvince = (String) in.readValue(null);
		userResidenceCountry = (String) in.readValue(null);
		userTels = (String) in.readValue(null);
		userNote = (String) in.readValue(null);
		MachineID = (String) in.readValue(null);
		invoiceName = (String) in.readValue(null);
		invoiceVAT = (String) in.readValue(null);
		invoiceMailPEC = (String) in.readValue(null);
		invoiceAddress = (String) in.readValue(null);
		invoiceZipCode = (String) in.readValue(null);
		invoiceCity = (String) in.readValue(null);
		invoiceProvince = (String) in.readValue(null);
		invoiceCountry = (String) in.readValue(null);
		invoiceTels = (String) in.readValue(null);
		invoiceNote = (String) in.readValue(null);
		timeStampUserName = (String) in.readValue(null);
		timeStampUserPassword = (String) in.readValue(null);
		lastDate = (Date) in.readValue(null);
		lastVerMajor = (Integer) in.readValue(null);
		lastVerMinor = (Integer) in.readValue(null);
		lastVerBuild = (Integer) in.readValue(null);
		lnkBrands = (String) in.readValue(null);
		lnkProducts = (String) in.readValue(null);
		brandPrefix = (String) in.readValue(null);
		productPrefix = (String) in.readValue(null);
		subscriptionState = (Integer) in.readValue(null);
		subscriptionRgc = (String) in.readValue(null);
		subscriptionDateStart = (Date) in.readValue(null);
		subscriptionDateEnd = (Date) in.readValue(null);
		subscriptionWorkStation = (Integer) in.readValue(null);
		subscriptionEvaluation = (Integer) in.readValue(null);
		subscriptionFeatures = (String) in.readValue(null);
		subscriptionOrderId = (String) in.readValue(null);
		nextContactDate = (Date) in.readValue(null);
		productTimeStampUrl = (String) in.readValue(null);
		platform = (Integer) in.readValue(null);
		// The epoch columns are read back as Long, matching the boxed Longs that were written.
		subscriptionDateStartEpoch = (Long) in.readValue(null);
		subscriptionDateEndEpoch = (Long) in.readValue(null);
		orderId = (String) in.readValue(null);
		orderPurchaseEpoch = (Long) in.readValue(null);
		orderActivationDays = (Integer) in.readValue(null);
		platformName = (String) in.readValue(null);
		features = (String) in.readValue(null);
		internalUse = (Integer) in.readValue(null);
		reseller = (String) in.readValue(null);
		renewalType = (String) in.readValue(null);
		renewalPrice = (Double) in.readValue(null);
		dealerName = (String) in.readValue(null);
		dealerLinkCode = (String) in.readValue(null);
		dealerLinkInfo = (String) in.readValue(null);
		subscriptionRenewalPeriod = (Integer) in.readValue(null);
		customDate01 = (Date) in.readValue(null);
		customDate02 = (Date) in.readValue(null);
		customDate03 = (Date) in.readValue(null);
		customText01 = (String) in.readValue(null);
		customText02 = (String) in.readValue(null);
		customText03 = (String) in.readValue(null);
		subscriptionInvoiceRequestId = (String) in.readValue(null);
		subscriptionInvoiceRenewalType = (String) in.readValue(null);
		// The cast to Boolean keeps a null written by writeToParcel as null.
		subscriptionInvoicePayed = (Boolean) in.readValue(null);
		subscriptionInvoiceExtreme = (String) in.readValue(null);
		subscriptionInvoiceAnno = (Integer) in.readValue(null);
		subscriptionWaitingPayment = (Integer) in.readValue(null);
		pkgVendorLicRenewalType = (String) in.readValue(null);
		pkgVendorLicRenewalPrice = (Double) in.readValue(null);
		pkgVendorLicDealerLinkInfo = (String) in.readValue(null);
		// Final read. It pairs with the lockedVersion write at the end of writeToParcel.
		lockedVersion = (String) in.readValue(null);
	}
}
