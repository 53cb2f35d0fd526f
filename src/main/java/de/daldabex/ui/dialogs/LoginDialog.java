/*
 * Checks the e-mail and password fields locally, then sends them to the backend's login call with
 * this dialog as the callback. On success it stores the user and starts MainActivity fresh. On
 * failure it tells a 403 (wrong credentials) apart from every other error. The progress dialog
 * opened before the request is closed on both paths.
 */
package de.daldabex.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import de.daldabex.R;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.UserUtils;
import de.daldabex.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dialog for logging in with e-mail and password. It is its own Retrofit callback for the backend
 * reply.
 */
public class LoginDialog extends DialogFragment implements Callback<User> {

    private EditText mUserEmailET;
    private EditText mPasswordET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_login, container);
        getDialog().setTitle(getString(R.string.login));

        mUserEmailET = ButterKnife.findById(rootView, R.id.user_login_mail_address);
        mPasswordET = ButterKnife.findById(rootView, R.id.user_login_password);
        ButterKnife.findById(rootView, R.id.user_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return rootView;
    }

    public void login() {
        // Surrounding spaces are trimmed before the address is checked, and only the trimmed value
        // is sent.
        String mailAddress = mUserEmailET.getText().toString().trim();
        if (!Utils.isValidEmail(mailAddress)) {
            mUserEmailET.setError(getString(R.string.type_in_valid_email));
            return;
        }

        String password = mPasswordET.getText().toString().trim();
        // The password is trimmed as well, so one made only of spaces, such as "   ", has length 0
        // and is rejected.
        if (password.length() == 0) {
            mPasswordET.setError(getString(R.string.type_in_password));
            return;
        }

        // The progress dialog is closed in success or failure.
        UIUtils.showPleaseWaitDialog(getActivity());
        // A new adapter is built for each login, so the backend URL is read at the moment of
        // sending.
        SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);
        service.loginUser(mailAddress, password, this);
    }

    @Override
    public void success(User user, Response response) {
        // The user is saved before MainActivity starts, so its menu is built in the logged-in
        // state.
        UserUtils.saveUser(user);
        UIUtils.dismissProgressDialog();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with a fresh MainActivity, so
        // Back does not lead to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        UIUtils.dismissProgressDialog();
        // Status 403 means the e-mail is unknown or the password is wrong.
        if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403) {
            UIUtils.showDialogWithOkButton(getActivity(), getString(android.R.string.dialog_alert_title),
                    getString(R.string.wrong_email_or_password));
        } else {
            UIUtils.showDialogWithOkButton(getActivity(), getString(android.R.string.dialog_alert_title),
                    getString(R.string.something_went_wrong));
        }
    }
}
