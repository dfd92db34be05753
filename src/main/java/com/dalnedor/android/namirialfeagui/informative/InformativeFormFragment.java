/*
 * Shows an editable form of eight text fields, filled from the creation arguments and, after
 * recreation, from the saved state, and checks that none is empty before reporting to the host.
 * Values flow from a Bundle into the String fields and then into the TextInputLayout widgets in
 * onCreateView. collectData copies them back from the widgets before state is saved or the form is
 * checked. The same eight keys serve the arguments, the saved state and the result Bundle, and
 * setBundle writes all three. The host gets the fragment through sendResult only after canProcede
 * finds every field filled, and then reads the values with getResult.
 */
package com.dalnedor.android.namirialfeagui.informative;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Strings;

public class InformativeFormFragment extends InformativeFragment
{
    /**
     * Keys shared by the arguments, the saved state and the result Bundle; a host reading
     * getResult looks values up under these names.
     */
    public static final String	KEY_DEVICE_OWNER			= "deviceOwner";
    public static final String	KEY_DEVICE_OWNER_SHORT		= "deviceOwnerShort";
    public static final String	KEY_DEVICE_OWNER_EMAIL		= "deviceOwnerEmail";
    public static final String	KEY_DEVICE_OWNER_WEB		= "deviceOwnerWeb";
    public static final String	KEY_SOCIAL_NUMBER			= "socialNumber";
    public static final String	KEY_SURNAME_NAME			= "surnameName";
    public static final String	KEY_BIRTHPLACE				= "birthPlace";
    public static final String	KEY_BIRTHDATE				= "birthDate";

    /**
     * Last known field values; only onCreateView and collectData update them, so between calls
     * they can lag behind what the user typed.
     */
    private String				deviceOwner;
    private String				deviceOwnerShort;
    private String				deviceOwnerEmail;
    private String				deviceOwnerWeb;
    private String				socialNumber;
    private String				surnameName;
    private String				birthplace;
    private String				birthdate;


    /**
     * Input widgets bound in onCreateView; any of them is null if the layout lacks its id, and the
     * helper methods skip a null widget.
     */
    private TextInputLayout 	tvDeviceOwner;
    private TextInputLayout 	tvDeviceOwnerShort;
    private TextInputLayout 	tvDeviceOwnerEmail;
    private TextInputLayout 	tvDeviceOwnerWeb;
    private TextInputLayout 	tvSocialNumber;
    private TextInputLayout 	tvSurnameName;
    private TextInputLayout 	tvBirthPlace;
    private TextInputLayout 	tvBirthDate;

