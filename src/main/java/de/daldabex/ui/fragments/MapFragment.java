/*
 * Shows a Google map of spots. Once the map is ready it centres on the last known position, and
 * each map load or camera change asks the backend for the spots in the visible area plus a margin,
 * adding markers only for the types whose static filter flag is on. Clicking an info window opens
 * that spot's details, and the add button opens a spot-type chooser, or a login prompt when no
 * user is logged in. After the first successful response, a dialog that appears only once may
 * suggest adding a spot. onMapReady and onClickMyLocation hand a closure to LetAspect under their
 * @AskPermission location permissions instead of calling their Body methods directly, and mMap
 * stays null until onMapReadyBody runs.
 */
package de.daldabex.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import de.daldabex.R;
import de.daldabex.model.Spot;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;
import de.daldabex.ui.activities.spot.SpotEditActivity;
import de.daldabex.ui.views.SpotMarker;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.SpotLocationUtils;
import de.daldabex.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapFragment extends BaseFragment
        implements OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapLoadedCallback,
        Callback<List<SpotMarker>>,
        GoogleMap.OnInfoWindowClickListener,
        RuntimePermissionListener {

    // Join points of the permission-checked methods
    private static JoinPoint.StaticPart sClickMyLocationJoinPoint;
    /**
     * Both join point parts are built once in the static initializer and reused on every call to
     * their method to describe that call to the aspect.
     */
    private static JoinPoint.StaticPart sMapReadyJoinPoint;

    static {
        // Runs before any instance exists, so the join point parts are ready for the first click
        // or map callback.
        initJoinPoints();
    }

    private static final String TAG = MapFragment.class.getSimpleName();

    private SupportMapFragment mMapFragment;
    /**
     * Stays null until the very end of onMapReadyBody; updateMarkers, searchCity, invalidateUI and
     * onClickMyLocationBody all check it before touching the map.
     */
    private GoogleMap mMap;
    /**
     * Recreated on every onResume; updateMarkers sends its spot requests through it.
     */
    private SpotBackendService mBackendService;

    /**
     * Spots that already have a marker on the map. success skips items it already contains, and
     * onInfoWindowClick searches it by marker id. onCreateView replaces it with an empty list.
     */
    private List<SpotMarker> mSpots;

    /**
     * The circle drawn by searchCity, kept so the next search can remove it before drawing a new
     * one.
     */
    private Circle mRadiusCircle;
    /**
     * True from onCreateView until the first successful spot response, so only that response
     * triggers checkNearestSpot.
     */
    private boolean mIsInitialSpotRequest;
    /**
     * Kept so onProductPurchased can find the ad view after a purchase.
     */
    private View mRootView;

    /**
     * Type filters and map type shared by every MapFragment: success reads the flags when it adds
     * markers, and invalidateUI applies the flags and sMapType to what is already shown.
     */
    public static boolean sShowHalls = true;
    public static boolean sShowPark = true;
    public static boolean sShowShops = true;
    public static boolean sShowStreets = true;
    public static boolean sShowLongboard = true;
    public static int sMapType = GoogleMap.MAP_TYPE_NORMAL;

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by unbind.
     */
    @Bind(R.id.debug_textview)
    TextView mDebugTextView;
    @Bind(R.id.map_reload_btn_img)
    ImageView mReloadButtonImage;

    /**
     * Describes each guarded method's signature as a method-execution join point part, which is
     * later combined with the call's arguments and passed to the aspect.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MapFragment.java", MapFragment.class);
        sClickMyLocationJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClickMyLocation", "de.daldabex.ui.fragments.MapFragment", "", "", "",
                        "void"), 158);
        sMapReadyJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onMapReady", "de.daldabex.ui.fragments.MapFragment",
                        "com.google.android.gms.maps.GoogleMap", "map", "", "void"), 181);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        mRootView = root;
        // Binding must come before the lines below touch mDebugTextView and before any reload
        // animation uses mReloadButtonImage.
        ButterKnife.bind(this, root);

        // The map is a child fragment inside the inflated layout; getMapAsync later calls
        // onMapReady on this fragment.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);

        // Without this call the framework would not call onCreateOptionsMenu.
        setHasOptionsMenu(true);

        mDebugTextView.setVisibility(View.GONE);

        /*
        Add list of spots markers
         */
        mSpots = new ArrayList<>();
        // A fresh view starts with no tracked markers, and its next successful response counts as
        // the first one again.
        mIsInitialSpotRequest = true;

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spot requests made in updateMarkers go through this proxy, which is rebuilt on every
        // resume.
        mBackendService = RestAdapterHelper.create().create(SpotBackendService.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.spot_map, menu);
    }

    /**
     * Logged-in users go straight to the type chooser; everyone else gets a dialog whose login
     * button opens LoginOptionsActivity.
     */
    @OnClick(R.id.add_spot_btn)
    public void onClickAddSpot() {
        // On click add spot button
        if (UserUtils.isLoggedIn()) {
            openSpotTypeDialog();
        } else {
            new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog)
                    .setTitle(getString(android.R.string.dialog_alert_title))
                    .setMessage(getString(R.string.you_need_to_be_logged_in_to_create_spots))
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), LoginOptionsActivity.class);
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
                    .show();
        }
    }

    /**
     * Without a map it requests the map again, which leads back to onMapReady; with a map it
     * animates to the current location at zoom 13, the same level the map starts with, and does
     * nothing when that location is unknown.
     */
    static final void onClickMyLocationBody(MapFragment fragment, JoinPoint joinPoint) {
        if (fragment.mMap == null) {
            // try to receive map (in case map was not initiated because of missing permissions)
            fragment.mMapFragment.getMapAsync(fragment);
        } else {
            Location lastLoc = fragment.mMap.getMyLocation();
            if (lastLoc != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()), 13f);
                fragment.mMap.animateCamera(cameraUpdate);
            }
        }
    }

    @AskPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    @OnClick(R.id.map_my_location_btn)
    public void onClickMyLocation() {
        // The body runs through the permission aspect
        try {
            // The fragment is both the this and target of the join point, and the state array
            // gives the closure the fragment and that join point.
            JoinPoint joinPoint = Factory.makeJP(sClickMyLocationJoinPoint, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, joinPoint};
            aspect.annotatedMethods(new MapFragment$AjcClosure1(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves unwrapped through rethrow, so the caller sees
            // the original exception.
            throw rethrow(throwable);
        }
    }

    @OnClick(R.id.map_reload_btn)
    public void onClickReload() {
        // Runs the same refresh as a map load or a camera change.
        updateMarkers();
    }

    static final void onMapReadyBody(MapFragment fragment, GoogleMap googleMap, JoinPoint joinPoint) {

        // When no position is known, the map falls back to a fixed coordinate.
        LatLng latLng = SpotLocationUtils.getLastKnownPosition(fragment.getActivity());

        if (latLng == null) {
            latLng = new LatLng(50.365092700000000000, 18.876659500000000000);
        }

        // Shows the location layer but hides the map's own location button and toolbar; the
        // layout's my-location button drives onClickMyLocation instead.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
        googleMap.setOnCameraChangeListener(fragment);
        googleMap.setOnMapLoadedCallback(fragment);
        googleMap.setOnInfoWindowClickListener(fragment);

        // Assigned last, so the map is seen as ready only after it is centred and its listeners
        // are set.
        fragment.mMap = googleMap;
    }

    @AskPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The body runs through the permission aspect
        try {
            // The map goes in as the join point's argument, matching the signature built in
            // initJoinPoints.
            JoinPoint joinPoint = Factory.makeJP(sMapReadyJoinPoint, this, this, googleMap);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, googleMap, joinPoint};
            aspect.annotatedMethods(new MapFragment$AjcClosure3(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    @Override
    public void onMapLoaded() {
        updateMarkers();
    }

    private void openSpotTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog);
        builder.setTitle(getString(R.string.choose_type_of_spot));
        String[] spots = {
                getString(R.string.street),
                getString(R.string.park),
                getString(R.string.hall),
                getString(R.string.shop),
                getString(R.string.longboard)
        };

        // Item 0 starts checked and there is no item listener, so the OK handler reads the choice
        // from the list.
        builder.setSingleChoiceItems(spots, 0, null);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ListView listview = ((AlertDialog) dialog).getListView();
                String selectedItem;

                //noinspection ResourceType
                int selectedPos = listview.getCheckedItemPosition();
                // Positions follow the order of the spots array; any other value, such as -1 from
                // getCheckedItemPosition when nothing is checked, falls back to Street.
                switch (selectedPos) {
                    case 0:
                        selectedItem = Spot.Type.Street.toString();
                        break;
                    case 1:
                        selectedItem = Spot.Type.Park.toString();
                        break;
                    case 2:
                        selectedItem = Spot.Type.Hall.toString();
                        break;
                    case 3:
                        selectedItem = Spot.Type.Shop.toString();
                        break;
                    case 4:
                        selectedItem = Spot.Type.Longboard.toString();
                        break;
                    default:
                        selectedItem = Spot.Type.Street.toString();
                        break;
                }
                // Opens the editor for a new spot, passing the chosen type as the enum's string.
                Intent intent = new Intent(getActivity(), SpotEditActivity.class);
                intent.putExtra(SpotEditActivity.SPOT_IS_NEW, true);
                intent.putExtra(SpotEditActivity.SPOT_TYPE, selectedItem);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.create().show();
    }

    /**
     * Does nothing before the map is ready. Otherwise it animates to the bounds that
     * SpotLocationUtils gives for the position and radius, then draws a circle of radiusInKm *
     * 1000 metres, so 5 km becomes 5000 m.
     */
    public void searchCity(LatLng cityPosition, int radiusInKm) {
        if (mMap != null) {
            // The city range
            LatLngBounds range = SpotLocationUtils.getBounds(cityPosition, radiusInKm);

            // Move the camera
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(range, 0));

            // Removing the old circle first keeps at most one radius circle on the map.
            if (mRadiusCircle != null) {
                // Remove the old radius circle
                mRadiusCircle.remove();
                mRadiusCircle = null;
            }

            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(cityPosition.latitude, cityPosition.longitude))
                    .radius(radiusInKm * 1000) //in meters
                    .fillColor(getResources().getColor(R.color.map_radius_circle))
                    .strokeColor(getResources().getColor(R.color.map_radius_circle_border))
                    .strokeWidth(8);
            mRadiusCircle = mMap.addCircle(circleOptions);
        }
    }

    /**
     * Returns at once while the map is null. Otherwise it starts the reload spin and, unless the
     * south-west corner of the visible region is exactly 0,0, asks for spots in the widened box;
     * success or failure then stops the spin.
     */
    private void updateMarkers() {
        // The map is not ready yet
        if (mMap == null) {
            return;
        }
        startReloadAnimation();
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        // Correction factor longitude and latitude
        double corrFactor = 0.03;
        // Only make the request if the bounds are already given
        if (latLngBounds.southwest.longitude != 0 || latLngBounds.southwest.latitude != 0) {
            // Each side moves out by 0.03 degrees, so a view from latitude 50.30 to 50.40 and
            // longitude 18.80 to 18.90 is requested as 50.27 to 50.43 and 18.77 to 18.93.
            double swLatitude = latLngBounds.southwest.latitude - corrFactor;
            double neLatitude = latLngBounds.northeast.latitude + corrFactor;
            double swLongitude = latLngBounds.southwest.longitude - corrFactor;
            double neLongitude = latLngBounds.northeast.longitude + corrFactor;
            // The arguments go south, north, west, east, and this fragment receives the result in
            // success or failure.
            mBackendService.getSpotForLocation(
                    swLatitude,
                    neLatitude,
                    swLongitude,
                    neLongitude,
                    this);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Below zoom 9.5 the camera is pushed back to 9.5 instead of loading markers; that move
        // fires onCameraChange again, which then loads. For example, zoom 8 first animates to 9.5,
        // and the fetch happens on the change that follows.
        float zoom = 9.5f;
        if (cameraPosition.zoom < zoom) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        } else {
            updateMarkers();
        }
    }

    /**
     * Repeats the refresh animation on the reload image until stopReladAnimation clears it.
     */
    private void startReloadAnimation() {
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_animation);
        rotation.setRepeatCount(Animation.INFINITE);
        mReloadButtonImage.startAnimation(rotation);
    }

    private void stopReladAnimation() {
        mReloadButtonImage.clearAnimation();
    }

    @Override
    public void success(List<SpotMarker> visibleSpotItems, Response response) {
        // The response is dropped once the fragment has left its activity, because the views, the
        // map and the dialogs below need that activity.
        if (isFragmentUIActive()) {

            stopReladAnimation();

            /*
            Add the visible items to the map
             */
            for (SpotMarker visibleSpot : visibleSpotItems) {
                // Relies on SpotMarker's equals to skip spots already tracked. A spot left out by
                // the filter below is not tracked, so a later response can still add it once its
                // flag is on.
                if (!mSpots.contains(visibleSpot)) {

                    // Only add spots of the types that are shown
                    if ((visibleSpot.type == Spot.Type.Hall && sShowHalls)
                            || visibleSpot.type == Spot.Type.Shop && sShowShops
                            || visibleSpot.type == Spot.Type.Park && sShowPark
                            || visibleSpot.type == Spot.Type.Street && sShowStreets
                            || visibleSpot.type == Spot.Type.Longboard && sShowLongboard) {
                        // The marker is stored on the spot so that invalidateUI can toggle it and
                        // onInfoWindowClick can match it by id.
                        visibleSpot.mMarker = mMap.addMarker(visibleSpot.getMarkerOptions());
                        mSpots.add(visibleSpot);
                    }
                }
            }

            // Gets the full, unfiltered response list, and runs only on the first success after
            // onCreateView.
            if (mIsInitialSpotRequest) {
                checkNearestSpot(visibleSpotItems);
            }
            mIsInitialSpotRequest = false;
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Only the spin stops; nothing retries and no message is shown.
        if (isFragmentUIActive()) {
            stopReladAnimation();
        }
    }

    @Override
    public void onInfoWindowClick(Marker clickedMarker) {
        // A linear search of the tracked spots by marker id; a marker that matches no tracked spot
        // opens nothing.
        SpotMarker spotMapItem = null;
        for (SpotMarker item : mSpots) {
            if (item.mMarker.getId().equals(clickedMarker.getId())) {
                spotMapItem = item;
                break;
            }
        }

        // Only the spot id is passed to the details screen.
        if (spotMapItem != null) {
            Intent intent = new Intent(getActivity(), SpotDetailsActivity.class);
            intent.putExtra(SpotDetailsActivity.SPOT_ID, spotMapItem.id);
            getActivity().startActivity(intent);
        }

    }

    /**
     * Keeps a running nearest spot, starting with the first in the list, and measures from it to
     * each later spot, replacing it whenever the distance beats the smallest one seen so far. The
     * result then decides whether the dialog below is shown.
     */
    private void checkNearestSpot(List<SpotMarker> spots) {
        float distanceToNearestSpot = Float.MAX_VALUE;
        if (spots.size() > 0) {
            SpotMarker nearestSpot = spots.get(0);
            for (int i = 1; i < spots.size(); i++) {
                // calculate distance between 2 spots
                SpotMarker spot2 = spots.get(i);
                // Location.distanceBetween writes the distance in metres into element 0 of this
                // array.
                float[] distanceBetween = new float[1];
                Location.distanceBetween(
                        nearestSpot.latitude,
                        nearestSpot.longitude,
                        spot2.latitude,
                        spot2.longitude,
                        distanceBetween);

                if (distanceBetween[0] < distanceToNearestSpot) {
                    nearestSpot = spot2;
                    distanceToNearestSpot = distanceBetween[0];
                }
            }
        }

        // The dialog shows when the list is empty or the smallest distance is at least 25000 m,
        // and only if it was never shown before. With exactly one spot the loop never runs, so the
        // distance stays Float.MAX_VALUE and counts as far.
        if ((distanceToNearestSpot >= 25000 || spots.size() == 0)
                && !Preferences.hasShowedNoSpotsNearYouDialog(getActivity())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog);
            alert.setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.next_to_you_no_spot_have_been_added_be_the_first))
                    .setPositiveButton(R.string.add_spot, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openSpotTypeDialog();
                        }
                    }).setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            }).show();

            // Recorded right after show, whatever button the user picks, so the dialog appears at
            // most once.
            Preferences.setShowedNoSpotsNearYouDialog(getActivity(), true);
        }
    }

    /**
     * Checked by the network callbacks, which can arrive after the fragment has been detached or
     * removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Markers are hidden or shown, never removed, so they stay in mSpots and can be shown again
     * later without a new request.
     */
    public void invalidateUI() {
        // update visible markers
        for (SpotMarker spot : mSpots) {
            switch (spot.type) {
                case Hall:
                    spot.mMarker.setVisible(sShowHalls);
                    break;
                case Longboard:
                    spot.mMarker.setVisible(sShowLongboard);
                    break;
                case Park:
                    spot.mMarker.setVisible(sShowPark);
                    break;
                case Shop:
                    spot.mMarker.setVisible(sShowShops);
                    break;
                case Street:
                    spot.mMarker.setVisible(sShowStreets);
                    break;
            }
        }

        // set map type
        if (mMap != null) {
            // The map type can only be applied once a map exists.
            mMap.setMapType(sMapType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands permission results to Let, which settles the request started by an @AskPermission
        // method.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        Log.i(TAG, "onShowPermissionRationale");
        // Requests the permissions again at once instead of showing an explanation.
        permissionRequest.retry();
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        // Only logs; a later tap on the my-location button requests the map again.
        Log.i(TAG, "onPermissionDenied");
    }


    /*
    Billing events
     */

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        super.onProductPurchased(productId, details);
        // After a purchase, the ad view is found by id in the root layout and hidden.
        ButterKnife.findById(mRootView, R.id.adView).setVisibility(View.GONE);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
