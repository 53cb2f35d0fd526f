/*
 * Wires three click targets of the spot details screen to methods of the activity passed as
 * target: bind looks up each view in source through the finder and installs a debouncing listener
 * that forwards the tap to the matching activity method.
 */
package de.daldabex.ui.activities.spot;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldabex.R;

public class SpotDetailsActivity$$ViewBinder<T extends SpotDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView stops binding when the id is absent from source; the string names the bound
    // method for that error message.
    view = finder.findRequiredView(source, R.id.spot_report_btn, "method 'onClickReportSpot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReportSpot();
      }
    });
    view = finder.findRequiredView(source, R.id.map_show_on_map, "method 'showOnMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showOnMap();
      }
    });
    view = finder.findRequiredView(source, R.id.map_navigate_to, "method 'navigateTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.navigateTo();
      }
    });
  }

  /**
   * Nothing to release here, because bind stores no view references on the target.
   */
  @Override public void unbind(T target) {
  }
}
