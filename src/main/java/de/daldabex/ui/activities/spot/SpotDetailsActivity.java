/*
 * Shows one spot, downloaded from the backend by the ID passed in the intent. onCreate shows the
 * loading state and starts the download with the activity itself as Retrofit callback. On success
 * the spot is stored in mSpot and used to fill the title, the information text, the photo pager,
 * the likes, the last-editor row and a static map preview; on failure the error view is shown
 * instead. The same callback also receives the replies to like requests, so both handlers skip
 * responses whose URL contains "likeThisSpot". Click handlers, the options menu and onMapReady all
 * read mSpot, which is only set once the download succeeds.
 */
package de.daldabex.ui.activities.spot;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.LinePageIndicator;

import de.daldabex.R;
import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.user.HunterDetailActivity;
import de.daldabex.ui.fragments.ImageViewPagerFragment;
import de.daldabex.ui.fragments.NewestSpotsFragment;
import de.daldabex.utils.AdUtils;
import de.daldabex.utils.DateUtils;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.PurchaseUtils;
import de.daldabex.utils.SpotLocationUtils;
import de.daldabex.utils.SpotUtils;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.UserUtils;
import de.daldabex.utils.Utils;

import java.util.ArrayList;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static butterknife.ButterKnife.findById;

/**
 * In this {@link android.app.Activity} all details of a {@link Spot}
 * will be shown.
 */
public class SpotDetailsActivity extends AppCompatActivity implements Callback<Spot>, OnMapReadyCallback {

    public static final int DELETED_REQUEST_CODE = 0;

    /**
     * Intent extra key for the ID of the spot to show
     */
    public static final String SPOT_ID = "extras.spot.id";

    /**
     * The current spot
     */
    private Spot mSpot;

    /**
     * The current spot ID
     */
    private long mSpotId;

    /**
     * Reads the spot ID (0 when the extra is missing), shows the spinner and starts the
     * asynchronous download. The screen content is filled in later by success or failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_details);
        // Binding attaches the click listeners for the report, show-on-map and navigate buttons
        // declared with @OnClick.
        ButterKnife.bind(this);

        // Init AdBanner
        if (!PurchaseUtils.isPurchased(this, getString(R.string.purchase_remove_ads))) {
            // Ads load only when the remove-ads purchase is absent. The fullscreen ad loaded here
            // is displayed later, when a spot is marked as favorite.
            AdUtils.getInstance().loadFullscreenAd(this);
            AdUtils.getInstance().showAdBanner(findById(this, R.id.adView));
        }

        // Get spot-id
        mSpotId = getIntent().getLongExtra(SPOT_ID, 0);

        // Show loading spinner
        findById(this, R.id.progress_container).setVisibility(View.VISIBLE);
        findById(this, R.id.error_container).setVisibility(View.GONE);

        // Init Toolbar
        Toolbar toolbar = findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Download the spot
        SpotBackendService backendService = RestAdapterHelper.create().create(SpotBackendService.class);
        // Passing this means success or failure below receives the result.
        backendService.getSpot(mSpotId, this);

        // Show loading dialog
        UIUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.spot_is_loading));
    }

    /**
     * Prefills a support mail with the spot's name and ID, followed by a prompt to describe the
     * problem. It reads mSpot, so it depends on success having run first. Example: name "Bowl" and
     * id 42 give the line "Name: Bowl (ID: 42)" after the spot-information header.
     */
    @OnClick(R.id.spot_report_btn)
    public void onClickReportSpot() {
        String subject = getString(R.string.report_this_spot);
        String spotInfo = getString(R.string.spot_informations) + "\n";
        String nameInfo = "Name: " + mSpot.name + " (ID: " + mSpot.spotId + ")\n\n";
        UIUtils.sendMail(this, subject, spotInfo + nameInfo + getString(R.string.describe_whats_wrong_with_this_spot));
    }

