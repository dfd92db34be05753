/*
 * Shows the license held in a LicenseData object as three groups of text fields: license, user and
 * invoice. A caller hands over the data with setData, and setUpView later binds the layout's views
 * and fills them from it, or shows only the empty placeholder when there is no data or the data
 * reports itself empty. The license state is derived from the demo, frozen and expired flags and
 * colour-coded. Each user or invoice field is filled only when Strings.isNotNullOrEmptyAND accepts
 * its value, and hidden otherwise.
 */
package com.dalnedor.android.namirialfeagui.license;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnedor.android.namirialfea.license.LicenseData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LicenseViewerFragment extends LicenseFragment
{
	/**
	 * License being shown; null until setData is called, and both setUpView and getPromoCode treat
	 * null as no license.
	 */
	LicenseData mData;
	
	//View
	View mLicenseEmptyContainer;
	
	/**
	 * Group containers; setUpView shows all three for a non-empty license and hides all three
	 * otherwise.
	 */
	View mLicenseContainer;
	View mUserContainer;
	View mInvoiceContainer;
	
    /**
     * License-section fields, bound by id in setUpView, so they are null before that method runs.
     */
    TextView tiMachineId;
    TextView tiCode;
    TextView tiExpire;
    TextView tiState;
	
    /**
     * User-section fields; any whose value fails the emptiness check is set to GONE, and nothing
     * here makes it visible again.
     */
    TextView tiUserName;
    TextView tiUserResidenceAddress;
    TextView tiUserResidenceCity;
    TextView tiUserResidenceProvince;
    TextView tiUserResidenceCountry;
    TextView tiUserResidenceZipCode;
    TextView tiUserSocialNumber;
    TextView tiUserPhoneNumber;
    TextView tiUserCompany;
    TextView tiUserCompanyVat;
    TextView tiUserEmail;
    TextView tiUserPec;
    
    /**
     * Invoice-section fields, filled only when the combined invoice check in setUpView passes.
     */
    TextView tiInvoiceName;
    TextView tiInvoiceVat;
    TextView tiInvoiceAddress;
    TextView tiInvoiceZipCode;
    TextView tiInvoiceCountry;
    TextView tiInvoiceProvince;
    TextView tiInvoiceCity;
    TextView tiInvoiceEmailPec;
    TextView tiInvoicePhoneNumber;
	
	
	/**
	 * Only stores the reference; the screen is built from mData inside setUpView, so data set
	 * after that call is not shown until setUpView runs again.
	 */
	public void setData(LicenseData data)
	{
		mData = data;
	}
	
	/**
	 * Returns an empty string rather than null when no license has been set, so callers need no
	 * null check.
	 */
	public String getPromoCode()
	{
		if(mData != null)
			return mData.getPromoCode();
		
		return "";
	}
	
	@Override
	protected int getLayoutId()
	{
		// Layout that setUpView searches for every id it looks up.
		return R.layout.fragment_license_viewer;
	}
	
	@Override
	protected void setUpView(View view, Bundle arguments)
	{
		// All views are looked up before the data check, so both the filled and the empty branch
		// can toggle their visibility.
		mLicenseEmptyContainer = view.findViewById(R.id.fragment_license_viewer_license_empty);
		
		mLicenseContainer = view.findViewById(R.id.fragment_license_viewer_license);
		mUserContainer = view.findViewById(R.id.fragment_license_viewer_user);
		mInvoiceContainer = view.findViewById(R.id.fragment_license_viewer_invoice);
		
		tiMachineId = (TextView) view.findViewById(R.id.fragment_license_viewer_license_machineid);
		tiCode = (TextView) view.findViewById(R.id.fragment_license_viewer_license_code);
		tiExpire = (TextView) view.findViewById(R.id.fragment_license_viewer_license_expire);
		tiState = (TextView) view.findViewById(R.id.fragment_license_viewer_license_state);

		tiUserName = (TextView) view.findViewById(R.id.fragment_license_viewer_user_name);
		tiUserResidenceAddress = (TextView) view.findViewById(R.id.fragment_license_viewer_user_residence_address);
		tiUserResidenceCity = (TextView) view.findViewById(R.id.fragment_license_viewer_user_residence_city);
		tiUserResidenceProvince = (TextView) view.findViewById(R.id.fragment_license_viewer_user_residence_province);
		tiUserResidenceCountry = (TextView) view.findViewById(R.id.fragment_license_viewer_user_residence_country);
		tiUserResidenceZipCode = (TextView) view.findViewById(R.id.fragment_license_viewer_user_residence_zip_code);
		tiUserSocialNumber = (TextView) view.findViewById(R.id.fragment_license_viewer_user_social_number);
		tiUserPhoneNumber = (TextView) view.findViewById(R.id.fragment_license_viewer_user_phone_number);
		tiUserCompany = (TextView) view.findViewById(R.id.fragment_license_viewer_user_company);
		tiUserCompanyVat = (TextView) view.findViewById(R.id.fragment_license_viewer_user_company_vat);
		tiUserEmail = (TextView) view.findViewById(R.id.fragment_license_viewer_user_email);
		tiUserPec = (TextView) view.findViewById(R.id.fragment_license_viewer_user_pec);
		
		tiInvoiceName = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_name);
		tiInvoiceVat = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_vat);
		tiInvoiceAddress = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_address);
		tiInvoiceZipCode = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_zipcode);
		tiInvoiceCountry = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_country);
		tiInvoiceProvince = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_province);
		tiInvoiceCity = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_city);
		tiInvoiceEmailPec = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_emailpec);
		tiInvoicePhoneNumber = (TextView) view.findViewById(R.id.fragment_license_viewer_invoice_phonenumber);
		
        tiMachineId = (TextView) view.findViewById(R.id.fragment_license_viewer_license_machineid);
        tiCode = (TextView) view.findViewById(R.id.fragment_license_viewer_license_code);
        tiExpire = (TextView) view.findViewById(R.id.fragment_license_viewer_license_expire);
        tiState = (TextView) view.findViewById(R.id.fragment_license_viewer_license_state);
		
		// A LicenseData that exists but reports isEmpty gets the same placeholder screen as a
		// missing one.
		if(mData != null && !mData.isEmpty())
		{
			mLicenseEmptyContainer.setVisibility(View.GONE);
			
			mLicenseContainer.setVisibility(View.VISIBLE);
			mUserContainer.setVisibility(View.VISIBLE);
			mInvoiceContainer.setVisibility(View.VISIBLE);
			
			//Data
			String machineId = mData.getMachineID();
			String licenseCode = mData.getLicenseCode();
			
			Date date = mData.getExpireDate();
			// Stays empty when the license has no expiry date, leaving the expiry field blank.
			String strExpire = "";
			
			if(date != null)
			{
				// Two-digit day, two-digit month and four-digit year separated by slashes; the
				// locale only affects digit rendering, not the field order.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				
				strExpire = simpleDateFormat.format(date);
			}
			
			String state = "";
			
			// Baseline colour for both fields, kept by every case below that sets no colour of its
			// own.
			tiState.setTextColor(Color.BLACK);
			tiExpire.setTextColor(Color.BLACK);
			
			// Only demo licenses can be frozen or expired here; any non-demo license is labelled
			// valid in green whatever its expiry date.
			if(mData.isDemo())
			{
				// Frozen takes precedence: a demo that is both frozen and expired shows the frozen
				// label in blue, with the expiry date left black.
				if(mData.isFrozen())
				{
					state = getString(R.string.license_frozen);
					tiState.setTextColor(Color.BLUE);
				}
				else if(mData.isExpired())
				{
					state = getString(R.string.license_expired);
					tiState.setTextColor(Color.RED);
					tiExpire.setTextColor(Color.RED);
				}
			}
			else
			{
				state = getString(R.string.license_valid);
				tiState.setTextColor(Color.GREEN);
			}
			
			tiState.setText(state);
			
			tiMachineId.setText(machineId);
			tiCode.setText(licenseCode);
			tiExpire.setText(strExpire);
			
			// Each user value is read from the license and then shown or hidden on its own, so one
			// missing field does not hide the rest of the section.
			String userName = mData.getUserName();
			String userResidenceAddress = mData.getUserResidenceAddress();
			String userResidenceCity = mData.getUserResidenceCity();
			String userResidenceProvince = mData.getUserResidenceProvince();
			String userResidenceCountry = mData.getUserResidenceCountry();
			String userResidenceZipCode = mData.getUserResidenceZipCode();
			String userSocialNumber = mData.getUserSocialNumber();
			String userPhoneNumber = mData.getUserTels();
			String userCompany = mData.getUserCompanyName();
			String userCompanyVat = mData.getUserCompanyVAT();
			String userEmail = mData.getUserMailAddress();
			String userPec = mData.getUserMailPECAddress();
			
			// When the check fails, the field is hidden instead of left blank, so it takes no
			// space in the layout.
			if(Strings.isNotNullOrEmptyAND(userName))
				tiUserName.setText(userName);
			else
				tiUserName.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userResidenceAddress))
				tiUserResidenceAddress.setText(userResidenceAddress);
			else
				tiUserResidenceAddress.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userResidenceCity))
				tiUserResidenceCity.setText(userResidenceCity);
			else
				tiUserResidenceCity.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userResidenceProvince))
				tiUserResidenceProvince.setText(userResidenceProvince);
			else
				tiUserResidenceProvince.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userResidenceCountry))
				tiUserResidenceCountry.setText(userResidenceCountry);
			else
				tiUserResidenceCountry.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userResidenceZipCode))
				tiUserResidenceZipCode.setText(userResidenceZipCode);
			else
				tiUserResidenceZipCode.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userSocialNumber))
				tiUserSocialNumber.setText(userSocialNumber);
			else
				tiUserSocialNumber.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userPhoneNumber))
				tiUserPhoneNumber.setText(userPhoneNumber);
			else
				tiUserPhoneNumber.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userCompany))
				tiUserCompany.setText(userCompany);
			else
				tiUserCompany.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userCompanyVat))
				tiUserCompanyVat.setText(userCompanyVat);
			else
				tiUserCompanyVat.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userEmail))
				tiUserEmail.setText(userEmail);
			else
				tiUserEmail.setVisibility(View.GONE);
			
			if(Strings.isNotNullOrEmptyAND(userPec))
				tiUserPec.setText(userPec);
			else
				tiUserPec.setVisibility(View.GONE);
			
			// Invoice values are gathered first because the whole group is tested together before
			// any single field is touched.
			String invoiceName = mData.getInvoiceName();
			String invoiceVat = mData.getInvoiceVAT();
			String invoiceAddress = mData.getInvoiceAddress();
			String invoiceZipCode = mData.getInvoiceZipCode();
			String invoiceCountry = mData.getInvoiceCountry();
			String invoiceProvince = mData.getInvoiceProvince();
			String invoiceCity = mData.getInvoiceCity();
			String invoicePec = mData.getInvoiceMailPEC();
			String invoicePhoneNumber = mData.getInvoiceTels();
			
			// When this combined check fails, the invoice container is hidden as a whole instead
			// of field by field.
			if(Strings.isNotNullOrEmptyAND(invoiceName, invoiceVat,
										   invoiceAddress, invoiceZipCode,
										   invoiceCountry, invoiceProvince,
										   invoiceCity, invoicePec,
										   invoicePhoneNumber))
			{
				// Each invoice field still gets its own check, hiding just that field when its
				// value is rejected.
				if(Strings.isNotNullOrEmptyAND(invoiceName))
					tiInvoiceName.setText(invoiceName);
				else
					tiInvoiceName.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoiceVat))
					tiInvoiceVat.setText(invoiceVat);
				else
					tiInvoiceVat.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoiceAddress))
					tiInvoiceAddress.setText(invoiceAddress);
				else
					tiInvoiceAddress.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoiceZipCode))
					tiInvoiceZipCode.setText(invoiceZipCode);
				else
					tiInvoiceZipCode.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoiceCountry))
					tiInvoiceCountry.setText(invoiceCountry);
				else
					tiInvoiceCountry.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoiceProvince))
					tiInvoiceProvince.setText(invoiceProvince);
				else
					tiInvoiceProvince.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoiceCity))
					tiInvoiceCity.setText(invoiceCity);
				else
					tiInvoiceCity.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoicePec))
					tiInvoiceEmailPec.setText(invoicePec);
				else
					tiInvoiceEmailPec.setVisibility(View.GONE);
				
				if(Strings.isNotNullOrEmptyAND(invoicePhoneNumber))
					tiInvoicePhoneNumber.setText(invoicePhoneNumber);
				else
					tiInvoicePhoneNumber.setVisibility(View.GONE);
			}
			else
				mInvoiceContainer.setVisibility(View.GONE);
		}
		else
		{
			// No license: only the placeholder is shown, and none of the text fields receive
			// values.
			mLicenseEmptyContainer.setVisibility(View.VISIBLE);
			
			mLicenseContainer.setVisibility(View.GONE);
			mUserContainer.setVisibility(View.GONE);
			mInvoiceContainer.setVisibility(View.GONE);
		}
	}
}
