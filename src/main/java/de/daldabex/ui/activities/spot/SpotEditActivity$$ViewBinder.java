/*
 * Binds the spot edit screen's views to a SpotEditActivity. It looks up the map view and stores it
 * in the target's field. It then attaches debouncing click listeners that forward clicks on the
 * add-image view, the 24-hour check box and the two opening-hours buttons to the target's handler
 * methods. Each handler gets the clicked view cast to its parameter type.
 */
package de.daldabex.ui.activities.spot;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;

import de.daldabex.R;

// Generated code from Butter Knife. Do not modify!
public class SpotEditActivity$$ViewBinder<T extends SpotEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_spot_map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.new_spot_map, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.spot_add_img, "method 'onClickAddImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddImage();
      }
    });
    view = finder.findRequiredView(source, R.id.spot_open_24h, "method 'onClick24Open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam casts the clicked view to CheckBox, so the handler can read its checked state
        // straight from the argument.
        target.onClick24Open(
          finder.<CheckBox>castParam(p0, "doClick", 0, "onClick24Open", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.spot_open_from, "method 'onClickOpeningHours'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickOpeningHours(
          finder.<Button>castParam(p0, "doClick", 0, "onClickOpeningHours", 0)
        );
      }
    });
    // The "till" button shares the handler with the "from" button, and the handler tells the two
    // apart by view id.
    view = finder.findRequiredView(source, R.id.spot_open_till, "method 'onClickOpeningHours'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickOpeningHours(
          finder.<Button>castParam(p0, "doClick", 0, "onClickOpeningHours", 0)
        );
      }
    });
  }

  /**
   * Only the map field is reset; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mMapView = null;
  }
}
