/*
 * Binds the seven RegisterDialog views: bind finds each required view by id in the source, casts
 * it to the field's declared type and assigns it to the target, while unbind sets every one of
 * those fields back to null. A missing id fails the bind at once, and the string passed with each
 * lookup names the field in that failure's message.
 */
package de.daldabex.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;
import de.daldabex.R;

public class RegisterDialog$$ViewBinder<T extends de.daldabex.ui.dialogs.RegisterDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_sign_in_firstname, "field 'mUserFirstNameET'");
    target.mUserFirstNameET = finder.castView(view, R.id.user_sign_in_firstname, "field 'mUserFirstNameET'");
    view = finder.findRequiredView(source, R.id.user_sign_in_lastname, "field 'mUserLastNameET'");
    target.mUserLastNameET = finder.castView(view, R.id.user_sign_in_lastname, "field 'mUserLastNameET'");
    view = finder.findRequiredView(source, R.id.user_sign_in_mail_address, "field 'mUserEmailET'");
    target.mUserEmailET = finder.castView(view, R.id.user_sign_in_mail_address, "field 'mUserEmailET'");
    view = finder.findRequiredView(source, R.id.user_sign_in_password, "field 'mPasswordET'");
    target.mPasswordET = finder.castView(view, R.id.user_sign_in_password, "field 'mPasswordET'");
    view = finder.findRequiredView(source, R.id.user_sign_in_password_confirm, "field 'mPasswordConfirmationET'");
    target.mPasswordConfirmationET = finder.castView(view, R.id.user_sign_in_password_confirm, "field 'mPasswordConfirmationET'");
    // The cast yields a CircleImageView, so the view with this id must be that type or a subclass;
    // a different widget fails during bind.
    view = finder.findRequiredView(source, R.id.user_sign_in_image, "field 'mUserImageView'");
    target.mUserImageView = finder.castView(view, R.id.user_sign_in_image, "field 'mUserImageView'");
    view = finder.findRequiredView(source, R.id.user_btn, "field 'mUserRegisterLogoutBtn'");
    target.mUserRegisterLogoutBtn = finder.castView(view, R.id.user_btn, "field 'mUserRegisterLogoutBtn'");
  }

  /**
   * Clears exactly the fields bind assigned, so no view stays referenced from the target after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mUserFirstNameET = null;
    target.mUserLastNameET = null;
    target.mUserEmailET = null;
    target.mPasswordET = null;
    target.mPasswordConfirmationET = null;
    target.mUserImageView = null;
    target.mUserRegisterLogoutBtn = null;
  }
}
