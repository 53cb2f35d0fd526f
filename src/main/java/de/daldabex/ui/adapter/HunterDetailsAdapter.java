/*
 * Lists a hunter's spots under a header row that shows the hunter's photo, name, points, ranking,
 * level and progress. Position 0 is the header; every later position is a spot row handled by
 * SpotAdapter. getItem shifts positions down by one so the parent binds the right spot, and the
 * item count is the spot count plus one, so an empty spot list still shows the header.
 */
package de.daldabex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.daldabex.R;
import de.daldabex.model.Hunter;
import de.daldabex.model.Spot;

import java.util.List;

public class HunterDetailsAdapter extends SpotAdapter{

	/**
	 * View types returned by getItemViewType: 0 for the header, 1 for spot rows.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private Hunter mHunter;

	public HunterDetailsAdapter(Hunter hunter, List<Spot> spots, Context context, boolean showUserInformation) {
		super(spots, context, showUserInformation);
		mHunter = hunter;
	}

	public static class ViewHolderHeader extends RecyclerView.ViewHolder {
		public ImageView mPhoto;
		public TextView mName;
		public TextView mSpotsAddedRanking;
		public TextView mLevel;
		public ProgressBar mProgressBar;
		public TextView mHunterSpots;

		public ViewHolderHeader(View view) {
			super(view);
			ButterKnife.bind(view);
			mPhoto = ButterKnife.findById(view, R.id.hunter_profile_image);
			mName = ButterKnife.findById(view, R.id.hunter_name);
			mSpotsAddedRanking = ButterKnife.findById(view, R.id.hunter_spots_added_ranking);
			mLevel = ButterKnife.findById(view, R.id.hunter_level);
			mProgressBar = ButterKnife.findById(view, R.id.hunter_next_level_progress);
			mHunterSpots = ButterKnife.findById(view, R.id.hunter_spots);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// The header gets its own layout; spot rows reuse SpotAdapter's row layout and holder.
		if (viewType == TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_hunter_details, parent, false);
			holder = new ViewHolderHeader(v);
		} else if (viewType == TYPE_ITEM) {
			holder = super.onCreateViewHolder(parent, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatch by holder class; the parent's bind calls getItem, so position 1 binds spot 0.
		if (holder instanceof ViewHolder) {
			super.onBindViewHolder(holder, position);
		} else if (holder instanceof ViewHolderHeader) {
			ViewHolderHeader header = (ViewHolderHeader) holder;
			// A non-empty photo URL is loaded bypassing memory and disk caches; an empty one shows
			// the launcher icon. profilePhoto must not be null.
			if (mHunter.profilePhoto.length() > 0) {
				Picasso.with(mContext)
						.load(mHunter.profilePhoto)
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.placeholder(R.mipmap.ic_launcher)
						.into(header.mPhoto);

				// drop any cached copy so the profile photo is always reloaded
				Picasso.with(mContext).invalidate(mHunter.profilePhoto);
			} else {
				header.mPhoto.setImageResource(R.mipmap.ic_launcher);
			}

			header.mName.setText(mHunter.firstName + " " + mHunter.lastName);
			// With 120 points and ranking 3 this reads "<points> 120 - <ranking> 3", the labels
			// coming from string resources.
			header.mSpotsAddedRanking.setText(mContext.getString(R.string.points) + " " + mHunter.lvlTotalPoints + " - "
					+ mContext.getString(R.string.ranking) + " " + mHunter.rankingNumber);
			header.mLevel.setText(mHunter.lvl + " " + mHunter.lvlName);
			// The cast truncates, e.g. 67.9 percent shows as 67.
			header.mProgressBar.setProgress((int) mHunter.lvlPercentageTillNextLevel);
			// The spots label is hidden when the hunter has added no spots.
			header.mHunterSpots.setVisibility(mHunter.lvlSpotsAdded == 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return mSpots.size() + 1; // header view
	}

	@Override
	public int getItemViewType(int position) {
		return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	@Override
	protected Spot getItem(int position) {
		// Only called for positions 1 and up, e.g. position 3 returns the spot at index 2.
		return mSpots.get(position - 1);
	}
}
