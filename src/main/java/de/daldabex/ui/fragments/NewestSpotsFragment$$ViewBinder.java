/*
 * Connects a NewestSpotsFragment to its inflated layout. bind finds the recycler view and the
 * swipe-refresh layout by id and casts them into the target's fields, then puts a debounced click
 * listener on the add button that calls onClickAddSpot. unbind clears the two view fields.
 */
package de.daldabex.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldabex.R;

public class NewestSpotsFragment$$ViewBinder<T extends de.daldabex.ui.fragments.NewestSpotsFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycleview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycleview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refreshlayout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refreshlayout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.add_spot_btn, "method 'onClickAddSpot'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickAddSpot();
        }
      });
  }

  /**
   * Only the two view fields are nulled here; the click listener set in bind stays on the button
   * view.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
