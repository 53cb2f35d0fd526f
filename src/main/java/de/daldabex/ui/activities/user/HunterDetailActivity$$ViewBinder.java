/*
 * Connects HunterDetailActivity's RecyclerView field to the view with id recycleview when
 * ButterKnife binds, and clears it on unbind.
 */
package de.daldabex.ui.activities.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import de.daldabex.R;

public class HunterDetailActivity$$ViewBinder<T extends de.daldabex.ui.activities.user.HunterDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the layout has no such view.
    view = finder.findRequiredView(source, R.id.recycleview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycleview, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    // Drops the reference so the unbound activity no longer holds the view.
    target.mRecyclerView = null;
  }
}
