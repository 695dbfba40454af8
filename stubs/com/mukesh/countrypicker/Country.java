// Stand-in for the country-picker library's Country: ISO codes and English names from
// java.util.Locale.
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Locale;

public class Country {

    private final String code;
    private final String name;

    private Country(String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The country of a two-letter ISO code in any case, or null for an unknown code. */
    public static Country getCountryByISO(String countryIsoCode) {
        String code = countryIsoCode.toUpperCase(Locale.ROOT);
        return Arrays.asList(Locale.getISOCountries()).contains(code) ? new Country(code) : null;
    }

    /** The country of the SIM card, or null when there is no SIM country. */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getSimCountryIso() == null
                || telephonyManager.getSimCountryIso().isEmpty()) {
            return null;
        }
        return getCountryByISO(telephonyManager.getSimCountryIso());
    }
}
