package de.daldabex.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.TransactionDetails;

import de.daldabex.R;
import de.daldabex.model.Spot;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;
import de.daldabex.ui.activities.spot.SpotEditActivity;
import de.daldabex.ui.adapter.SpotAdapter;
import de.daldabex.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the newest spots as a paged list. The fragment is itself the Retrofit callback for each
 * page request, so success and failure always refer to the latest request.
 */
public class NewestSpotsFragment extends BaseFragment implements Callback<List<Spot>> {

    /** Static flag to refresh */
    public static boolean sUpdateList = false;

    private static final int PAGE_LIMIT = 15;
    private List<Spot> mNewestSpots;
    private SpotAdapter mAdapter;
    private int mCurrentPage;
    private boolean mPagingEndReached;
    
    private LinearLayoutManager mLayoutManager;
    private View mRootView;
    /**
     * Starts at -1 so that page 0 is never treated as already requested.
     */
    private int mLastDownloadedPage = -1;

    @Bind(R.id.recycleview) RecyclerView mRecyclerView;
    @Bind(R.id.swipe_refreshlayout) SwipeRefreshLayout mRefreshLayout;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.recycle_listview_with_progress_with_fab, container, false);
        ButterKnife.bind(this, mRootView);
        
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        mNewestSpots = new ArrayList<>();
        mAdapter = new SpotAdapter(mNewestSpots, getActivity(), true);
        mRecyclerView.setAdapter(mAdapter);
        
        // Load the next page shortly before the end of the list is reached
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Fires once the last fully visible position reaches size - 5. With 15 spots loaded,
                // that is position 10. updateData skips a page already requested.
                if (lastVisibleItemPosition >= mNewestSpots.size() - 5
                        && !mPagingEndReached) {
                    updateData();
                }
            }
        });
        
        // Refresh list on refresh action
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 0. The adapter keeps showing the old list until success hands
                // it the new one.
                mNewestSpots = new ArrayList<>();
                mCurrentPage = 0;
                mLastDownloadedPage = -1;
                mPagingEndReached = false;
                updateData();
            }
        });
        // The new view starts with an empty list, so paging starts again from page 0.
        mCurrentPage = 0;
        mLastDownloadedPage = -1;
        mPagingEndReached = false;

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update List after editing a Spot
        if (sUpdateList) {
            // A new list and adapter drop the old entries. Both counters and the end flag are reset
            // so the guard in updateData lets page 0 through and scroll paging works again.
            mNewestSpots = new ArrayList<>();
            mAdapter = new SpotAdapter(mNewestSpots, getActivity(), true);
            mRecyclerView.setAdapter(mAdapter);
            mCurrentPage = 0;
            mLastDownloadedPage = -1;
            mPagingEndReached = false;
            sUpdateList = false;
            
        }
        // Runs on every resume. On the first resume this loads page 0. Later resumes ask for the
        // next page, unless that page was the last one requested.
        updateData();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resetting to page 0 makes updateData request page 0 again, unless page 0 was also the
        // last page requested.
        if (requestCode == SpotDetailsActivity.DELETED_REQUEST_CODE) {
            mCurrentPage = 0;
            updateData();
        }
    }
    
    /**
     * Click Listener for the FAB button
     */
    @OnClick(R.id.add_spot_btn)
    public void onClickAddSpot() {
        if (UserUtils.isLoggedIn()) {
            openSpotTypeDialog();
        } else {
            new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog)
                    .setTitle(getString(android.R.string.dialog_alert_title))
                    .setMessage(getString(R.string.you_need_to_be_logged_in_to_create_spots))
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), LoginOptionsActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }

    }

    /**
     * Downloads the data for the Spots.
     */
    private void updateData() {
        // Avoid downloading the same data twice
        if (mCurrentPage != mLastDownloadedPage) {
            // Recorded before the request is sent, so scroll events while it is in flight do not
            // start a second request for the same page.
            mLastDownloadedPage = mCurrentPage;
            Log.i("", "Update data for Page: " + mCurrentPage);
            SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);
            service.getNewestSpots(mCurrentPage, PAGE_LIMIT, this);
        }
    }

    @Override
    public void success(List<Spot> spots, Response response) {
        // The response can arrive after the fragment has left its activity. In that case the
        // result is dropped and no view is touched.
        if (isFragmentUIActive()) {
            Log.i("", "Page: " + mCurrentPage + ", Size: " + spots.size() + ", Total: "
                    + mNewestSpots.size());
            hideProgressBar();
            mRefreshLayout.setRefreshing(false);
            // New pages are appended, so the list order is page order.
            mNewestSpots.addAll(spots);
            mAdapter.update(mNewestSpots);
            // A full page means more may exist, so the next call asks for the following page.
            // Anything shorter, including an empty page, ends scroll paging. If the last page
            // holds exactly 15, the following request returns 0 and sets the end flag.
            if (spots.size() == PAGE_LIMIT) {
                mCurrentPage++;
            } else {
                mPagingEndReached = true;
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // The page failed, so it may be requested again.
        mLastDownloadedPage = -1;
        // something went wrong, remove progress bar and error empty-view if list is still empty.
        if (isFragmentUIActive()) {
            hideProgressBar();
            mRefreshLayout.setRefreshing(false);
            // TODO Notify user
            if (mNewestSpots.size() == 0) {
                showErrorContainer();
            }
        }
    }

    /**
     * Shows the error container if the List is still empty after the callback. It can be caused when the mobile
     * device has no internet connection or an internal server error occured.
     */
    private void showErrorContainer() {
        // TODO Retry button
        ((ImageView) ButterKnife.findById(mRootView, R.id.error_img))
                .setImageResource(R.drawable.smiley_sad);
        TextView missingTv = ButterKnife.findById(mRootView, R.id.error_text);

        missingTv.setText(getString(R.string.something_went_wrong));
        ButterKnife.findById(mRootView, R.id.progress_container).setVisibility(View.GONE);
        ButterKnife.findById(mRootView, R.id.list_container).setVisibility(View.GONE);
        ButterKnife.findById(mRootView, R.id.error_container).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // Looks the view up in the activity, not in mRootView.
        ButterKnife.findById(getActivity(), R.id.progress_container).setVisibility(View.GONE);
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and not being removed. Network callbacks use
        // this to decide whether they may touch views.
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // After a purchase the banner in this fragment's layout is hidden.
        super.onProductPurchased(productId, details);
        ButterKnife.findById(mRootView, R.id.adView).setVisibility(View.GONE);
    }
    
    /**
     * Opens a popup dialog to choose the type of spot to be created.
     */
    private void openSpotTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog);
        builder.setTitle(getString(R.string.choose_type_of_spot));

        // add a radio button list
        String[] spots = new String[5];
        // The order of these entries must match the switch in the OK handler, and index 0 is the
        // preselected default.
        spots[0] = getString(R.string.street);
        spots[1] = getString(R.string.park);
        spots[2] = getString(R.string.hall);
        spots[3] = getString(R.string.shop);
        spots[4] = getString(R.string.longboard);

        final int checkedItem = 0; // street default 
        // No item listener is set; the choice is read from the dialog's list view only when OK is
        // pressed.
        builder.setSingleChoiceItems(spots, checkedItem, null);
        // add OK and Cancel buttons
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user clicked OK
                ListView listview = ((AlertDialog) dialog).getListView();
                // If nothing is checked, this is ListView.INVALID_POSITION (-1). That falls into
                // the default branch, which picks Street.
                int checkedItem = listview.getCheckedItemPosition();

                String typeExtra;
                switch (checkedItem) {
                case 0:
                    typeExtra = Spot.Type.Street.toString();
                    break;
                case 1:
                    typeExtra = Spot.Type.Park.toString();
                    break;
                case 2:
                    typeExtra = Spot.Type.Hall.toString();
                    break;
                case 3:
                    typeExtra = Spot.Type.Shop.toString();
                    break;
                case 4:
                    typeExtra = Spot.Type.Longboard.toString();
                    break;
                default:
                    typeExtra = Spot.Type.Street.toString();
                    break;
                }

                Intent intent = new Intent(getActivity(), SpotEditActivity.class);
                intent.putExtra(SpotEditActivity.SPOT_IS_NEW, true);
                intent.putExtra(SpotEditActivity.SPOT_TYPE, typeExtra);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user clicked Cancel
            }
        });

        builder.create().show();
    }
}
