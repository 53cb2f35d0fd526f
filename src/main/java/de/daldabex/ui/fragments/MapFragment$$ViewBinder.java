/*
 * Connects MapFragment's views for ButterKnife. bind looks up each required view by id in the
 * source, stores two of them in the target's fields, and gives three buttons debounced click
 * listeners that call the target's handlers; unbind clears the two fields again.
 */
package de.daldabex.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldabex.R;

public class MapFragment$$ViewBinder<T extends MapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the quoted text names the member in that
    // failure message.
    view = finder.findRequiredView(source, R.id.debug_textview, "field 'mDebugTextView'");
    target.mDebugTextView = finder.castView(view, R.id.debug_textview, "field 'mDebugTextView'");
    view = finder.findRequiredView(source, R.id.map_reload_btn_img, "field 'mReloadButtonImage'");
    target.mReloadButtonImage = finder.castView(view, R.id.map_reload_btn_img, "field 'mReloadButtonImage'");
    view = finder.findRequiredView(source, R.id.add_spot_btn, "method 'onClickAddSpot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddSpot();
      }
    });
    view = finder.findRequiredView(source, R.id.map_my_location_btn, "method 'onClickMyLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMyLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.map_reload_btn, "method 'onClickReload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReload();
      }
    });
  }

  /**
   * Only the stored fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mDebugTextView = null;
    target.mReloadButtonImage = null;
  }
}
