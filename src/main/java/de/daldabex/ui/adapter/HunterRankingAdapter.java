/*
 * Shows the hunter ranking list, one row per hunter, with photo, name, points, rank and level.
 * Tapping a row opens HunterDetailActivity for that hunter, animating the profile photo as a
 * shared element. update swaps in a new list and redraws all rows.
 */
package de.daldabex.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.daldabex.R;
import de.daldabex.model.Hunter;
import de.daldabex.ui.activities.user.HunterDetailActivity;

import java.util.List;

public class HunterRankingAdapter extends RecyclerView.Adapter<HunterRankingAdapter.ViewHolder>{

	private List<Hunter> mSpotHunters;
	private Activity mActivity;
	/**
	 * Points label read once in the constructor and reused for every row.
	 */
	private String mSpotsAddedText;

	public HunterRankingAdapter(List<Hunter> spotHunters, Activity activity) {
		mSpotHunters = spotHunters;
		mActivity = activity;
		mSpotsAddedText = activity.getString(R.string.points);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView mProfilePhoto;
		public TextView mName;
		public TextView mStats;
		public TextView mRanking;
		public TextView mLvlName;
		public TextView mLvl;

		public ViewHolder(View v) {
			super(v);
			ButterKnife.bind(v);
			mProfilePhoto = ButterKnife.findById(v, R.id.hunter_profile_image);
			mName = ButterKnife.findById(v, R.id.hunter_name);
			mStats = ButterKnife.findById(v, R.id.hunter_spots_added);
			mRanking = ButterKnife.findById(v, R.id.hunter_ranking);
			mLvlName = ButterKnife.findById(v, R.id.hunter_level_name);
			mLvl = ButterKnife.findById(v, R.id.hunter_level);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_hunter, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		final Hunter user = mSpotHunters.get(position);
		// A non-empty photo URL is loaded into the row; an empty one shows the launcher icon.
		// profilePhoto must not be null.
		if (user.profilePhoto.length() > 0) {
			Picasso.with(mActivity).load(user.profilePhoto).into(viewHolder.mProfilePhoto);
		} else {
			viewHolder.mProfilePhoto.setImageResource(R.mipmap.ic_launcher);
		}
		viewHolder.mName.setText(user.firstName + " " + user.lastName);
		// e.g. 250 points reads "<points> 250".
		viewHolder.mStats.setText(mSpotsAddedText + " " + user.lvlTotalPoints);
		viewHolder.mRanking.setText(String.valueOf(user.rankingNumber));
		viewHolder.mLvlName.setText(user.lvlName);
		viewHolder.mLvl.setText(mActivity.getString(R.string.nav_header_stats_level) + " " + user.lvl);

		// Set again on every bind and captures this row's hunter, so a recycled row opens the
		// hunter it currently shows.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, HunterDetailActivity.class);
				// Same key that HunterDetailActivity reads in updateData.
				intent.putExtra(HunterDetailActivity.HUNTER_ID, user.userId);
				// The destination pairs its shared element with this row's photo by the name
				// "hunter_profile".
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
						mActivity,
						viewHolder.mProfilePhoto,
						"hunter_profile"
				);
				ActivityCompat.startActivity(mActivity, intent, options.toBundle());
			}
		});
	}

	@Override
	public int getItemCount() {
		return mSpotHunters.size();
	}

	public void update(List<Hunter> spotHunters) {
		// Keeps the given list itself and redraws every row.
		mSpotHunters = spotHunters;
		notifyDataSetChanged();
	}
}
