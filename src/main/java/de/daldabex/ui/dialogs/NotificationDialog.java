/*
 * Shows a dialog where the user picks a city, a radius in kilometres and whether spot and news
 * notifications are on, then saves the choices to Preferences and registers the device for push.
 * onCreateDialog fills the widgets from Preferences, and the location button fills the city field
 * by reverse geocoding the last known position. On OK with spot notifications checked,
 * validateUserInput geocodes the city and stores it, registerOnServer starts a background GCM
 * registration, and saveUserSettings writes the remaining values. Every dismissal, Cancel
 * included, starts registration again, reading coordinates and radius back from Preferences.
 */
package de.daldabex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;

import de.daldabex.R;
import de.daldabex.net.PushDeviceService;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.push.PushDevice;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.SpotLocationUtils;
import de.daldabex.utils.UIUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationDialog extends DialogFragment{

    private static final String TAG = NotificationDialog.class.getSimpleName();

    private View mRootView;

    @Bind(R.id.et_search_city)
    EditText mCityEt;

    @Bind(R.id.seekbar_radius)
    SeekBar mRadiusSeekbar;

    @Bind(R.id.cb_spot_notifiactions)
    CheckBox mCbSpotPush;

    @Bind(R.id.cb_news_notifiactions)
    CheckBox mCbNewsPush;

    /**
     * Coordinates of the chosen city; null until the location button finds a position or
     * validation geocodes the city, and saveUserSettings stores them only when set.
     */
    private LatLng mCityPosition;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog built below takes the view through
        // setView; the bound fields are usable only after ButterKnife.bind.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notifications, null);
        ButterKnife.bind(this, mRootView);

        final Context context = getContext();

        boolean newsPushEnabled = Preferences.hasNewsPushEnabled(context);
        mCbNewsPush.setChecked(newsPushEnabled);

        final boolean spotPushEnabled = Preferences.hasSpotPushEnabled(context);

        // Container whose children follow the spot notification checkbox: enabled and
        // accent-tinted when checked, disabled with the disabled colour otherwise.
        final ViewGroup locationContainer = ButterKnife.findById(mRootView, R.id.ll_location_container);
        ImageButton myLocationBtn = ButterKnife.findById(mRootView, R.id.my_position);
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainUserPositon();
            }
        });

        final String cityText = Preferences.getPushForCity(context);
        if (cityText != null)
            mCityEt.setText(cityText);

        int radius = Preferences.getRadiusForPush(context);
        // The seekbar progress is taken directly as kilometres, so progress 25 is shown as "25 km"
        // both here and in the change listener.
        mRadiusSeekbar.setProgress(radius);
        final TextView kmTv  = ButterKnife.findById(mRootView, R.id.tv_radius);
        kmTv.setText(Preferences.getRadiusForPush(context) + " km");

        mRadiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                kmTv.setText(String.valueOf(progress) + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mCbSpotPush.setChecked(spotPushEnabled);
        mCbSpotPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                disableAllChilds(isChecked, locationContainer);
            }
        });

        // The positive button gets a null listener here and its real handler in onShow, because
        // AlertDialog dismisses itself after a button listener set through the builder runs;
        // replacing the button's click listener once shown lets invalid input keep the dialog
        // open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog)
                .setTitle(getString(R.string.notification))
                .setPositiveButton(getString(android.R.string.ok), null)
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.setView(mRootView);

        // Applies the saved state once before showing, since the checkbox listener was attached
        // after setChecked and fires only on later changes.
        disableAllChilds(spotPushEnabled, locationContainer);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With spot notifications off nothing is validated or registered here; the
                        // settings are still saved and the dialog closes.
                        boolean closeDialog = true;

                        // no need to validate if user deactived push now
                        if (mCbSpotPush.isChecked()) {
                            closeDialog = validateUserInput();

                            // A failed validation leaves the dialog open with the field error or
                            // toast visible and saves nothing.
                            if (!closeDialog )
                                return;

                            registerOnServer();
                        }

                        saveUserSettings();
                        if (closeDialog)
                            dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including Cancel and the OK path that already called
        // registerOnServer, so that path starts two registrations.
        registerOnServer(); // always try to register on server
    }

    /**
     * Obtains a GCM registration id on an AsyncTask background thread and hands it to
     * sendRegistrationToServer; an IOException from register is printed and no request is sent.
     */
    private void registerOnServer() {
        final Context context  = getContext();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");

                    sendRegistrationToServer(context, regid);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
         .execute(null, null, null);
    }

    /**
     * Builds a PushDevice from the token plus the location and radius stored in Preferences, not
     * from the widgets, and sends it with Retrofit's asynchronous registerDevice; a success needs
     * no handling and a failure is only logged.
     */
    private void sendRegistrationToServer(Context context, String token) {
        PushDevice pushDevice = new PushDevice();
        pushDevice.deviceToken = token;
        pushDevice.latitude = Preferences.getPushLocationLat(context);
        pushDevice.longitude = Preferences.getPushLocationLon(context);
        pushDevice.radiusToNotifiy = Preferences.getRadiusForPush(context);
        pushDevice.platformType = PushDevice.PlatformType.ANDROID;

        PushDeviceService service = RestAdapterHelper.getPushDeviceService();
        service.registerDevice(pushDevice, new Callback<PushDevice>() {
            @Override
            public void success(PushDevice device, Response response) {
                if (response.getStatus() == 200) {
                    // we have successfully registered the device
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.getMessage());
            }
        });
    }

    /**
     * Enables the tree when enable is true and disables it otherwise: it sets the group's state,
     * recurses into nested groups, and for each leaf picks the accent or disabled colour, applied
     * as a colour filter on image buttons and as text colour on other TextViews, EditTexts
     * included.
     */
    private void disableAllChilds(boolean enable, ViewGroup layout) {
        layout.setEnabled(enable);
        for (int idx = 0; idx < layout.getChildCount(); idx++) {
            View child = layout.getChildAt(idx);
            if (child instanceof ViewGroup) {
                disableAllChilds(enable, (ViewGroup) child);
                // The recursive call also sets the nested group's own enabled state, so nested
                // groups skip the tinting below.
                continue;
            }
            int tintColor = enable ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.disabled_color);

            if (child instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) child;
                imageButton.setColorFilter(tintColor);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextColor(tintColor);
            }
            child.setEnabled(enable);
        }
    }

    /**
     * Fills the city field from the device's last known position; with no position it shows a
     * toast and leaves the field and mCityPosition unchanged.
     */
    private void obtainUserPositon() {
        LatLng lastKnownPosition = SpotLocationUtils.getLastKnownPosition(getActivity());
        if (lastKnownPosition == null) {
            Toast.makeText(getActivity(), getString(R.string.we_couldnt_find_your_position), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored before reverse geocoding, so the coordinates are kept even if no address or
        // locality is found.
        mCityPosition = lastKnownPosition;

        Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // Asks for at most one address; its locality becomes the city text, and an IOException
            // is printed without telling the user.
            List<Address> adresses = geoCoder.getFromLocation(lastKnownPosition.latitude, lastKnownPosition.longitude, 1);
            if (adresses != null && adresses.size() > 0) {
                Address spotAdress = adresses.get(0);
                mCityEt.setText(spotAdress.getLocality());
            }
        } catch (IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the city text is non-empty and geocodes to at least one address; on
     * success it stores city, radius and that first match's coordinates in Preferences, and on
     * failure it marks the field or shows a toast and saves nothing.
     */
    private boolean validateUserInput() {
        String city = mCityEt.getText().toString();
        if (city.length() == 0) {
            mCityEt.setError(getString(R.string.please_insert_a_valid_city));
            return false;
        }

        // The wait dialog is closed in the finally block on every path after this point, including
        // the IOException path.
        UIUtils.showPleaseWaitDialog(getActivity());

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> adresses = geocoder.getFromLocationName(city, 1);
            if (adresses != null && adresses.size() > 0) {
                Address address = adresses.get(0);
                mCityPosition = new LatLng(address.getLatitude(), address.getLongitude());

                final Context context = getContext();
                int radiusInKm = mRadiusSeekbar.getProgress();

                Preferences.setPushForCity(context, city);
                Preferences.setRadiusForPush(context, radiusInKm);
                Preferences.setPushLocationLat(context, mCityPosition.latitude);
                Preferences.setPushLocationLon(context, mCityPosition.longitude);

                return true;

            } else {
                Toast.makeText(getActivity(), getString(R.string.sry_couldnt_find_this_city_try_another), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        finally {
            UIUtils.dismissProgressDialog();
        }

        return false;
    }

    /**
     * Writes the current widget values: both checkbox states, the city text and radius as shown,
     * and the coordinates only when mCityPosition is set. With spot notifications off the city
     * text is saved without being validated.
     */
    private void saveUserSettings() {
        final Context context = getContext();
        String cityText =  mCityEt.getText().toString();
        int radiusInKm = mRadiusSeekbar.getProgress();

        if (mCityPosition != null) {
            Preferences.setPushLocationLat(context, mCityPosition.latitude);
            Preferences.setPushLocationLon(context, mCityPosition.longitude);
        }
        Preferences.setHasPushEnabled(context, mCbSpotPush.isChecked());
        Preferences.setHasNewsEnabled(context, mCbNewsPush.isChecked());

        Preferences.setPushForCity(context, cityText);
        Preferences.setRadiusForPush(context, radiusInKm);

    }

}
