/*
 * Holds the fields of one license and derives its state from them. The license counts as demo when
 * it is frozen, expired or empty. Expiry follows subscriptionState, not expire. getRemainingDays
 * treats subscriptionState as a day count as of lastUpdate and subtracts the whole days elapsed
 * since then. The two certificate getters share one path: if the license is not demo, they look up
 * the stored license codes through NativeLicense and take the certificate stored for the first
 * code. They Base64-decode that certificate, and fall back to a built-in Base64 value when the
 * license is demo or nothing usable is stored.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.util.Base64;

import java.util.Date;

/**
 * Holds one license's identity, user, invoice and state fields. The stored licenses of the
 * multi-license manager are the subclass multilicense.License, which it fills through the setters.
 */
public class LicenseData
{
    /**
     * If this or licenseCode is null or empty, isEmpty returns true, which in turn makes isDemo
     * true and sends the certificate getters to their built-in fallback.
     */
    private String machineID;
    private String licenseCode;

    //User Data
    private String userName;
    private String userSocialNumber;
    private String userCompanyName;
    private String userCompanyVAT;
    private String userMailAddress;
    private String userMailPECAddress;
    private String userResidenceAddress;
    private String userResidenceZipCode;
    private String userResidenceCity;
    private String userResidenceProvince;
    private String userResidenceCountry;
    private String userTels;
    private String userNote;

    //Invoice Data
    private String invoiceName;
    private String invoiceVAT;
    private String invoiceMailPEC;
    private String invoiceAddress;
    private String invoiceZipCode;
    private String invoiceCity;
    private String invoiceProvince;
    private String invoiceCountry;
    private String invoiceTels;
    private String invoiceNote;

    //Generic data
    private String dealerCode;
    private String promoCode;
    private String brand;
    /**
     * Values of 0 or below make isExpired true. getRemainingDays subtracts elapsed days from it,
     * so it acts as a day count as of lastUpdate; the default 1 means a fresh object is neither
     * expired nor at zero days.
     */
    private int subscriptionState = 1;
    /**
     * Any non-zero value, negative ones included, makes isFrozen true.
     */
    private int frozen = 0;
    /**
     * Milliseconds since the epoch as taken by java.util.Date; only getExpireDate reads it, and
     * values of 0 or below, like the default -1, mean no date.
     */
    private long expire = -1;
    /**
     * Milliseconds since the epoch; values of 0 or below, like the default -1, mark it as unset
     * for getRemainingDays and getMillisSinceLastUpdate.
     */
    private long lastUpdate = -1;

    /**
     * Protected, so instances come only from subclasses or from code in this package.
     */
    protected LicenseData()
    {
    }

    /**
     * The accessors are final, so subclasses cannot change how these fields are read or written.
     * The setters store whatever they are given, null included, without checks.
     */
    public final String getMachineID()
    {
        return machineID;
    }

    public final void setMachineID(String   s   )
    {
        machineID = s;
    }

    public final String getLicenseCode()
    {
        return licenseCode;
    }


    public final void setLicenseCode(String   s   )
    {
        licenseCode = s;
    }


    public final String getUserName()
    {
        return userName;
    }

    public final void setUserName(String   s   )
    {
        userName = s;
    }

    public final String getUserSocialNumber()
    {
        return userSocialNumber;
    }
    public final void setUserSocialNumber(String   s   )
    {
        userSocialNumber = s;
    }

    public final String getUserCompanyName()
    {
        return userCompanyName;
    }
    public final void setUserCompanyName(String   s   )
    {
        userCompanyName = s;
    }

    public final String getUserCompanyVAT()
    {
        return userCompanyVAT;
    }
    public final void setUserCompanyVAT(String   s   )
    {
        userCompanyVAT = s;
    }

    public final String getUserMailAddress()
    {
        return userMailAddress;
    }
    public final void setUserMailAddress(String   s   )
    {
        userMailAddress = s;
    }

    public final String getUserMailPECAddress()
    {
        return userMailPECAddress;
    }
    public final void setUserMailPECAddress(String   s   )
    {
        userMailPECAddress = s;
    }

