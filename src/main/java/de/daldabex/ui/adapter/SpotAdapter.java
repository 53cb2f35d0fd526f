/*
 * Shows a list of spots, one row each, with their first photo, name, city, country and
 * description. An optional header per row shows the last editor's photo, name and a relative edit
 * time. That choice is fixed at construction and passed to each ViewHolder. Rows are bound through
 * getItem, which subclasses override to shift positions. Tapping a row opens SpotDetailsActivity
 * with that spot's id.
 */
package de.daldabex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.daldabex.R;
import de.daldabex.model.Spot;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;

import java.util.List;

public class SpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Protected so subclasses can count and index the same list.
	 */
	protected List<Spot> mSpots;
	protected Context mContext;
	/**
	 * Fixed for the adapter's life; ViewHolder only looks up the editor views when it is true, and
	 * binding only touches them under the same flag.
	 */
	private boolean mShowUserInformation;

	public SpotAdapter(List<Spot> spots, Context context, boolean showUserInformation) {
		mSpots = spots;
		mContext = context;
		mShowUserInformation = showUserInformation;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spot, parent, false);
		return new ViewHolder(v, mShowUserInformation);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Goes through getItem so a subclass with extra rows can offset the position.
		final Spot dataItem = getItem(position);
		// Holder must come from this class's onCreateViewHolder.
		ViewHolder item = (ViewHolder) holder;

		// set the image url
		if (dataItem.imgUrls != null && dataItem.imgUrls.size() > 0) {
			Picasso.with(mContext).load(dataItem.imgUrls.get(0)).into(item.mSpotPhoto);
		} else {
			// A recycled row must not keep the previous spot's photo.
			Picasso.with(mContext).cancelRequest(item.mSpotPhoto);
			item.mSpotPhoto.setImageDrawable(null);
		}

		// spot information
		item.mName.setText(dataItem.name);
		item.mCityName.setText(dataItem.cityName);
		item.mCountryName.setText(dataItem.country);
		// Visibility is set in both branches because a recycled row may carry the previous spot's
		// state.
		if (dataItem.description == null || dataItem.description.length() == 0) {
			item.mDescription.setVisibility(View.GONE);
		} else {
			item.mDescription.setVisibility(View.VISIBLE);
		}
		item.mDescription.setText(dataItem.description);

		// user information
		if (mShowUserInformation) {
			if (dataItem.lastEditedUserPhoto != null && dataItem.lastEditedUserPhoto.length() > 0) {
				Picasso.with(mContext).load(dataItem.lastEditedUserPhoto).into(item.mUserPhoto);
			} else {
				item.mUserPhoto.setImageResource(R.mipmap.ic_launcher);
			}

			item.mUserName.setText(dataItem.lastEditedUserName);
			// Relative text with second resolution for edits under a week old and a date beyond
			// that; lastEditedDate must not be null.
			item.mSpotEditDate.setText(DateUtils.getRelativeDateTimeString(mContext, dataItem.lastEditedDate.getTime(), DateUtils.SECOND_IN_MILLIS,
					DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		}

		// Captures this row's spot, so a recycled row opens the spot it currently shows.
		item.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SpotDetailsActivity.class);
				intent.putExtra(SpotDetailsActivity.SPOT_ID, dataItem.spotId);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mSpots.size();
	}

	protected Spot getItem(int position) {
		// Direct index here; HunterDetailsAdapter overrides this to skip its header.
		return mSpots.get(position);
	}

	public void update(List<Spot> spots) {
		// Keeps the given list itself and redraws every row.
		mSpots = spots;
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView mSpotPhoto;
		public TextView mName;
		public TextView mCityName;
		public TextView mCountryName;
		public TextView mDescription;

		// only set when the user header is shown
		public ImageView mUserPhoto;
		public TextView mUserName;
		public TextView mSpotEditDate;

		public ViewHolder(View v, boolean withUserHeader) {
			super(v);
			ButterKnife.bind(v);

			// Without the header, the editor container is hidden and the three editor fields stay
			// null.
			if (withUserHeader) {
				mUserPhoto = ButterKnife.findById(v, R.id.spot_user_profile_image);
				mUserName = ButterKnife.findById(v, R.id.spot_user_name);
				mSpotEditDate = ButterKnife.findById(v, R.id.spot_edit_date);
			} else {
				ButterKnife.findById(v, R.id.spot_user_container).setVisibility(View.GONE);
			}

			mSpotPhoto = ButterKnife.findById(v, R.id.spot_img);
			mName = ButterKnife.findById(v, R.id.spot_name);
			mCityName = ButterKnife.findById(v, R.id.spot_city_name);
			mCountryName = ButterKnife.findById(v, R.id.spot_country_name);
			mDescription = ButterKnife.findById(v, R.id.spot_description);
		}
	}
}
