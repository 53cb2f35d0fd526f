/*
 * Shows one hunter's profile header and the spots they added, loaded from the backend by the id in
 * the intent. Each onResume, and each close of the edit dialog, calls updateData. That fetches the
 * hunter and shows a progress dialog, which success or failure dismisses. success builds a
 * HunterDetailsAdapter for the list. If the logged-in app user is this hunter, it also turns on
 * edit mode and rebuilds the menu so it offers an edit action that opens RegisterDialog.
 */
package de.daldabex.ui.activities.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldabex.R;
import de.daldabex.model.Hunter;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.adapter.HunterDetailsAdapter;
import de.daldabex.ui.dialogs.RegisterDialog;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.UserUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HunterDetailActivity extends AppCompatActivity implements retrofit.Callback<Hunter>, RegisterDialog.DialogCloseListener {

	/**
	 * Extra key for the hunter id; HunterRankingAdapter fills it when a row is tapped.
	 */
	public static final String HUNTER_ID = "hunter.id";
	private static final String TAG = HunterDetailActivity.class.getSimpleName();

	@Bind(R.id.recycleview) RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private HunterDetailsAdapter mAdapter;
	private Hunter mHunter;
	/**
	 * False until success finds the logged-in user is this hunter; onCreateOptionsMenu reads it.
	 */
	private boolean mEnableEditMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hunter_detail);
		ButterKnife.bind(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Holds the shared-element enter transition until the list is about to draw, so the
			// photo animates into a laid-out screen.
			postponeEnterTransition();
			mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removes itself so it runs on the first draw only; returning true lets that
					// frame draw.
					mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
					startPostponedEnterTransition();
					return true;
				}
			});
		}

		//disable swipe
		SwipeRefreshLayout swipeRefreshLayout = ButterKnife.findById(this, R.id.swipe_refreshlayout);
		// Pull-to-refresh is off; data is only reloaded by onResume and handleDialogClose.
		swipeRefreshLayout.setEnabled(false);

		//set toolbar - action bar
		Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setTitle(getString(R.string.hunter_details));
		ab.setDisplayHomeAsUpEnabled(true);

		// recycler
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen fetches the hunter again.
		updateData();
	}

	private void updateData() {
		Intent intent = getIntent();

		if (intent == null) {
			supportFinishAfterTransition();
		} else {
			// Reads the id from the extras bundle; a fresh service is built for each load.
			String hunterId = getIntent().getExtras().getString(HUNTER_ID);
			SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);
			service.getHunter(hunterId, this);
			// Shown after the request starts; success and failure both dismiss it.
			UIUtils.showProgressDialog(this, getString(R.string.please_wait), "");
		}
	}

	//region UI

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				supportFinishAfterTransition();
				break;
			case R.id.action_user_edit:
				FragmentManager fm = getSupportFragmentManager();
				User loggedInUser = UserUtils.getUser();
				// The dialog reports its close through handleDialogClose on this activity.
				RegisterDialog dialog = new RegisterDialog(this, loggedInUser, true);
				dialog.show(fm, TAG);
				break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;

		// Only in edit mode is the menu with the edit action inflated; otherwise the default menu
		// is used.
		if (mEnableEditMode) {
			getMenuInflater().inflate(R.menu.hunter_details, menu);
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}

		return result;
	}

	//endregion

	//region CALLBACKS

	@Override
	public void success(Hunter hunter, Response response) {
		mHunter = hunter;

		// Edit mode needs all three: someone logged in, the same userId as this hunter, and an App
		// login type.
		if (UserUtils.isLoggedIn() && UserUtils.getUser().userId.equals(hunter.userId)
				&& UserUtils.getUser().loginType == User.LoginType.App) {
			mEnableEditMode = true;
			invalidateOptionsMenu();    // redesign menu --> menu includes edit action
		}

		// false leaves out the per-spot editor header in each row.
		mAdapter = new HunterDetailsAdapter(mHunter, mHunter.spotsAddedList, this, false);
		mRecyclerView.setAdapter(mAdapter);
		UIUtils.dismissProgressDialog();
	}

	@Override
	public void failure(RetrofitError error) {
		UIUtils.dismissProgressDialog();
		UIUtils.showAlertDialogWithMailSupport(this, getString(R.string.error), getString(R.string.something_went_wrong));
	}

	//endregion

	@Override
	public void handleDialogClose() {
		// Reloads after the edit dialog closes so changed profile data is shown.
		updateData();
	}
}