    public final String getUserResidenceAddress()
    {
        return userResidenceAddress;
    }
    public final void setUserResidenceAddress(String   s   )
    {
        userResidenceAddress = s;
    }

    public final String getUserResidenceZipCode()
    {
        return userResidenceZipCode;
    }
    public final void setUserResidenceZipCode(String   s   )
    {
        userResidenceZipCode = s;
    }

    public final String getUserTels()
    {
        return userTels;
    }
    public final void setUserTels(String   s   )
    {
        userTels = s;
    }

    public final String getUserResidenceCountry()
    {
        return userResidenceCountry;
    }
    public final void setUserResidenceCountry(String   s   )
    {
        userResidenceCountry = s;
    }

    public final String getUserResidenceCity()
    {
        return userResidenceCity;
    }
    public final void setUserResidenceCity(String   s   )
    {
        userResidenceCity = s;
    }

    public final String getUserResidenceProvince()
    {
        return userResidenceProvince;
    }
    public final void setUserResidenceProvince(String   s   )
    {
        userResidenceProvince = s;
    }

    public final String getUserNote()
    {
        return userNote;
    }
    public final void setUserNote(String   s   )
    {
        userNote = s;
    }
    /////////////////////////////////////////////////////////

    public final String getInvoiceName()
    {
        return invoiceName;
    }
    public final void setInvoiceName(String   s   )
    {
        invoiceName = s;
    }
    public final String getInvoiceVAT()
    {
        return invoiceVAT;
    }
    public final void setInvoiceVAT(String   s   )
    {
        invoiceVAT = s;
    }

    public final String getInvoiceMailPEC()
    {
        return invoiceMailPEC;
    }
    public final void setInvoiceMailPEC(String   s   )
    {
        invoiceMailPEC = s;
    }

    public final String getInvoiceAddress()
    {
        return invoiceAddress;
    }
    public final void setInvoiceAddress(String   s   )
    {
        invoiceAddress = s;
    }

    public final String getInvoiceZipCode()
    {
        return invoiceZipCode;
    }
    public final void setInvoiceZipCode(String   s   )
    {
        invoiceZipCode = s;
    }

    public final String getInvoiceCity()
    {
        return invoiceCity;
    }
    public final void setInvoiceCity(String   s   )
    {
        invoiceCity = s;
    }

    public final String getInvoiceProvince()
    {
        return invoiceProvince;
    }
    public final void setInvoiceProvince(String   s   )
    {
        invoiceProvince = s;
    }

    public final String getInvoiceCountry()
    {
        return invoiceCountry;
    }
    public final void setInvoiceCountry(String   s   )
    {
        invoiceCountry = s;
    }

    public final String getInvoiceTels()
    {
        return invoiceTels;
    }
    public final void setInvoiceTels(String   s   )
    {
        invoiceTels = s;
    }

    public final String getInvoiceNote()
    {
        return invoiceNote;
    }
    public final void setInvoiceNote(String   s   )
    {
        invoiceNote = s;
    }

    public final String getDealerCode()
    {
        return dealerCode;
    }
    public final void setDealerCode(String   s   )
    {
        dealerCode = s;
    }

    public final String getPromoCode()
    {
        return promoCode;
    }
    public final void setPromoCode(String   s   )
    {
        promoCode = s;
    }
    public final String getBrand()
    {
        return brand;
    }
    public final void setBrand(String   s   )
    {
        brand = s;
    }
    ///////////////////////////////////////////////
    public final void setSubscriptionState(int   s   )
    {
        // Changes both isExpired and the base from which getRemainingDays counts down.
        subscriptionState = s;
    }
    public final void setExpire(long   s   )
    {
        // Only affects getExpireDate; isExpired and getRemainingDays do not read expire.
        expire = s;
    }

