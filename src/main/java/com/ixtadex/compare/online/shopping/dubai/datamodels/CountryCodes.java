/*
 * Holds the list of country codes read from a response. Each entry wraps a single code taken from
 * the JSON key iso_code_2.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryCodes {

    /**
     * Has no initializer, so getCountries returns null unless the list has been set.
     */
    private ArrayList<CountryCode> countries;

    public ArrayList<CountryCode> getCountries() {
        return countries;
    }

    @Override
    public String toString() {
        return "CountryCodes{" +
                "countries=" + countries +
                '}';
    }

    /**
     * Wraps one country code; the constructor lets callers build entries directly as well as
     * through deserialization.
     */
    public static class CountryCode implements Serializable {

        /**
         * Filled from the JSON key iso_code_2, not from a key named countryCode.
         */
        @SerializedName("iso_code_2")
        private String countryCode;

        public CountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        @Override
        public String toString() {
            return "CountryCode{" +
                    "countryCode='" + countryCode + '\'' +
                    '}';
        }

    }

}
