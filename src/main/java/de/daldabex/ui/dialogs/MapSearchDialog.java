/*
 * Builds an AlertDialog around an EditText and replaces the OK button's default listener once the
 * dialog is shown. searchCity geocodes the text and passes the first match to the callback, then
 * dismisses. When the text is empty, nothing is found or the lookup throws, the dialog stays open
 * with an error or a toast. init must be called before the user presses OK.
 */
package de.daldabex.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.daldabex.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Asks for a city and hands its position to the callback set through init.
 */
public class MapSearchDialog extends DialogFragment {

    public interface Callback {
        void onSearchCity(LatLng cityPosition);
    }

    /**
     * Set only through init and used in searchCity without a null check.
     */
    private Callback mCallback;

    public void init(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText cityEt = new EditText(getActivity());
        cityEt.setHint(R.string.city);

        // Null listeners leave Cancel with its default dismiss; OK's listener is replaced in
        // onShow.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog)
                .setTitle(getString(R.string.search))
                .setView(cityEt)
                .setPositiveButton(getString(android.R.string.ok), null)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create();

        // The positive button is wired once shown, so a wrong city keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton gives the button only once the dialog is shown, which is why this runs
                // in onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchCity(cityEt);
                    }
                });
            }
        });
        return dialog;
    }

    private void searchCity(EditText cityEt) {
        String city = cityEt.getText().toString();
        // Only an empty field is rejected here; text made only of spaces still goes to the
        // geocoder.
        if (city.length() == 0) {
            cityEt.setError(getString(R.string.please_insert_a_valid_city));
            return;
        }

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // At most one result is asked for, and only that first address is used.
            List<Address> addresses = geocoder.getFromLocationName(city, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                mCallback.onSearchCity(new LatLng(address.getLatitude(), address.getLongitude()));
                dismiss();
                return;
            }
        } catch (IOException e) {
            // A lookup failure ends in the same toast as an unknown city, and the dialog stays
            // open.
            e.printStackTrace();
        }
        Toast.makeText(getActivity(), getString(R.string.sry_couldnt_find_this_city_try_another), Toast.LENGTH_SHORT).show();
    }
}
