// Stand-in for the country-picker library's dialog: lists the given countries by name; a tap
// hands the country to the listener, which dismisses the picker. There are no dial codes or
// flags here, so those arguments are empty.
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CountryPicker extends DialogFragment {

    private List<Country> countries = new ArrayList<>();
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        this.countries = countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) names[i] = countries.get(i).getName();
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("dialogTitle"))
                .setItems(names, (dialog, which) -> {
                    Country country = countries.get(which);
                    if (listener != null) listener.onSelectCountry(country.getName(), country.getCode(), "", 0);
                })
                .create();
    }
}