    public final void setLastUpdate(long   s   )
    {
        // Sets the reference moment for getRemainingDays; a stored value of 0 or below makes
        // getRemainingDays return 0.
        lastUpdate = s;
    }
    public final void setFrozen(int   s   )
    {
        // Any non-zero value freezes the license and so makes isDemo true.
        frozen = s;
    }
    /////////////////////////////////////////////
    public final Date getExpireDate(  )
    {
        // Both 0 and the default -1 yield null, so callers must handle a null date.
        if( expire > 0 )
        {
            return new Date(expire);
        }
        else
            return null;
    }

    public final boolean isExpired(  )
    {
        // Expiry depends only on subscriptionState; a past expire timestamp does not make this
        // true.
        return ( subscriptionState <= 0 );
    }

   //return the remaining days to expire time subscription
    public final int getRemainingDays( )
    {

        // count is -1 when lastUpdate is unset. It becomes negative below -1 when the clock is
        // earlier than lastUpdate, and the next step then yields diff -1.
        long count = lastUpdate > 0? System.currentTimeMillis()-lastUpdate : -1;
        //From millis to days
        int diff = count > -1? Math.round(count/(1000*60*60*24f)) : -1;
        // For example, subscriptionState 30 with lastUpdate 10 days ago gives count 864000000,
        // diff 10 and result 20. Math.round on the float means 36 hours (1.5 days) counts as 2
        // days. The result goes negative once the days elapsed exceed subscriptionState, for
        // instance 5 - 8 = -3. It is 0 whenever diff is -1.
        return diff >= 0?subscriptionState - diff:0;

    }
    /**
     * Returns -1 when lastUpdate is unset; otherwise returns the raw elapsed
     * milliseconds, which can be negative if the clock moved back.
     */
    protected final long getMillisSinceLastUpdate(  )
    {
        return lastUpdate > 0?  System.currentTimeMillis()-lastUpdate : -1;
    }

    public final boolean isFrozen(  )
    {
        // Compares against zero, not one, so any non-zero flag means frozen.
        return frozen != 0;
    }
    public final boolean isDemo()
    {
        // A license is demo if any one of the three checks holds. Both certificate getters use
        // this to decide between the stored and the built-in certificate.
        return isFrozen() || isExpired() || isEmpty();
    }
    public final boolean isEmpty()
    {
        // Only null and the exact empty string count as empty; a whitespace-only machineID or
        // licenseCode is treated as present.
        return (this.machineID == null || this.machineID.equals(""))
                || (this.licenseCode == null || this.licenseCode.equals(""));
    }

