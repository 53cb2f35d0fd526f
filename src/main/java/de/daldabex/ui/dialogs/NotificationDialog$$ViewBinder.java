/*
 * Binds the four NotificationDialog views by id: bind looks each one up in the source, casts it to
 * its field type and stores it on the target, and unbind clears those same fields to null. Every
 * lookup is required, so a layout missing one of the ids fails during bind instead of leaving a
 * field null.
 */
package de.daldabex.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import de.daldabex.R;

public class NotificationDialog$$ViewBinder<T extends de.daldabex.ui.dialogs.NotificationDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_search_city, "field 'mCityEt'");
    target.mCityEt = finder.castView(view, R.id.et_search_city, "field 'mCityEt'");
    view = finder.findRequiredView(source, R.id.seekbar_radius, "field 'mRadiusSeekbar'");
    target.mRadiusSeekbar = finder.castView(view, R.id.seekbar_radius, "field 'mRadiusSeekbar'");
    view = finder.findRequiredView(source, R.id.cb_spot_notifiactions, "field 'mCbSpotPush'");
    target.mCbSpotPush = finder.castView(view, R.id.cb_spot_notifiactions, "field 'mCbSpotPush'");
    view = finder.findRequiredView(source, R.id.cb_news_notifiactions, "field 'mCbNewsPush'");
    target.mCbNewsPush = finder.castView(view, R.id.cb_news_notifiactions, "field 'mCbNewsPush'");
  }

  /**
   * Leaves the target holding no view references.
   */
  @Override public void unbind(T target) {
    target.mCityEt = null;
    target.mRadiusSeekbar = null;
    target.mCbSpotPush = null;
    target.mCbNewsPush = null;
  }
}
