/*
 * Screen for creating a new spot or editing an existing one, held in mSpot. onCreate builds mSpot
 * either from a type extra or from a parceled Spot, fills the form, and loads any existing image
 * URLs into the in-memory bitmap list mSpotImages that backs the image grid. Camera, gallery and
 * location results come back through onActivityResult with the three request codes. Saving goes
 * through isDataValid, then uploadSpot, which copies the form into mSpot on the UI thread. It then
 * encodes images, reverse-geocodes and sends the spot in a background task. The Retrofit success
 * and failure callbacks close the progress dialog that uploadSpot opened.
 */
package de.daldabex.ui.activities.spot;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldabex.R;
import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.net.ImageDownloader;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.fragments.NewestSpotsFragment;
import de.daldabex.ui.views.ExpandableHeightGridView;
import de.daldabex.utils.DateUtils;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.UserUtils;
import de.daldabex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the callback both for the image download and for the spot upload, so those results
 * arrive in the methods below.
 */
public class SpotEditActivity extends AppCompatActivity implements ImageDownloader.Callback, retrofit.Callback<String> {
    private static final String TAG = SpotEditActivity.class.getSimpleName();

    public static final String SPOT_ID = "extras.spot.id";
    /**
     * Boolean extra; when it is absent, the intent is treated as creating a new spot.
     */
    public static final String SPOT_IS_NEW = "extras.spots.is.new";
    public static final String SPOT_TYPE = "extras.spot.tpe";
    public static final String SPOT = "extras.spot";

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_PICK = 2;
    private static final int REQUEST_POSITION = 3;

    /**
     * Holds a "file:"-prefixed path, set by createImageFile before the camera starts and read when
     * the camera result arrives.
     */
    private String mCurrentPhotoPath;

    @Bind(R.id.new_spot_map)
    MapView mMapView;

    private Spot mSpot;
    /**
     * Bitmaps shown in the grid and encoded on upload; the add button is disabled once this holds
     * exactly 6.
     */
    private List<Bitmap> mSpotImages;
    private SpotImagesGridAdapter mImgAdapter;