    public final byte[] getCertificate(Context context)
    {
        // A demo license skips the native lookup entirely and goes straight to the built-in
        // fallback below.
        if( !isDemo() )
        {
            String certificate = null;

            // The lookup uses whatever code NativeLicense lists first, not this object's
            // licenseCode field, so with several stored licenses the certificate belongs to the
            // first listed one.
            String[] codes = NativeLicense.getMultiLicenseCodes(context);
            if (codes != null && codes.length > 0)
                certificate = NativeLicense.getMultiCertificate(context, codes[0]);

            // A null or empty stored value falls through to the built-in fallback.
            // android.util.Base64.decode throws IllegalArgumentException on malformed input, and
            // it is not caught here.
            if (certificate != null && !certificate.equals(""))
                return Base64.decode(certificate, Base64.DEFAULT);
        }
        //Built-in demo keystore, used when no licensed certificate is available
        return Base64.decode("MIILYAIBAzCCCxkGCSqGSIb3DQEHAaCCCwoEggsGMIILAjCCBa4GCSqGSIb3DQEHAaCCBZ8EggWbMIIFlzCCBZMGCyqGSIb3DQEMCgECoIIE+zCCBPcwKQYKKoZIhvcNAQwBAzAbBBQolYbQYrw0et/ibzDc+xkGi+pfQAIDAMNQBIIEyNKtld5HLcPJLHS3HqMv9qbPSpqG/eQB4jr4LuAVEgMzG8jLWhYTrqDY5DCgnW6UPK9oaDgnu2ccd1torVPIdGwxpAcxMkdJeeqdfIYWqw62liLblSbhECJ4JlsWhuzihu93ZUtAguy3VPJnJixI+jMWA8uBKeRDSD0O1/F7YBszbaLRC3LXrZZ3yGzWINhkOomdCdd8KY+h+DcU/17lxCPFS1Diaw7f/CAhSME8/Y7CPe9ZGRnpYIRFW9AlTGa2My2bBSCSpbfEQsPZtU57Fg07u/I094EgDJDebgd96dC46Nle62fV8jlR/lKrqTsy+KlgkNkg9GD2T33GnMKCXw9yI8IO+x4PTS941kQj2y3jdIauxxXzf+d5CzJ30k7TZ4FV04NdHFF565Q7qAn0tDp0Rw5YqutlJuzYIDXvLf5KvA7faOCUIBIcsPOp98K0xqKDxAheBKEF4xRaHXxqnx2TolFQy/cwixOoMuUgap1HJpFzor8VH6dJ/fxEm5/zibfrZtK8rw+S195dhnbu/jjqaE+tkbZ7Bj30Q6uEJoFsOwSih4Bv7eHMgThhH2D3vanVJjXETytt+7Pscf18FmR5bmVdBEHOiJGpMVLYIhYG27N8nKhp2v0L2Um8EerHashx30Q//qK72WUAPQ1qgATdoXsqvMYsYbLYPHKYRWgA9FAXda/U2JXP7u/d1wnJcJQV3gxN8KQ44Mdb2CdCT4Vg9LtmHl4nUMNrGnX2taxG6fQW0TDgqtTQES8ReZ2D44fIqLyEUhLfxFgUNKelsj/R8+JWanNPEcAyn+F/dr6vFSq6STuWG/K1nCs7ns42UWF2YMjT9eV/zL3BO9cdKxE6UEEzJ2CGm2C4b93dsuRJ1fWnFmMoaTx6WkchplsdXWGhuemvc2dlC9iOz0+9vAAJVwnriqEGTKGLFUCOxzGcg+Kl4vFuDZpzX4gociOYSKnmMlgLd++kVqSOrCE6AbXgnASB2S3B62bCjS9RW3NfXMbCMy1EMh9XvOjIWBUIRRn5RY9hc8rR00dCMfXC4dI8oQudF6IEJakAD0n3hj5NtAzjKdi6TNxLcjI/0CbhmVYdm7rWBjeJT48i3rswm1Im/nvuf2CbRXixMnNlNbwjqs52JuSUscbOVrc2za+AJ0hW+Dc9LEKKoy4qp56U25RcfyXThSrydk9O5VvzEz/uxrckvR3QrgW6jgjeBEThaqP7Bh6BKy9xYPY1ZVqmYT2JYHgoGhEklULPRCTggBo1ibwYiG/8zNoQZtqxMTQC3xhgJpEmEiRqR4TUMbxSEfDycOzj0DuwQ80sKVjeNvzv/kbFGnPt3rKcvh9056VurtGM3RHnObOL47p7hsevjzLjJQ3tgLZSLnWnI9Es27EnPqKM4hZRw9G3aAQgvma6pBa9pTioB6zDmz7FEtjWJjeriQvRd1849Upjyk2vW6vn8oXyFielCwua+axAe6vIMPZPXxno89JeqPdpJwWEuUvBzZ3wN7u+4qPhBC3xjrjOFeWwczSdiHvsdwmyVaZJ9VDC7ymcscx6TJAVRXbzEDMfFWK76on0pEVpzVwpuCt/fbf2cBoZmm/kAnQKjys5vhqJ3rQFol+yAwUUT1wWw9RsUZnCVn9uiTGBhDBfBgkqhkiG9w0BCRQxUh5QAGYAaQByAG0AYQAgAGcAcgBhAGYAbwBjAGUAcgB0AGEAIAAoAGYAZQBhACkAIAAoAG4AYQBtAGkAcgBpAGEAbAAgAGMAYQAgAHAAawBpACkwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTU1MTk0ODgwODEwMzCCBUwGCSqGSIb3DQEHBqCCBT0wggU5AgEAMIIFMgYJKoZIhvcNAQcBMCkGCiqGSIb3DQEMAQYwGwQUixPeb8jSI9QSaLMkiAXp+FMTJNUCAwDDUICCBPgoZRZaO8fiBMczuUDI/8OulQE1yzPwW+E0UZysTUzeV/qSN/4KJxTkSAbg52EcVonMQzohdS1IJS4pvdG8jXDdB37qSau7KzMBuA3trH3cP+3r4ZcWh/usg7UeXeuyGDDv/DMKG7BMrLYQWRppPIfp56DXRG1s4yNFRaG5jAd4WWvHxV6ZQDyZIHHV1J7jbpbSzCunKfdvTmgfLaXE+4ataWJznQOGcMzRyj7j1yb65iLXsstcV9JTcfsvDR5f/dpHewWaE06OQJhxaZF6VJoa/Z8i7viO+/I6hOqKBuk5Kqsk3bo8l1ZReCsVgFAJAmbeaY0dzOWKQu2xmKk31qWOddrl1aMfEXps0mHQiVIdj3C3YfQw1uiiru6DDkpSK+S2w+nlnMmZG0yON97WscVP0j9sv97kfM2awFZfHjHToBe+1B8uS2W1RpRZ7it/XmHhDL9qDaWDBzjsYEylx4P9cuFu46zPNhVttkZUcT/k0a/5/7MYvz3JsYXswAG1yI3sX4kNsEANz5wilRQsKNrxqszzMX7Tr4u5mLQwUmnp4dYisQBKUKR+de8cnrUbXprHLYeUqJL7aUre7FNd9uLxn4lkcfyuE4LgE0gy4nBihMXuRBEIvBZSLLP49p/aHZ2GRZfPksZWWpm3RbfA1cW8yr5g0bRyTrcPuzMiaLIPdKg8+RuvmuEuZ0CAUOpWXM/0R52B3vjA0r4Dg6pAHxs6VPdzJIX7Ys5udH+cU+p3GxAnS5wkP8jnu6/pd4fIMDDJ69n87hWZ1Dmga8sZPKpnEnAOqFW2NevHm6wrnumXpGm0P4ICvmAzNszXcSC9k1GyMQCnXg1bvv3CJ2KjBxf70qa37GkD7bQsNqFZYfMkikQ+UzcVrSo0nqkTpOuwiCuz5xvoYbRs6q25hLFCv2OvuclHJUw3Vkh4u6NgeT6IUBbPLo2Hk204GlGdmr4mC0HWFn72c4ChJsXPJ7kNRoJYxTHXMAMLbS3cBrhafGvIBVBBUfo1yN5gpmBNFl8uUeXK78dbkvhsTCYBTQWqTKTDyJQXITVuprEUf1/S8y6MC8tkIzBC8ODS8Bq6xMQnmtp1IJG19vB5xdfV2Cgxl0OXnTicYmMBXVNyG4LnMFkph+OjbVSIrAgsxlbADeXavwEs9kL0aBuhs/QveI7HDCfHJaub5GgDYR+C3SLPLWlha8RXSWf7CDYJ0mwtkts6bFAtS8VAIUgXaMUIaiHZP9vYAufdDEa9QysuEF4NgsCfEG0rLcgHzYsG90vV0Rt6NqPwFfHLFuFhycduD+AI/iBSiMeYOiTinDrDPjYwcxXRofunyS+Gk73KhH4e+MBYSVoMKoRRgLTLSfJbeG1UNQCam6NUxkbYKMcciUR+SO2on6aLdQ4vnaF0P+sEuAUrI9GkcTXnE5I8e6bWglKabMdrXIBJRlRbLn29xDmQ3rlhQ9AuX0p4egUWdP7ulfmlnabKS1w1+GDgjgfYga4dPsUcpT6ZFnswa4DXbfaywoBPOfQ18yDPvnCIhhHoTwVCMajGjCyPgpUTfXkGY4z2RiDFDPnM5o2YxbBKZzqZn5sHKl6m1uWpjIR251OF+u7XFAmGiokqr0gFVimbwxA+yDRRZjSGzl+2cedDO0lAKPzJ1ufzXGZFXxFZobU3Xikbjlqs+6Kqw5h55OszNXyOYW8MRvOUm6nEfk0wPjAhMAkGBSsOAwIaBQAEFOmdEseRZSds5tqmeM5q4YzAadl/BBQY4O1SA9XF6yTULAPg+8GbnXFIcgIDAYag", Base64.DEFAULT);

    }

