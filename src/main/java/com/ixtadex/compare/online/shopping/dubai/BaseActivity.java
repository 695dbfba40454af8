/*
 * Base for activities that depend on a country: it builds the list of supported countries and
 * settles the current country code before the subclass continues. onCreate reads country codes
 * from a private "countries" file, or from the bundled asset of the same name when that read
 * fails. It also asks the server for codes to overwrite that file, then turns the loaded codes
 * into Country objects, falling back to DEFAULT_COUNTRY alone. The current country comes from
 * PreferencesHelper. When none is stored, the SIM is used, and an unsupported SIM country gets the
 * default plus a picker dialog. Several branches cast this to MainActivity and send any failure to
 * Crashlytics.
 */
package com.ixtadex.compare.online.shopping.dubai;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.ixtadex.compare.online.shopping.dubai.datamodels.CountryCodes;
import com.ixtadex.compare.online.shopping.dubai.handlers.TaskHandler;
import com.ixtadex.compare.online.shopping.dubai.utils.PreferencesHelper;
import com.ixtadex.compare.online.shopping.dubai.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Lowercase ISO code, matching what is stored through PreferencesHelper.
     */
    public String currentCountry;
    public Country country;
    public List<Country> countryList;

    /**
     * Used when no codes load, when the SIM gives no country, or when the SIM country is not in
     * countryList.
     */
    public static String DEFAULT_COUNTRY = "in";

    private List<CountryCodes.CountryCode> countryCodeList;
    public CountryPicker countryPicker;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Only the local picker is configured and shown, in the unsupported-SIM branch.
        // countryPicker is exposed to subclasses as created here.
        CountryPicker picker = CountryPicker.newInstance("Select Country");
        countryPicker = CountryPicker.newInstance("Select Country");

        // The list built below comes from loadCountries. fetchCountries only writes the file from
        // its callback, so codes it returns are read by a later loadCountries call.
        loadCountries();
        fetchCountries();

        if (countryList == null)
            countryList = new ArrayList<>();

        // Each code maps through Country.getCountryByISO. If nothing loaded, the list holds just
        // the default country, e.g. only "in".
        if (countryCodeList != null && countryCodeList.size() > 0) {
            for (CountryCodes.CountryCode countryCode : countryCodeList) {
                countryList.add(Country.getCountryByISO(countryCode.getCountryCode()));
            }
        } else {
            countryList.add(Country.getCountryByISO(DEFAULT_COUNTRY));
        }

        currentCountry = PreferencesHelper.getCurrentCountry();
        // An empty stored value means no country has been chosen yet.
        if (currentCountry.isEmpty()) {
            country = Country.getCountryFromSIM(this);

            if (country == null) {
                country = Country.getCountryByISO(DEFAULT_COUNTRY);
                currentCountry = DEFAULT_COUNTRY;
            } else {
                // Matching is on lowercase codes, so a SIM code of "AE" is compared as "ae".
                if (isSupportedCountry(country.getCode().toLowerCase())) {
                    currentCountry = country.getCode().toLowerCase();
                } else {
                    // The default is stored right away, and the picker's listener can overwrite it
                    // if the user picks a country.
                    currentCountry = DEFAULT_COUNTRY;
                    country = Country.getCountryByISO(currentCountry);

                    picker.setCountriesList(countryList);
                    // Saves the chosen code, rebuilds the Country, closes the dialog, then asks
                    // MainActivity to refresh its menu and page. A failing cast from another
                    // subclass is recorded to Crashlytics.
                    picker.setListener((name, code, dialCode, flagResId) -> {
                        PreferencesHelper.setCurrentCountry(code.toLowerCase());
                        currentCountry = code.toLowerCase();
                        country = Country.getCountryByISO(currentCountry);
                        picker.dismiss();

                        try {
                            ((MainActivity) BaseActivity.this).changeCountryMenuTitle();
                            ((MainActivity) BaseActivity.this).showOrHideNavigationMenu();
                            ((MainActivity) BaseActivity.this).managePageElements();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });

                    picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                }
            }

            // Every first-run branch persists a code here, so later launches take the
            // stored-country path.
            PreferencesHelper.setCurrentCountry(currentCountry);
        } else {
            // With a stored code, only the menu title and navigation menu are refreshed, with no
            // page refresh as in the picker listener.
            country = Country.getCountryByISO(currentCountry);
            try {
                ((MainActivity) BaseActivity.this).changeCountryMenuTitle();
                ((MainActivity) BaseActivity.this).showOrHideNavigationMenu();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void fetchCountries() {
        // When offline, the refresh is skipped silently. onError also does nothing, so the
        // existing file stays as it is.
        if (!Utils.isNetworkConnected(this)) {
            return;
        }

        TaskHandler.getInstance().fetchCountries(this, new TaskHandler.ResponseHandler<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    writeJsonFile(response);
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * Replaces the private "countries" file with the whole response JSON, which loadCountries
     * later parses as CountryCodes. Failures are only printed.
     */
    private void writeJsonFile(JSONObject jsonObject) {
        try {
            FileOutputStream fos = openFileOutput("countries", Context.MODE_PRIVATE);
            fos.write(jsonObject.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while reading or parsing the file falls back to the asset. For example, on a
     * first launch with no file, openFileInput throws and the asset is used. If both fail,
     * countryCodeList stays null and onCreate keeps only the default.
     */
    public void loadCountries() {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream;
        BufferedReader reader;
        try {
            inputStream = openFileInput("countries");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            inputStream.close();
            Gson gson = new Gson();
            countryCodeList = gson.fromJson(builder.toString(), CountryCodes.class).getCountries();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Without this reset, partial text already read from the file would be prepended
                // to the asset's JSON.
                builder.setLength(0); // drops what the file gave
                inputStream = getAssets().open("countries");
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                inputStream.close();
                Gson gson = new Gson();
                countryCodeList = gson.fromJson(builder.toString(), CountryCodes.class).getCountries();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Case-insensitive comparison of the given code against each Country's code in countryList.
     */
    private boolean isSupportedCountry(String code) {
        for (Country country : countryList) {
            if (country.getCode().toLowerCase().equals(code.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same font wrapping as the other activities, so Calligraphy fonts apply here too.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
