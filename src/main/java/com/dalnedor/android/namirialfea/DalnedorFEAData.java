/*
 * Plain data holders for signature handling: a signed field's validation and certificate details,
 * an empty field's placement on a page, the settings for drawing a new signature, and timed
 * pressure points of a stroke. The two field classes turn themselves into JSON text and back, with
 * serialize and deserialize using the same keys. The empty field also sorts by page and position.
 */
package com.dalnedor.android.namirialfea;

import android.graphics.Color;

import com.dalnedor.android.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DalnedorFEAData {

    /**
     * Carries what was read from a signed field and from the root and user entries of its
     * certificate; the JSON keys mostly match the field names, with the exceptions noted below.
     */
    public static class SignatureFieldSigned implements JsonSerializable<SignatureFieldSigned> {
        public String name;
        public boolean valid;
        public boolean coverWholeDocument;
        public String hashAlgorithm;
        public Calendar date;
        public Date certNotBefore;
        public Date certNotAfter;
        public String certAlgorithm;
        public String certRootState;
        public String certRootOrganization;
        public String certRootOrganizationUnity;
        public String certRootAuthority;
        public String certUserState;
        public String certUserOrganization;
        public String certUserName;
        public String certUserSerialNumber;
        public String location;
        public String reason;
        public String contactInfo;
        public int page;

        @Override
        public String serialize() {
            JSONObject object = new JSONObject();
            try {
                object.put("validity", valid);
                object.put("name", name);
                // The key is spelled "hashHalgorithm" here and in deserialize; renaming it in only
                // one place loses the value when it is read back.
                object.put("hashHalgorithm", hashAlgorithm);
                object.put("coverWholeDocument", coverWholeDocument);
                // Dates are stored as epoch milliseconds; a null date makes put remove the key, so
                // deserialize reads 0 and rebuilds the date at the epoch.
                object.put("date", date != null ? date.getTime().getTime() : null);
                // The stored text is the zone ID, which TimeZone.getTimeZone reads back in
                // deserialize.
                object.put("timezone", date != null ? date.getTimeZone().getID() : null);
                object.put("certNotBefore", certNotBefore != null ? certNotBefore.getTime() : null);
                object.put("certNotAfter", certNotAfter != null ? certNotAfter.getTime() : null);
                object.put("certAlgorithm", certAlgorithm);
                object.put("certRootState", certRootState);
                object.put("certRootOrganization", certRootOrganization);
                // The field certRootOrganizationUnity is written under the key
                // certRootOrganizationUnit, and deserialize reads it back from that same key.
                object.put("certRootOrganizationUnit", certRootOrganizationUnity);
                object.put("certRootAuthority", certRootAuthority);
                object.put("certUserState", certUserState);
                object.put("certUserOrganization", certUserOrganization);
                object.put("certUserName", certUserName);
                object.put("certUserSerialNumber", certUserSerialNumber);
                object.put("location", location);
                object.put("reason", reason);
                object.put("contactInfo", contactInfo);
                object.put("page", page);
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public SignatureFieldSigned deserialize(String s) {
            try {
                // Text that is not a JSON object throws JSONException here, which leads to the
                // null return below.
                JSONObject object = new JSONObject(s);
                SignatureFieldSigned signature = new SignatureFieldSigned();
                signature.valid = object.optBoolean("validity");
                signature.name = object.optString("name");
                signature.hashAlgorithm = object.optString("hashHalgorithm");
                signature.coverWholeDocument = object.optBoolean("coverWholeDocument");
                // This date and the two certificate dates always come back non-null, set to epoch
                // 0 when their key is absent.
                Date date = new Date(object.optLong("date"));
                // The calendar is built in the stored zone before setTime, so the instant is kept
                // and only the field view follows that zone; an unknown ID gives GMT, as
                // TimeZone.getTimeZone does.
                signature.date = Calendar.getInstance(TimeZone.getTimeZone(object.optString("timezone")));
                signature.date.setTime(date);
                signature.certNotBefore = new Date(object.optLong("certNotBefore"));
                signature.certNotAfter = new Date(object.optLong("certNotAfter"));
                signature.certAlgorithm = object.optString("certAlgorithm");
                signature.certRootState = object.optString("certRootState");
                signature.certRootOrganization = object.optString("certRootOrganization");
                signature.certRootOrganizationUnity = object.optString("certRootOrganizationUnit");
                signature.certRootAuthority = object.optString("certRootAuthority");
                signature.certUserState = object.optString("certUserState");
                signature.certUserOrganization = object.optString("certUserOrganization");
                signature.certUserName = object.optString("certUserName");
                signature.certUserSerialNumber = object.optString("certUserSerialNumber");
                signature.location = object.optString("location");
                signature.reason = object.optString("reason");
                signature.contactInfo = object.optString("contactInfo");
                signature.page = object.optInt("page");
                return signature;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Describes an unsigned field by name, required flag and a rectangle on a given page; sorting
     * a list of these orders it page by page.
     */
    public static class SignatureFieldEmpty implements JsonSerializable<SignatureFieldEmpty>, Comparable<SignatureFieldEmpty> {
        public boolean required;
        public String name;
        public String description;
        public float x;
        public float y;
        public float width;
        public float height;
        public int page;

        @Override
        public int compareTo(SignatureFieldEmpty o) {
            if (this.page < o.page)
                return -1;
            else if (this.page > o.page)
                return 1;
            else {
                if (this.y > o.y)
                    return -1;
                else if (this.y < o.y)
                    return 1;
                else {
                    if (this.x < o.x)
                        return -1;
                    else if (this.x > o.x)
                        return 1;
                    else
                        return 0;
                }
            }
        }

        @Override
        public String serialize() {
            JSONObject object = new JSONObject();
            try {
                object.put("name", name);
                object.put("description", description);
                object.put("required", required);
                // JSONObject.put rejects NaN and infinite numbers with JSONException, so such a
                // coordinate makes serialize return null.
                object.put("x", x);
                object.put("y", y);
                object.put("width", width);
                object.put("height", height);
                object.put("page", page);

                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public SignatureFieldEmpty deserialize(String s) {
            try {
                JSONObject object = new JSONObject(s);
                SignatureFieldEmpty signature = new SignatureFieldEmpty();
                signature.name = object.optString("name");
                signature.description = object.optString("description");
                signature.required = object.optBoolean("required", false);
                // optDouble on an absent key yields NaN, so a missing coordinate becomes
                // Float.NaN, while a missing page becomes 0.
                signature.x = (float) object.optDouble("x");
                signature.y = (float) object.optDouble("y");
                signature.width = (float) object.optDouble("width");
                signature.height = (float) object.optDouble("height");
                signature.page = object.optInt("page");
                return signature;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Settings for placing a new signature. Reason and contact info start from the two defaults,
     * and their setters ignore null, so those defaults stay in place.
     */
    public static class SignatureData {
        /**
         * These hold the same text as pdfDefaultContactInfo and pdfDefaultReason in
         * NamDSPDFConstants, but as separate copies, so changing one does not change the other.
         */
        public static final String DEFAULT_CONTACT_INFO = "Firma Grafometrica";
        public static final String DEFAULT_REASON = "AcmeSign SDK Android";

        String reason = DEFAULT_REASON;
        String contactInfo = DEFAULT_CONTACT_INFO;
        String title = "";
        /**
         * An Android ARGB color int, black unless setInkColor is called; unlike the text setters,
         * setInkColor accepts any value.
         */
        int inkColor = Color.BLACK;

        /**
         * pageIndex, certifyLevel, points and device have no setter here and start as 0, 0, null
         * and null until code in this package assigns them.
         */
        int pageIndex;
        int certifyLevel;
        ArrayList<StrokePoint> points;
        FCUtils.Device device;

        public SignatureData()
        {

        }

        public void setReason(String reason)
        {
            if(reason != null)
                this.reason = reason;
        }

        public void setContactInfo(String contactInfo)
        {
            if(contactInfo != null)
                this.contactInfo = contactInfo;
        }

        public void setInkColor(int inkColor)
        {
            this.inkColor = inkColor;
        }
    }

    /**
     * One sampled pen position with its timestamp and pressure, set through the constructor; its
     * fields stay public and mutable.
     */
    static final class StrokePoint {
        public StrokePoint(float x, float y, long time, float pressure) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.pressure = pressure;
        }

        public float x, y, pressure;
        public long time;
    }
}