    /**
     * Takes the same path as getCertificate, but reads the brand certificate that NativeLicense
     * stores for the first listed license code.
     */
    public final byte[] getCertificateBrand(Context context)
    {
        if( !isDemo() )
        {
            String brandCertificate = null;

            // As in getCertificate, a null or empty code list leaves brandCertificate null, which
            // leads to the built-in fallback.
            String[] codes = NativeLicense.getMultiLicenseCodes(context);
            if (codes != null && codes.length > 0)
                brandCertificate = NativeLicense.getMultiCertificateBrand(context, codes[0]);

            // A stored value is used only when it is non-empty; otherwise the built-in brand
            // certificate is returned.
            if(brandCertificate != null && !brandCertificate.equals(""))
                return Base64.decode(brandCertificate, Base64.DEFAULT);
        }
        //Built-in demo brand certificate, used when no licensed one is available
        return Base64.decode("MIIDZzCCAk+gAwIBAgIBADANBgkqhkiG9w0BAQsFADB3MQswCQYDVQQGEwJJVDELMAkGA1UECBMCQU4xEzARBgNVBAcTClNFTklHQUxMSUExFjAUBgNVBAoTDU5BTUlSSUFMIFRFU1QxFjAUBgNVBAsTDU5BTUlSSUFMIFRFU1QxFjAUBgNVBAMTDU5BTUlSSUFMIFRFU1QwHhcNMTIxMDEwMDAwMDAwWhcNMTMxMDEwMDAwMDAwWjB3MQswCQYDVQQGEwJJVDELMAkGA1UECBMCQU4xEzARBgNVBAcTClNFTklHQUxMSUExFjAUBgNVBAoTDU5BTUlSSUFMIFRFU1QxFjAUBgNVBAsTDU5BTUlSSUFMIFRFU1QxFjAUBgNVBAMTDU5BTUlSSUFMIFRFU1QwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDGru8ywMQ//NiSdNIqe4zo+xMLBd7ufcx+h0zbXLCzm2Vb1i2LiTvu2tfDfwIQFfihUHdOjQjvXxkA+mrxjnAaxyxJ6DbeD/u0A3uIJ+VSe7NoKcJB9sWEb0SCPjRqSIS9fXK6i2pVpDvrfoxHYJNyMTU3RtSaA9HK7tUOrPLFJdDsizGvstYrTJIrn4einYRPm/BQoNDzwmiO6FPYPIOS1W125F+nUAbnHqFqK1NhMc1YjjmGXfUxd8J+F+TGGXO4WVKrKHlTvAj21OQbEnVf58XVVv1HUtTZvWCpHvC8+osVIg7NhlG1iYNDWy6kq4eSvqSExOkvBVHiQ2UakD6JAgMBAAEwDQYJKoZIhvcNAQELBQADggEBAESWVHFaHK8CgiEySnFZ9dqcK4Nglu0lAgtN0cYq5s5REWk9FvNYzo/fkrTHO5wimKFeBGJqAWwL6LuHZcmlm2PTlGyWmyL3JDnJ4++kLw7iYtAOaL8FE0d4L6x+OBGGBvIJRFNQ/90dqNQG8I/ZazlF+thYLAggWan7UPnjF4QIaOtmggm23Ct0swhcKjWfASMOP1RiFHk1pJi5a65m63nrJ4vzzaBj6w0y+iUZZKrEii3mxltofEwRbfZwf7abMIPUhugSmsQ0tmM478c562bwm4KVKSil1kvEBNAleFN9zKyFdDaFV/JWHrOgsiqPboeglURa1nVpuIAX9WHqKzo=", Base64.DEFAULT);

    }
}