    /* *********************************************************************************************
     * ACTIVITY LIFE CYCLE
     * ********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_edit);
        ButterKnife.bind(this);

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.clear);
        ab.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The default of true means an intent without this extra takes the new-spot branch and
        // needs SPOT_TYPE.
        boolean isNewSpot = intent.getBooleanExtra(SPOT_IS_NEW, true);

        if (isNewSpot) {
            mSpot = new Spot();
            String spotType = intent.getStringExtra(SPOT_TYPE);
            // Enum valueOf throws if the type extra is missing or matches no constant.
            mSpot.type = Spot.Type.valueOf(spotType);

            // getPosition reads mSpot's own coordinates first and falls back to the device's last
            // network location or a fixed default.
            LatLng lastKnownPosition = getPosition();
            mSpot.latitude = lastKnownPosition.latitude;
            mSpot.longitude = lastKnownPosition.longitude;

        } else {
            mSpot = Parcels.unwrap((Parcelable) getIntent().getExtras().get(SPOT));
        }

        // initUI also calls mMapView.onCreate, which must happen before the map lifecycle calls in
        // onResume and later.
        initUI(mSpot, savedInstanceState);
        updateOpeningHoursContainer(mSpot.alldayOpen);
        hideNotNeededUI(mSpot.type);

        // get spot images
        if (mSpot.imgUrls.size() > 0) {
            // Closed again in onFinishedDownloadingImage or onErrorOccured.
            UIUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.spot_is_loading));
            new ImageDownloader(this, this, mSpot.imgUrls)
                    .execute();
        }

        // The download callback replaces this list with the downloaded bitmaps rather than adding
        // to it.
        mSpotImages = new ArrayList<>();
        ExpandableHeightGridView spotImageGrid = ButterKnife.findById(this, R.id.spot_img_gridview);
        spotImageGrid.setExpanded(true);
        mImgAdapter = new SpotImagesGridAdapter();
        spotImageGrid.setAdapter(mImgAdapter);
    }

    @Override
    protected void onResume() {
        // MapView needs each activity lifecycle event forwarded to it for the map to draw and
        // release its resources.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK) {
            // Gallery picks are loaded from the returned content Uri. An image that can't be loaded
            // is not added.
            Bitmap imageBitmap = getRequestedBitmap(requestCode, data);
            // Passes 1000 to Utils.getResizedBitmap before storing, so large gallery images are
            // reduced before being kept in memory.
            if (imageBitmap == null) return;
            imageBitmap = Utils.getResizedBitmap(imageBitmap, 1000);
            mSpotImages.add(imageBitmap);
            mImgAdapter.notifyDataSetChanged();
            updateAddImageButtonState();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Strips the "file:" prefix added in createImageFile, because decodeFile expects a
            // plain file system path.
            Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath.replace("file:", ""));
            if (imageBitmap == null) return;
            imageBitmap = Utils.getResizedBitmap(imageBitmap, 1000);
            mSpotImages.add(imageBitmap);
            mImgAdapter.notifyDataSetChanged();
            updateAddImageButtonState();
        } else if (requestCode == REQUEST_POSITION && resultCode == RESULT_OK) {
            // Missing extras keep the current coordinates.
            mSpot.latitude = data.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LAT, mSpot.latitude);
            mSpot.longitude = data.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LONG, mSpot.longitude);

            // getPosition now reads the new coordinates from mSpot, so the marker is redrawn at
            // the chosen spot.
            updateMap();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.spot_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showDismissDialog();
                break;
            case R.id.action_save_spot:
                // isDataValid shows its own error for the first failing check, and in that case
                // nothing is uploaded.
                if (isDataValid()) {
                    try {
                        uploadSpot();
                    } catch (ParseException ex) {
                        // uploadSpot opens the progress dialog before parsing the price, so a
                        // parse failure must close it here.
                        UIUtils.dismissProgressDialog();
                        EditText priceEt = ButterKnife.findById(this, R.id.spot_price);
                        priceEt.setError(getString(R.string.please_check_the_price));
                    }
                }
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; the user must confirm in the dialog.
        showDismissDialog();
    }

    private void showDismissDialog() {
        new AlertDialog.Builder(this, R.style.Theme_Spot_Dialog)
                .setTitle(getString(android.R.string.dialog_alert_title))
                .setMessage(getString(R.string.do_you_want_to_quit_changes_will_get_lost))
                .setPositiveButton(R.string.continue_process, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "Continue" only closes the dialog and keeps the user on the edit screen.
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel ends the activity and drops all unsaved edits.
                        finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /* *********************************************************************************************
     * LISTENERS, CALLBACKS and OTHERS
     * ********************************************************************************************/

    @OnClick(R.id.spot_add_img)
    public void onClickAddImage() {
        showImagePickerDialog();
    }

    @OnClick(R.id.spot_open_24h)
    public void onClick24Open(CheckBox checkBox) {
        boolean isChecked = checkBox.isChecked();
        // The model is updated right away, and the time buttons are disabled while all-day is
        // checked.
        mSpot.alldayOpen = isChecked;
        updateOpeningHoursContainer(isChecked);
    }

