/*
 * Connects four buttons of the LoginOptionsActivity layout to its click methods when bind runs.
 * Each view is looked up by id in source and given a listener that calls the matching method on
 * target. unbind does nothing, because no view references are stored on the target.
 */
package de.daldabex.ui.activities.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldabex.R;

public class LoginOptionsActivity$$ViewBinder<T extends LoginOptionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that includes the given description when the id is not
    // in the layout. The debouncing listener drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.google_login_btn, "method 'signInWithGPlus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.signInWithGPlus();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login, "method 'clickedLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.clickedLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_register_now, "method 'clickedRegisterNow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.clickedRegisterNow();
      }
    });
    view = finder.findRequiredView(source, R.id.remind_me_later, "method 'onClickRemindMeLater'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickRemindMeLater();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