    private void setActionBarTitle(Spot spot) {
        // The loading dialog is closed here as well, so the title appears together with the loaded
        // spot.
        UIUtils.dismissProgressDialog();
        ActionBar ab = getSupportActionBar();
        ab.setTitle(spot.name);
    }

    /**
     * Builds the information text from sections that depend on the spot type. Shop spots skip
     * obstacles and price, Street spots skip opening hours and price, and all other types get
     * every section. A Park with description "Nice", one obstacle and price 5 gives: the
     * description, a blank line, the obstacles heading with one indented "- " entry, then the
     * opening-hours line and the price line.
     */
    private void initSpotInformations(Spot spot) {
        StringBuilder infoBuilder = new StringBuilder();

        // Description
        if (spot.description != null && spot.description.length() > 0) {
            infoBuilder.append(spot.description + "\n\n");
        }

        // Obstacles
        if (spot.type != Spot.Type.Shop) {
            // The heading and its trailing newline are added only when at least one obstacle
            // exists.
            if (spot.obstacles.size() > 0) {
                infoBuilder.append(getString(R.string.spot_obstacles));
                for (Spot.Obstacle obstacle : spot.obstacles) {
                    infoBuilder.append("\n\t- " + Utils.getStringForObstacle(this, obstacle));
                }
                infoBuilder.append("\n");
            }
        }

        // Opening hours
        if (spot.type != Spot.Type.Street) {
            infoBuilder.append("\n" + getString(R.string.spot_opening_hours) + ": ");
            // All-day opening takes precedence over times. Times are shown only when both ends are
            // set; otherwise the unknown text is shown.
            if (spot.alldayOpen) {
                infoBuilder.append(getString(R.string.allday_open));
            } else if (spot.openFrom != null && spot.openTill != null) {
                String openingHours = DateUtils.parseDateToTimeString(spot.openFrom) + " - " + DateUtils.parseDateToTimeString(spot.openTill);
                infoBuilder.append(openingHours);
            } else {
                infoBuilder.append(" " + getString(R.string.unkown));
            }
        }

        // Price
        if (spot.type != Spot.Type.Shop && spot.type != Spot.Type.Street) {
            // A price of 0 or less is left out.
            if (spot.price > 0) {
                infoBuilder.append("\n" + getString(R.string.spot_price) + ": " + spot.price);
            }
        }

        // Website
        if (spot.website != null && spot.website.length() > 0) {
            infoBuilder.append("\n\n" + getString(R.string.spot_website) + "\n");
            infoBuilder.append(spot.website + "\n");
        }

        // Set text
        TextView infoTv = findById(this, R.id.spot_informations);
        infoTv.setText(infoBuilder.toString());

        // Init delete button
        User loggedInUser = UserUtils.getUser();
        // Delete setup needs both a logged-in user and a known owner ID; otherwise the button is
        // left as the layout defines it.
        if (loggedInUser != null && spot.ownerUserId != null) {
            Button deleteBtn = findById(this, R.id.delete_btn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.showPleaseWaitDialog(SpotDetailsActivity.this);
                    SpotBackendService spotBackend = RestAdapterHelper.create().create(SpotBackendService.class);
                    // Deletes by mSpot's ID. Success dismisses the wait dialog, sets the static
                    // update flag on NewestSpotsFragment and closes the screen; failure offers a
                    // support mail instead.
                    spotBackend.deleteSpot(String.valueOf(mSpot.spotId), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            UIUtils.dismissProgressDialog();
                            NewestSpotsFragment.sUpdateList = true;
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            UIUtils.dismissProgressDialog();
                            UIUtils.showAlertDialogWithMailSupport(SpotDetailsActivity.this,
                                    getString(android.R.string.dialog_alert_title),
                                    getString(R.string.an_error_occured_please_try_again_later_or_contact_admin));
                        }
                    });
                }
            });
            // Only the owner sees the button, matched by comparing user IDs.
            deleteBtn.setVisibility(spot.ownerUserId.equals(loggedInUser.userId) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the header (name, city and country), the photo pager and the like control.
     */
    private void initSpotPhotos(final Spot spot) {
        // Init spot name
        TextView spotNameTv = findById(this, R.id.spot_details_name);
        spotNameTv.setText(spot.name);
        // Init spot city
        TextView spotCityCountryTv = findById(this, R.id.spot_details_city_country);
        StringBuilder cityCountryBuilder = new StringBuilder();
        // The city is prefixed only when present, giving "City, Country", or just the country
        // otherwise.
        if (spot.cityName != null && spot.cityName.length() > 0) cityCountryBuilder.append(spot.cityName + ", ");
        cityCountryBuilder.append(spot.country);
        spotCityCountryTv.setText(cityCountryBuilder.toString());

        // Init spot photos
        final ViewPager pager = findById(this, R.id.pager);
        LinePageIndicator indicator = findById(this, R.id.indicator);
        // Creates one page per image URL. getCount and getItem both read spot.imgUrls, so the size
        // of that list sets the page count.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(final int position) {
                return ImageViewPagerFragment.newInstance(spot.imgUrls.get(position), String.valueOf(spot.spotId), position, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zoom into image
                        Intent intent = new Intent(SpotDetailsActivity.this, ImageViewPagerActivity.class);
                        // Tapping a page opens the full-screen viewer with the whole list and the
                        // tapped position, animating the pager as the shared element
                        // "spot_images". The extra requires an ArrayList, hence the cast.
                        intent.putStringArrayListExtra(ImageViewPagerActivity.EXTRA_IMG_ARRAY, (ArrayList<String>) spot.imgUrls);
                        intent.putExtra(ImageViewPagerActivity.EXTRA_IMAGE_POS, position);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SpotDetailsActivity.this, pager, "spot_images");
                        startActivity(intent, options.toBundle());
                    }
                });
            }

            @Override
            public int getCount() {
                return spot.imgUrls.size();
            }
        });
        indicator.setViewPager(pager);

        // Init likes
        final TextView likeCount = findById(this, R.id.spot_informations_likes);
        likeCount.setText(spot.likes + " " + getString(R.string.likes));
        final ImageView likeButton = findById(this, R.id.spot_informations_likes_btn);
        // The liked state is kept locally in Preferences, keyed by the spot ID. It colours the
        // button with the accent colour when liked and black otherwise.
        boolean isLiked = Preferences.getBoolean(this, String.valueOf(spot.spotId));
        likeButton.setColorFilter(isLiked ? getResources().getColor(R.color.colorAccent) : getResources().getColor(android.R.color.black));
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the stored state, recolours the button, saves the new state and reports
                // it to the backend with this activity as callback. The URL filter in success and
                // failure keeps that reply from reloading the screen.
                boolean isLiked = !Preferences.getBoolean(SpotDetailsActivity.this, String.valueOf(spot.spotId));
                int color = isLiked ? getResources().getColor(R.color.colorAccent) : getResources().getColor(android.R.color.black);
                likeButton.setColorFilter(color);
                Preferences.add(SpotDetailsActivity.this, String.valueOf(spot.spotId), isLiked);
                SpotBackendService backendService = RestAdapterHelper.create().create(SpotBackendService.class);
                backendService.likeSpot(String.valueOf(spot.spotId), isLiked, SpotDetailsActivity.this);
                // The count is adjusted locally by one rather than reloaded: with 7 likes, liking
                // shows 8 and unliking again shows 7.
                if (isLiked) {
                    spot.likes++;
                    likeCount.setText((spot.likes) + " " + getString(R.string.likes));
                } else {
                    spot.likes--;
                    likeCount.setText((spot.likes) + " " + getString(R.string.likes));
                }
            }
        });
    }

    /**
     * Before the spot has loaded, mSpot is null and the favourite icon keeps its menu default.
     * Success invalidates the menu, so this method runs again once the spot is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.spot_details, menu);

        // Favorite icons
        if (mSpot != null) {
            MenuItem favoriteIcon = menu.findItem(R.id.action_spot_favorite);
            if (SpotUtils.isFavorite(mSpot)) favoriteIcon.setIcon(R.drawable.favorite_checked);
            else favoriteIcon.setIcon(R.drawable.favorite_unchecked);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every branch, including unknown items, ends by returning true.
        switch (id) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            // Invalidation only schedules the menu rebuild, so the icon is redrawn after
            // toggleFavorite below has changed the state.
            case R.id.action_spot_favorite:
                // Update menu-icon
                supportInvalidateOptionsMenu();
                // Update spot as favorite
                SpotUtils.toggleFavorite(mSpot);
                if (SpotUtils.isFavorite(mSpot)) {
                    Toast.makeText(this, getString(R.string.marked_as_favorite), Toast.LENGTH_SHORT).show();
                    // Show fullscreen ad
                    if (!PurchaseUtils.isPurchased(this, getString(R.string.purchase_remove_ads))) {
                        // The fullscreen ad is shown only when marking a favourite, not when
                        // unmarking, and only without the remove-ads purchase.
                        AdUtils.getInstance().displayFullScreenAd(this);
                    }
                } else
                    Toast.makeText(this, getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                break;
            // Users who are not logged in get a dialog offering login, and the handler stops
            // there.
            case R.id.action_spot_edit:
                // Editing requires a logged-in user
                if (!UserUtils.isLoggedIn()) {
                    // Show dialog
                    new AlertDialog.Builder(this, R.style.Theme_Spot_Dialog).setTitle(getString(android.R.string.dialog_alert_title))
                            .setMessage(getString(R.string.you_need_to_be_logged_in_to_create_spots))
                            .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue with login
                                    // Start login
                                    Intent intent = new Intent(SpotDetailsActivity.this, LoginOptionsActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel
                                    dialog.cancel();
                                }
                            }).show();
                    break;
                }

                // Init intent
                Intent intent = new Intent(this, SpotEditActivity.class);
                intent.putExtra(SpotEditActivity.SPOT_IS_NEW, false);
                intent.putExtra(SpotEditActivity.SPOT, Parcels.wrap(mSpot));
                startActivity(intent);
                finish();
                break;
            default:
        }
        return true;
    }

    /**
     * Shows the last editor's photo, name and edit time, and opens that user's profile on tap.
     */
    private void initSpotUser(final Spot spot) {
        View userContainer = findById(this, R.id.user_container);

        final ImageView userPhoto = findById(this, R.id.spot_user_profile_image);
        TextView userName = findById(this, R.id.spot_user_name);
        TextView spotEditDate = findById(this, R.id.spot_edit_date);

        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when no editor ID is stored.
                if (spot.lastEditedUserId != null && spot.lastEditedUserId.length() > 0) {
                    // Open the profile of the last editor
                    Intent intent = new Intent(SpotDetailsActivity.this, HunterDetailActivity.class);
                    intent.putExtra(HunterDetailActivity.HUNTER_ID, spot.lastEditedUserId);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SpotDetailsActivity.this, userPhoto, "hunter_profile");
                    startActivity(intent, options.toBundle());
                }
            }
        });

        // Falls back to the launcher icon when there is no photo URL; Picasso also shows that icon
        // as a placeholder while the photo loads.
        if (spot.lastEditedUserPhoto != null && spot.lastEditedUserPhoto.length() > 0)
            Picasso.with(this).load(spot.lastEditedUserPhoto).placeholder(R.mipmap.ic_launcher).into(userPhoto);
        else
            userPhoto.setImageResource(R.mipmap.ic_launcher);

        userName.setText(spot.lastEditedUserName);
        // The pattern gives day.month.year, a dash, then 24-hour time, prefixed by the "at" text.
        spotEditDate.setText(getString(R.string.at) + " " + DateFormat.format("dd.MM.yyyy - HH:mm", spot.lastEditedDate));
    }

    /**
     * Requests the map asynchronously. onMapReady draws the marker from mSpot, which success sets
     * before calling this method.
     */
    private void initSpotMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The overlay view catches taps on the static preview and opens the full map with the same
        // coordinates and name as showOnMap.
        findById(this, R.id.map_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpotDetailsActivity.this, SpotLocationOnMapActivity.class);
                intent.putExtra(SpotLocationOnMapActivity.EXTRA_LAT, mSpot.latitude);
                intent.putExtra(SpotLocationOnMapActivity.EXTRA_LON, mSpot.longitude);
                intent.putExtra(SpotLocationOnMapActivity.EXTRA_NAME, mSpot.name);
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.map_show_on_map)
    public void showOnMap() {
        Intent intent = new Intent(this, SpotLocationOnMapActivity.class);
        intent.putExtra(SpotLocationOnMapActivity.EXTRA_LAT, mSpot.latitude);
        intent.putExtra(SpotLocationOnMapActivity.EXTRA_LON, mSpot.longitude);
        intent.putExtra(SpotLocationOnMapActivity.EXTRA_NAME, mSpot.name);
        startActivity(intent);
    }

    @OnClick(R.id.map_navigate_to)
    public void navigateTo() {
        // Does nothing without a last known position. Example: a current position of 1.5,2.5 and a
        // spot at 3.0,4.0 give "...saddr=1.5,2.5&daddr=3.0,4.0", which is opened as an ACTION_VIEW
        // intent.
        LatLng currentPos = SpotLocationUtils.getLastKnownPosition(this);
        if (currentPos != null) {
            LatLng destPos = new LatLng(mSpot.latitude, mSpot.longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + currentPos.latitude + "," + currentPos.longitude + "&daddr=" + destPos.latitude + "," + destPos.longitude));
            startActivity(intent);
        }
    }

    @Override
    public void success(final Spot spot, Response response) {
        // Replies to likeSpot share this callback. They are recognised by URL and ignored, so a
        // like does not rebuild the screen.
        if (!response.getUrl().contains("likeThisSpot")) {
            // mSpot must be set before the init calls, because their listeners, the map and the
            // menu read it.
            this.mSpot = spot;
            // Init site informations
            UIUtils.dismissProgressDialog();
            setActionBarTitle(spot);
            initSpotInformations(spot);
            initSpotPhotos(spot);
            initSpotUser(spot);
            initSpotMap();

            // Dismiss error
            findById(this, R.id.progress_error_container).setVisibility(View.GONE);

            // Update option menu
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Uses the same URL filter as success, so failed like requests are ignored without a
        // message.
        if (!error.getUrl().contains("likeThisSpot")) {
            UIUtils.dismissProgressDialog();
            findById(this, R.id.progress_container).setVisibility(View.GONE);
            findById(this, R.id.error_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);

        // Disable all gestures
        UiSettings settings = googleMap.getUiSettings();
        // With gestures and zoom controls off, the map acts as a fixed preview of the spot.
        settings.setAllGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);

        // Set spot marker
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng position = new LatLng(mSpot.latitude, mSpot.longitude);
        markerOptions.position(position);
        // The anchor (0,1) puts the icon's bottom-left corner on the spot position.
        markerOptions.anchor(0f, 1f);
        int resId = 0;
        // The pin drawable is chosen by spot type.
        switch (mSpot.type) {
            case Shop:
                resId = R.drawable.pin_shop;
                break;
            case Hall:
                resId = R.drawable.pin_hall;
                break;
            case Street:
                resId = R.drawable.pin_street;
                break;
            case Park:
                resId = R.drawable.pin_park;
                break;
            case Longboard:
                resId = R.drawable.pin_longboard;
                break;
        }
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
        googleMap.addMarker(markerOptions);

        // Animates the camera to the marker at zoom 14.8.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 14.8f);
        googleMap.animateCamera(cameraUpdate);
    }
}