    @OnClick({R.id.spot_open_from, R.id.spot_open_till})
    public void onClickOpeningHours(final Button clickedButton) {
        // One handler serves both time buttons; the view id decides whether openFrom or openTill
        // is edited.
        final boolean isFrom = clickedButton.getId() == R.id.spot_open_from;
        Date openTime = isFrom ? mSpot.openFrom : mSpot.openTill;
        final Calendar calendar = Calendar.getInstance();
        // Starts the picker at the stored time, or at the current time when none is set.
        calendar.setTime(openTime == null ? calendar.getTime() : openTime);

        TimePickerDialog timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute change; the date and seconds stay from the stored time
                // or from now. isDataValid later compares the full dates, so from 09:00 and till
                // 08:00 on the same day fail as "from after till".
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                clickedButton.setText(DateUtils.parseDateToTimeString(calendar.getTime()));

                if (isFrom) {
                    mSpot.openFrom = calendar.getTime();
                } else {
                    mSpot.openTill = calendar.getTime();
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timeDialog.show();
    }

    private void initUI(Spot spot, Bundle savedInstance) {
        EditText nameEt = ButterKnife.findById(this, R.id.spot_name);
        nameEt.setText(spot.name);

        EditText descEt = ButterKnife.findById(this, R.id.spot_description);
        descEt.setText(spot.description);

        EditText priceEt = ButterKnife.findById(this, R.id.spot_price);
        // Written in the same format and locale that uploadSpot parses.
        priceEt.setText(new DecimalFormat("#.##").format(spot.price));

        EditText websiteEt = ButterKnife.findById(this, R.id.spot_website);
        websiteEt.setText(spot.website);

        CheckBox is24HoursOpen = ButterKnife.findById(this, R.id.spot_open_24h);
        is24HoursOpen.setChecked(spot.alldayOpen);

        // The time buttons keep their layout text unless the spot is not all-day and has both
        // times.
        if (!spot.alldayOpen && spot.openFrom != null && spot.openTill != null) {
            Button openFrom = ButterKnife.findById(this, R.id.spot_open_from);
            openFrom.setText(DateUtils.parseDateToTimeString(spot.openFrom));

            Button openTill = ButterKnife.findById(this, R.id.spot_open_till);
            openTill.setText(DateUtils.parseDateToTimeString(spot.openTill));
        }

        // Forwards the saved state to the map, and must run before updateMap calls getMapAsync.
        mMapView.onCreate(savedInstance);
        MapsInitializer.initialize(this);
        updateMap();

        for (Spot.Obstacle obstacle : mSpot.obstacles) {
            // Check box ids are found by resource name; a constant X maps to id
            // new_spot_obstacle_x, so each stored obstacle needs a matching check box in the
            // layout.
            String identifier = "new_spot_obstacle_" + obstacle.toString().toLowerCase();
            int id = getResources().getIdentifier(identifier, "id", getPackageName());
            CheckBox checkBox = ButterKnife.findById(this, id);
            checkBox.setChecked(true);
        }
    }

    private void hideNotNeededUI(Spot.Type type) {
        // Street hides hours, price and website; Shop hides obstacles and price; Longboard hides
        // all four; any type without a case keeps every section.
        switch (type) {
            case Street:
                ButterKnife.findById(this, R.id.spot_edit_opening_hours_container).setVisibility(View.GONE);
                ButterKnife.findById(this, R.id.spot_price).setVisibility(View.GONE);
                ButterKnife.findById(this, R.id.spot_website).setVisibility(View.GONE);
                break;
            case Shop:
                ButterKnife.findById(this, R.id.spot_edit_obstacles_container).setVisibility(View.GONE);
                ButterKnife.findById(this, R.id.spot_price).setVisibility(View.GONE);
                break;
            case Longboard:
                ButterKnife.findById(this, R.id.spot_edit_opening_hours_container).setVisibility(View.GONE);
                ButterKnife.findById(this, R.id.spot_price).setVisibility(View.GONE);
                ButterKnife.findById(this, R.id.spot_website).setVisibility(View.GONE);
                ButterKnife.findById(this, R.id.spot_edit_obstacles_container).setVisibility(View.GONE);
                break;
        }
    }

    private boolean isDataValid() {
        boolean valid = false;

        EditText nameEt = ButterKnife.findById(this, R.id.spot_name);
        String spotName = nameEt.getText().toString();

        // Checks run in order and stop at the first failure, so only one error is shown at a time.
        if (spotName.length() == 0) {
            nameEt.setError(getString(R.string.please_insert_a_name_for_this_spot));
        } else if (mSpotImages.size() == 0) {
            UIUtils.showDialogWithOkButton(this, getString(android.R.string.dialog_alert_title), getString(R.string.insert_at_least_one_image_from_this_spot));
        } else if ((!mSpot.alldayOpen &&
                mSpot.openFrom != null && mSpot.openTill != null && mSpot.openFrom.after(mSpot.openTill)) ||
                (mSpot.openTill == null && mSpot.openFrom != null)
                || (mSpot.openFrom == null && mSpot.openTill != null)) {
            UIUtils.showDialogWithOkButton(this, getString(android.R.string.dialog_alert_title), getString(R.string.check_the_opening_hours));
        } else {
            valid = true;
        }

        return valid;
    }


    private void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Spot_Dialog);
        builder.setTitle(getString(R.string.spot_add_photo));

