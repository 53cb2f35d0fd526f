/*
 * Builds the map filter drawer: onCreateView inflates the options layout and initUI wires up each
 * control in it. Each toggle row flips its ToggleButton and copies the checked state into a static
 * flag on MapFragment, and the spinner writes the chosen map type into MapFragment.sMapType, so
 * these settings reach the map through shared static fields rather than through calls. The city
 * field is filled in from the last known position by reverse geocoding. The search button geocodes
 * the typed city and passes its coordinates and the seek bar radius to the Callback, so
 * setCallback has to be called before the first search that finds a city.
 */
package de.daldabex.ui.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.daldabex.R;
import de.daldabex.ui.views.ToggleButton;
import de.daldabex.utils.SpotLocationUtils;
import de.daldabex.utils.UIUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A Fragment which display all possible filters to be used on a SpotMap View.
 */
public class SpotSearchOptionsFragment extends Fragment {
    
    private View mRootView;
    /**
     * Receives city searches; it stays null until setCallback is called, and onSearchCity is
     * invoked on it directly.
     */
    private Callback mCallback;
    
    public static SpotSearchOptionsFragment newInstance() {
        return new SpotSearchOptionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.drawer_options, container, false);
        // This fragment declares no bound fields; every control below is fetched with findById
        // through mRootView instead.
        ButterKnife.bind(mRootView);
        initUI();
        return mRootView;
    }

    /**
     * Must run after mRootView is inflated, because every lookup and every listener here goes
     * through that view.
     */
    private void initUI() {
        View shopToggle = ButterKnife.findById(mRootView, R.id.option_shop_container);
        shopToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the container row toggles the button inside it; the button is looked up
                // again on each click, and its new checked state becomes the MapFragment filter.
                ToggleButton ivShopToggle = ButterKnife.findById(mRootView, R.id.option_shop);
                ivShopToggle.toggle();
                MapFragment.sShowShops = ivShopToggle.isChecked();
            }
        });

        View parkToggle = ButterKnife.findById(mRootView, R.id.option_park_container);
        parkToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton parkToggle = ButterKnife.findById(mRootView, R.id.option_park);
                parkToggle.toggle();
                MapFragment.sShowPark = parkToggle.isChecked();
            }
        });

        View longboardToggle = ButterKnife.findById(mRootView, R.id.option_longboard_container);
        longboardToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton longboardToggle = ButterKnife.findById(mRootView, R.id.option_longboard);
                longboardToggle.toggle();
                MapFragment.sShowLongboard = longboardToggle.isChecked();
            }
        });

        TextView longboardText = ButterKnife.findById(mRootView, R.id.option_longboard_tv);
        longboardText.setSelected(true);

        View hallToggle = ButterKnife.findById(mRootView, R.id.option_hall_container);
        hallToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton ivHallToggle = ButterKnife.findById(mRootView, R.id.option_hall);
                ivHallToggle.toggle();
                MapFragment.sShowHalls = ivHallToggle.isChecked();
            }
        });

        View streetToggle = ButterKnife.findById(mRootView, R.id.option_street_container);
        streetToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton ivStreetToggle = ButterKnife.findById(mRootView, R.id.option_street);
                ivStreetToggle.toggle();
                MapFragment.sShowStreets = ivStreetToggle.isChecked();
            }
        });

        // Spinner to change the map type: normal,satellite, terrain, hybrid
        Spinner mapTypes = ButterKnife.findById(mRootView, R.id.option_map_type);
        // Spinner positions follow the order of this array, which the switch in onItemSelected
        // relies on for positions 0 to 3.
        String[] mapTypesList = getResources().getStringArray(R.array.mapview_entries);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                mapTypesList);
        mapTypes.setAdapter(adapter);
        mapTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing
            }

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
                    long id) {
                // Positions follow the order of R.array.mapview_entries. Any other position leaves
                // sMapType unchanged.
                switch (position) {
                case 0://normal
                    MapFragment.sMapType = GoogleMap.MAP_TYPE_NORMAL;
                    break;
                case 1://satellite
                    MapFragment.sMapType = GoogleMap.MAP_TYPE_SATELLITE;
                    break;
                case 2://terrain
                    MapFragment.sMapType = GoogleMap.MAP_TYPE_TERRAIN;
                    break;
                case 3://hybrid
                    MapFragment.sMapType = GoogleMap.MAP_TYPE_HYBRID;
                    break;

                default:
                    break;
                }
            }
        });

        // Search Spots nearby cities
        final EditText searchField = ButterKnife.findById(mRootView, R.id.options_search_city);
        

        // Runs while the view is being created, so a missing position shows a toast as soon as the
        // drawer is built and leaves the field empty.
        String cityPosition = obtainUserPositon();
        if (cityPosition != null) {
            searchField.setText(cityPosition);
        }

        ImageButton myLocationButton = ButterKnife.findById(mRootView,
                R.id.options_search_my_position);
        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshes the field on demand; a null result leaves any text the user already
                // typed in place.
                String cityPosition = obtainUserPositon();
                if (cityPosition != null) {
                    searchField.setText(cityPosition);
                }
            }
        });

        final TextView radiusText = ButterKnife.findById(mRootView, R.id.ioptions_search_radius);
        // The label changes only in onProgressChanged, so until the seek bar moves it shows this
        // fixed 10km text.
        radiusText.setText(getString(R.string.radius) + " (10km)");

        final SeekBar searchRadius = ButterKnife.findById(mRootView, R.id.options_search_seekbar);
        searchRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown directly as kilometres: progress 25 gives "(25km)", and the
                // same number is later sent as searchRadiusInKm.
                radiusText.setText(getString(R.string.radius) + " (" + progress + "km)");
            }
        });
        searchRadius.setOnTouchListener(new View.OnTouchListener() {

            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                searchRadius.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // drag while the parent is kept from scrolling.
                return false;
            }
        });

        Button searchButton = ButterKnife.findById(mRootView, R.id.options_map_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String cityName = searchField.getText().toString();
                // Only empty text is rejected here; text made only of spaces passes this check and
                // goes on to the geocoder.
                if (cityName.length() == 0) {
                    searchField.setError(getString(R.string.please_insert_a_valid_city));
                    return;
                }
                UIUtils.showPleaseWaitDialog(getActivity());
                // The lookup runs synchronously inside the click handler while the wait dialog is
                // shown.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                try {
                    // At most one match is requested, and only that first address is used.
                    List<Address> foundAddresses = geocoder.getFromLocationName(cityName, 1);
                    if (foundAddresses != null && foundAddresses.size() > 0) {
                        Address address = foundAddresses.get(0);
                        LatLng position = new LatLng(address.getLatitude(), address.getLongitude());
                        // The radius is the seek bar's current progress, taken as kilometres.
                        mCallback.onSearchCity(position, searchRadius.getProgress());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sry_couldnt_find_this_city_try_another),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    // A geocoder I/O failure is logged and reported to the user. The finally block
                    // closes the wait dialog on every path.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                } finally{
                    UIUtils.dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Obtain the user's city position. The city will be used to perform the search.
     * 
     * @return the name of the user's city, or null if it couldn't be determined
     */
    private String obtainUserPositon() {
        // Returns null in three cases: no last known position, an IOException during geocoding, or
        // an empty address list. Only the first two show a toast; an empty list returns null
        // without any message.
        LatLng coord = SpotLocationUtils.getLastKnownPosition(getActivity());
        if (coord == null) {
            Toast.makeText(getActivity(), getString(R.string.we_couldnt_find_your_position), Toast.LENGTH_SHORT)
                    .show();
            return null;
        }

        Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(coord.latitude, coord.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address spotAdress = addresses.get(0);
                // The locality of the first address becomes the search text; if that address has
                // no locality the result is null, which callers treat the same as no position.
                return spotAdress.getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.we_couldnt_find_your_position), Toast.LENGTH_SHORT)
                    .show();
        }

        return null;
    }
    
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    /**
     * Implemented by the host to receive a geocoded city coordinate together with the chosen
     * search radius in kilometres.
     */
    public interface Callback {
        public void onSearchCity(LatLng coord, int searchRadiusInKm);
    }
}