    /**
     * Stores all eight values as arguments; onCreateView reads them with an empty-string default,
     * and Bundle returns that default for a null value, so a null argument shows as an empty
     * field.
     */
    public static InformativeFormFragment newInstance(String deviceOwner, String deviceOwnerShort, String deviceOwnerEmail, String deviceOwnerWeb, String socialNumber, String surnameName, String birthPlace, String birthDate)
    {
        InformativeFormFragment fragment = new InformativeFormFragment();
        Bundle bundle = new Bundle();
        setBundle(bundle, deviceOwner, deviceOwnerShort, deviceOwnerEmail, deviceOwnerWeb, socialNumber, surnameName, birthPlace, birthDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parameters map to keys by position and are all Strings, so the compiler cannot catch two
     * values swapped by a caller.
     */
    private static void setBundle(Bundle bundle, String deviceOwner, String deviceOwnerShort, String deviceOwnerEmail, String deviceOwnerWeb, String socialNumber, String surnameName, String birthPlace, String birthDate)
    {
        bundle.putString(KEY_DEVICE_OWNER, deviceOwner);
        bundle.putString(KEY_DEVICE_OWNER_SHORT, deviceOwnerShort);
        bundle.putString(KEY_DEVICE_OWNER_EMAIL, deviceOwnerEmail);
        bundle.putString(KEY_DEVICE_OWNER_WEB, deviceOwnerWeb);
        bundle.putString(KEY_SOCIAL_NUMBER, socialNumber);
        bundle.putString(KEY_SURNAME_NAME,surnameName);
        bundle.putString(KEY_BIRTHPLACE, birthPlace);
        bundle.putString(KEY_BIRTHDATE, birthDate);
    }

    public InformativeFormFragment()
    {

    }

    /**
     * The form needs no extra action besides user input, so this does nothing.
     */
    @Override
    public void doSomething()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_informative_form, container, false);

        // getArguments is dereferenced directly, which works when the fragment was built through
        // newInstance.
        deviceOwner = getArguments().getString(KEY_DEVICE_OWNER, "");
        deviceOwnerShort = getArguments().getString(KEY_DEVICE_OWNER_SHORT, "");
        deviceOwnerEmail = getArguments().getString(KEY_DEVICE_OWNER_EMAIL, "");
        deviceOwnerWeb = getArguments().getString(KEY_DEVICE_OWNER_WEB, "");
        socialNumber = getArguments().getString(KEY_SOCIAL_NUMBER, "");
        surnameName = getArguments().getString(KEY_SURNAME_NAME, "");
        birthplace = getArguments().getString(KEY_BIRTHPLACE, "");
        birthdate = getArguments().getString(KEY_BIRTHDATE, "");

        // After recreation the saved state replaces the arguments, so text typed before a
        // configuration change is kept rather than reset to the initial values.
        if(savedInstanceState != null)
        {
            deviceOwner = savedInstanceState.getString(KEY_DEVICE_OWNER, "");
            deviceOwnerShort = savedInstanceState.getString(KEY_DEVICE_OWNER_SHORT, "");
            deviceOwnerEmail = savedInstanceState.getString(KEY_DEVICE_OWNER_EMAIL, "");
            deviceOwnerWeb = savedInstanceState.getString(KEY_DEVICE_OWNER_WEB, "");
            socialNumber = savedInstanceState.getString(KEY_SOCIAL_NUMBER, "");
            surnameName = savedInstanceState.getString(KEY_SURNAME_NAME, "");
            birthplace = savedInstanceState.getString(KEY_BIRTHPLACE, "");
            birthdate = savedInstanceState.getString(KEY_BIRTHDATE, "");
        }

        tvDeviceOwner = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_deviceOwner);
        tvDeviceOwnerShort = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_deviceOwnerShort);
        tvDeviceOwnerEmail = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_deviceOwnerEmail);
        tvDeviceOwnerWeb = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_deviceOwnerWeb);
        tvSocialNumber = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_socialNumber);
        tvSurnameName = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_surnameName);
        tvBirthPlace = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_birthplace);
        tvBirthDate = (TextInputLayout) view.findViewById(R.id.fragment_informative_form_birthdate);

        // Widgets are filled only after both sources are read, so they show the saved values when
        // there are any.
        setText(tvDeviceOwner, deviceOwner);
        setText(tvDeviceOwnerShort, deviceOwnerShort);
        setText(tvDeviceOwnerEmail, deviceOwnerEmail);
        setText(tvDeviceOwnerWeb, deviceOwnerWeb);
        setText(tvSocialNumber, socialNumber);
        setText(tvSurnameName, surnameName);
        setText(tvBirthPlace, birthplace);
        setText(tvBirthDate, birthdate);

        return view;
    }

    /**
     * value must be non-null; every caller passes a field that was read with an empty-string
     * default.
     */
    private void setText(@Nullable TextInputLayout v, @NonNull String value)
    {
        if(v != null)
        {
            v.getEditText().setText(value);
        }
    }

    /**
     * A missing widget yields an empty string, which canProcede then treats as a missing value.
     */
    private String getText(@Nullable TextInputLayout v)
    {
        return v != null ? v.getEditText().getText().toString() : "";
    }

    /**
     * Shows the localized "required" string as the widget's error.
     */
    private void setError(@Nullable TextInputLayout v)
    {
        if(v != null)
        {
            v.setError(getString(R.string.required));
        }
    }

    /**
     * Must run before setBundle whenever the saved state or the result should include the user's
     * edits.
     */
    private void collectData()
    {
        deviceOwner = getText(tvDeviceOwner);
        deviceOwnerShort = getText(tvDeviceOwnerShort);
        deviceOwnerEmail = getText(tvDeviceOwnerEmail);
        deviceOwnerWeb = getText(tvDeviceOwnerWeb);
        socialNumber = getText(tvSocialNumber);
        surnameName = getText(tvSurnameName);
        birthplace = getText(tvBirthPlace);
        birthdate = getText(tvBirthDate);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Reading the widgets first puts the user's edits into the saved state, and onCreateView
        // restores them on recreation.
        collectData();
        setBundle(outState, deviceOwner, deviceOwnerShort, deviceOwnerEmail, deviceOwnerWeb, socialNumber, surnameName, birthplace, birthdate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean canProcede()
    {
        // Every check runs, with no early exit, so all empty fields are marked at once; for
        // example, with only surname and birth date empty, both widgets get the error and false is
        // returned without notifying the host.
        collectData();
        boolean res = true;
        if(Strings.isNullOrEmpty(deviceOwner))
        {
            setError(tvDeviceOwner);
            res = false;
        }
        if(Strings.isNullOrEmpty(deviceOwnerShort))
        {
            setError(tvDeviceOwnerShort);
            res = false;
        }
        if(Strings.isNullOrEmpty(deviceOwnerEmail))
        {
            setError(tvDeviceOwnerEmail);
            res = false;
        }
        if(Strings.isNullOrEmpty(deviceOwnerWeb))
        {
            setError(tvDeviceOwnerWeb);
            res = false;
        }
        if(Strings.isNullOrEmpty(socialNumber))
        {
            setError(tvSocialNumber);
            res = false;
        }
        if(Strings.isNullOrEmpty(surnameName))
        {
            setError(tvSurnameName);
            res = false;
        }
        if(Strings.isNullOrEmpty(birthplace))
        {
            setError(tvBirthPlace);
            res = false;
        }
        if(Strings.isNullOrEmpty(birthdate))
        {
            setError(tvBirthDate);
            res = false;
        }

        // The host is notified only when all eight fields are non-empty, and the fields were just
        // refreshed by collectData, so its getResult call sees the current input.
        if(res)
        {
            sendResult();
        }

        return res;
    }

    @Override
    public Bundle getResult()
    {
        // Built from the fields as of the last collectData, not from the live widgets.
        Bundle res = new Bundle();
        setBundle(res, deviceOwner, deviceOwnerShort, deviceOwnerEmail, deviceOwnerWeb, socialNumber, surnameName, birthplace, birthdate);
        return res;
    }
}