        final String[] options = {getString(R.string.camera), getString(R.string.gallery)};
        // Picking an item acts at once: index 0 starts the camera, any other index opens the
        // gallery.
        builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // take image with camera
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera starts only if an app can handle the intent and the target file
                    // can be created. Otherwise the dialog just closes.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        }

                        if (photoFile != null) {
                            // The camera writes the full photo to this file, which
                            // onActivityResult decodes through mCurrentPhotoPath.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                } else {
                    // open image picker
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(pickPhoto, REQUEST_IMAGE_PICK);
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be decoded later
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private Bitmap getRequestedBitmap(int requestCode, Intent data) {
        Bitmap bitmap = null;

        // For a camera request, the bitmap is read from the "data" extra of the result intent.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // image was taken with device camera
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            // image was picked from gallery
            Uri selectedImage = data.getData();
            // Any failure to load the picked image is caught and leads to a null return, which the
            // caller skips.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        return bitmap;
    }

    private void updateOpeningHoursContainer(boolean is24HoursOpen) {
        ButterKnife.findById(this, R.id.spot_open_from).setEnabled(!is24HoursOpen);
        ButterKnife.findById(this, R.id.spot_open_till).setEnabled(!is24HoursOpen);
    }

    private void updateAddImageButtonState() {
        // Enabled for any count except exactly 6. With 5 images the button is on, adding a sixth
        // turns it off, and deleting one turns it back on.
        ButterKnife.findById(this, R.id.spot_add_img).setEnabled(mSpotImages.size() != 6);
    }

    /* *********************************************************************************************
     * MAP RELATED
     * ********************************************************************************************/

    private LatLng getPosition(){
        LatLng position;

        // Treats 0.0 in either coordinate as unset, so the device location is used instead.
        if (mSpot.latitude != 0.0 && mSpot.longitude != 0.0) {
            position = new LatLng(mSpot.latitude, mSpot.longitude);
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = LocationManager.NETWORK_PROVIDER;
            // Uses only the network provider's cached fix, which is null when no fix is available.
            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            double latitude;
            double longitude;

            if (lastKnownLocation != null) {
                latitude = lastKnownLocation.getLatitude();
                longitude = lastKnownLocation.getLongitude();
            } else {
                // default to Berlin
                latitude = 52.519171;
                longitude = 13.406091199999992;
            }

            position = new LatLng(latitude, longitude);
        }

        return position;
    }

    private void updateMap() {
        final LatLng position = getPosition();
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        // Anchors the icon at its bottom-left corner, so that corner sits on the spot position.
        markerOptions.anchor(0f, 1f);

        int resId = 0;

        // The pin icon depends on the spot type.
        switch (mSpot.type) {
            case Hall:
                resId = R.drawable.pin_hall;
                break;
            case Longboard:
                resId = R.drawable.pin_longboard;
                break;
            case Park:
                resId = R.drawable.pin_park;
                break;
            case Shop:
                resId = R.drawable.pin_shop;
                break;
            case Street:
                resId = R.drawable.pin_street;
                break;
        }

        markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Clears the old marker, because updateMap runs again each time the position
                // changes.
                googleMap.clear();

                // disable all gestures
                UiSettings settings = googleMap.getUiSettings();
                // The map only previews the spot; taps are handled by the click listener below
                // instead of moving the map.
                settings.setAllGesturesEnabled(false);
                settings.setZoomControlsEnabled(false);
                settings.setMapToolbarEnabled(false);

                googleMap.addMarker(markerOptions);

                // Animate the camera to the spot position
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15.8f);
                googleMap.animateCamera(cameraUpdate);

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(SpotEditActivity.this, SetLocationActivity.class);
                        intent.putExtra(SetLocationActivity.EXTRA_SPOT_TYPE, mSpot.type.toString());
                        // Sends the position captured when this map was drawn. SetLocationActivity
                        // returns the chosen coordinates under the same keys with
                        // REQUEST_POSITION.
                        intent.putExtra(SetLocationActivity.EXTRA_SPOT_LAT, position.latitude);
                        intent.putExtra(SetLocationActivity.EXTRA_SPOT_LONG, position.longitude);

                        // Animates the map view as a shared element named "map" into the location
                        // screen.
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(SpotEditActivity.this, mMapView, "map");

                        ActivityCompat.startActivityForResult(SpotEditActivity.this,
                                intent, REQUEST_POSITION, options.toBundle());
                    }
                });
            }
        });
    }

    /* *********************************************************************************************
     * CALLBACKS
     * ********************************************************************************************/

    @Override
    public void onFinishedDownloadingImage(List<Bitmap> bitmaps) {
        UIUtils.dismissProgressDialog();
        // The adapter reads mSpotImages directly, so replacing the list and notifying is enough to
        // show the downloaded images.
        mSpotImages = bitmaps;
        mImgAdapter.notifyDataSetChanged();
        updateAddImageButtonState();
    }

    @Override
    public void onErrorOccured() {
        UIUtils.dismissProgressDialog();
        // The progress dialog from onCreate is closed before the error dialog is shown.
        UIUtils.showAlertDialogWithMailSupport(this, getString(android.R.string.dialog_alert_title),
                getString(R.string.an_error_occured_please_try_again_later_or_contact_admin));
    }

    private void uploadSpot() throws ParseException {
        // The progress dialog stays open until success or failure, or until the logged-out branch
        // below closes it.
        UIUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.spot_is_uploading));

        EditText nameEt = ButterKnife.findById(this, R.id.spot_name);
        mSpot.name = nameEt.getText().toString();

        EditText descEt = ButterKnife.findById(this, R.id.spot_description);
        mSpot.description = descEt.getText().toString();

        EditText priceEt = ButterKnife.findById(this, R.id.spot_price);
        String price = priceEt.getText().toString();

        // An empty price field keeps mSpot's previous price.
        if (price.length() > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // DecimalFormat parses the leading number in the default locale, so "4.50" gives 4.5
            // in a locale that uses a dot. Text that does not start with a number throws
            // ParseException, which onOptionsItemSelected handles.
            mSpot.price = decimalFormat.parse(price).floatValue();
        }

        EditText websiteEt = ButterKnife.findById(this, R.id.spot_website);
        mSpot.website = websiteEt.getText().toString();

        CheckBox alldayOpen = ButterKnife.findById(this, R.id.spot_open_24h);
        mSpot.alldayOpen = alldayOpen.isChecked();

        // update obstacles
        mSpot.obstacles.clear();

        // Rebuilds the obstacle list from every Obstacle constant. Each constant therefore needs a
        // check box with the matching new_spot_obstacle_ id.
        for (Spot.Obstacle obstacle : Spot.Obstacle.values()) {
            String identifier = "new_spot_obstacle_" + obstacle.toString().toLowerCase();
            int id = getResources().getIdentifier(identifier, "id", getPackageName());
            CheckBox checkBox = ButterKnife.findById(this, id);

            if (checkBox.isChecked()) {
                mSpot.obstacles.add(obstacle);
            }
        }

        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... params) {
                // imgUrls is replaced by the Base64 encoding of each current bitmap, so existing
                // URLs are not sent back.
                mSpot.imgUrls.clear();

                for (Bitmap bitmap : mSpotImages) {
                    String base64EncodedImage = Utils.encodeBase64Image(bitmap);
                    mSpot.imgUrls.add(base64EncodedImage);
                }

                // get country and city name
                Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.ENGLISH);
                try {
                    List<Address> addresses =
                            geoCoder.getFromLocation(mSpot.latitude, mSpot.longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address spotAdress = addresses.get(0);
                        mSpot.country = spotAdress.getCountryName();
                        mSpot.cityName = spotAdress.getLocality();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                User loggedInUser = UserUtils.getUser();
                // The upload is only sent when a user is logged in; else the user is told so.
                if (loggedInUser != null) {
                    mSpot.lastEditedUserId = loggedInUser.userId;
                    mSpot.lastEditedUserName = loggedInUser.firstName + " " + loggedInUser.lastName;
                    mSpot.lastEditedUserPhoto = loggedInUser.profilePhoto;

                    SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);
                    // The result is delivered to this activity's success or failure method.
                    service.uploadeSpot(mSpot, SpotEditActivity.this);
                } else {
                    // Dialog work must run on the UI thread, because this code runs in
                    // doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.dismissProgressDialog();
                            UIUtils.showDialogWithOkButton(SpotEditActivity.this, getString(android.R.string.dialog_alert_title),
                                    getString(R.string.you_need_to_be_logged_in_to_create_spots));
                        }
                    });
                }

                return null;
            }
        }.execute();
    }

    @Override
    public void success(String s, Response response) {
        UIUtils.dismissProgressDialog();
        // Sets the static flag on NewestSpotsFragment so that fragment knows its list is stale.
        NewestSpotsFragment.sUpdateList = true;
        UIUtils.showDialogWithOkButton(this, getString(R.string.app_name),
                getString(R.string.spot_has_been_successfully_saved), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The activity ends only after the user confirms the success dialog.
                        finish();
                    }
                });

        // open share dialog
        User loggedInUser = UserUtils.getUser();
        // The share dialog is offered to users with a Facebook login type or a userId containing
        // "facebook".
        if (loggedInUser.loginType == User.LoginType.Facebook || loggedInUser.userId.contains("facebook")) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(getString(R.string.facebook_share_msg))
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=de.daldabex"))
                    .setImageUrl(Uri.parse("https://lh3.googleusercontent.com/T16o8W9cd8h5PmuDd_0L-2nuV-tSscU-0gnf9DYlcVwTzgX9oPxr7DXhpNtTGu8hXfc=h900"))
                    .build();

            ShareDialog.show(this, linkContent);
        }

    }

    @Override
    public void failure(RetrofitError error) {
        // Closes the upload progress dialog before reporting the error.
        UIUtils.dismissProgressDialog();
        UIUtils.showAlertDialogWithMailSupport(this, getString(android.R.string.dialog_alert_title),
                getString(R.string.something_went_wrong));
    }

    /* *********************************************************************************************
     * INNER CLASSES
     * ********************************************************************************************/

    private class SpotImagesGridAdapter extends ArrayAdapter<Bitmap> {

        public SpotImagesGridAdapter() {
            // Starts with no items and no layout resource, because getCount and getView below read
            // mSpotImages instead of the adapter's own list.
            super(SpotEditActivity.this, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(SpotEditActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);

                // The listener is attached only when a view is first created. Recycled views keep
                // it, so it must read the position from the tag.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SpotEditActivity.this, R.style.Theme_Spot_Dialog);
                        builder.setTitle(getString(android.R.string.dialog_alert_title));
                        builder.setMessage(getString(R.string.do_you_want_to_delete_this_image));
                        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // recycled views carry their current position in the tag
                                mSpotImages.remove(((Integer) v.getTag()).intValue());
                                mImgAdapter.notifyDataSetChanged();
                                updateAddImageButtonState();
                            }
                        });
                        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                imageView = (ImageView) convertView;
            }
            // The tag is refreshed on every bind, so the delete listener always sees the position
            // currently shown.
            imageView.setTag(position);

            Bitmap imageBitmap = mSpotImages.get(position);
            // A smaller copy, with 200 passed to getResizedBitmap, is made on each bind for the
            // thumbnail. The stored bitmap stays unchanged.
            imageBitmap = Utils.getResizedBitmap(imageBitmap, 200);

            imageView.setImageBitmap(imageBitmap);

            return imageView;
        }

        @Override
        public int getCount() {
            return mSpotImages.size();
        }
    }
}
