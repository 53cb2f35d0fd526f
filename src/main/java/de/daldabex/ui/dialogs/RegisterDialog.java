/*
 * Shows a form for creating an account or editing the logged-in user, sends it to the backend and
 * reacts to the reply. onCreateView binds the views, restores edit mode after recreation and
 * prefills the form from the given user; tapping the profile image opens a camera or gallery
 * chooser whose result arrives in onActivityResult as mUserImage. register validates the fields,
 * copies them into a User and calls createUser or editUser with the dialog itself as the Retrofit
 * callback, so success and failure handle the reply.
 */
package de.daldabex.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;
import de.daldabex.R;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.UserUtils;
import de.daldabex.utils.Utils;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterDialog extends DialogFragment implements Callback<User> {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * thumbnail from a gallery pick.
     */
    private static final int REQUEST_IMAGE_PICK = 2;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final String STATE_EDIT_USER = "state.edit.user";

    @Bind(R.id.user_sign_in_firstname)
    EditText mUserFirstNameET;

    @Bind(R.id.user_sign_in_lastname)
    EditText mUserLastNameET;

    @Bind(R.id.user_sign_in_mail_address)
    EditText mUserEmailET;

    @Bind(R.id.user_sign_in_password)
    EditText mPasswordET;

    @Bind(R.id.user_sign_in_password_confirm)
    EditText mPasswordConfirmationET;

    @Bind(R.id.user_sign_in_image)
    CircleImageView mUserImageView;

    @Bind(R.id.user_btn)
    Button mUserRegisterLogoutBtn;

    /**
     * Photo picked or captured in this session; null until then, and register sends it only when
     * set.
     */
    private Bitmap mUserImage;

    private View mRootView;
    private boolean mEditUser;
    private User mUser;

    private DialogCloseListener mDialogCloseListener;
    private Calendar mUserBirthday;
    /** Held here because Picasso keeps only a weak reference to its target */
    private Target mPhotoTarget;

    /**
     * Fragments need an empty constructor so the framework can recreate them. A recreated edit
     * dialog takes its edit mode back from the saved state, with the logged-in user and the
     * activity as listener; otherwise it has no listener, no user and edit mode off.
     */
    public RegisterDialog() {}

    /**
     * A null user leaves the form empty and register creates a new User; editUser true sends the
     * form to editUser instead of createUser and switches the title and button text.
     */
    public RegisterDialog(DialogCloseListener listener, User user, boolean editUser) {
        this.mDialogCloseListener = listener;
        this.mUser = user;
        this.mEditUser = editUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_register, container);
        ButterKnife.bind(this, mRootView);

        // The cast requires the hosting activity to implement DialogCloseListener, or restoring an
        // edit dialog throws ClassCastException.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_EDIT_USER)) {
            mEditUser = true;
            mUser = UserUtils.getUser();
            mDialogCloseListener = (DialogCloseListener) getActivity();
        }

        getDialog().setTitle(mEditUser ? getString(R.string.edit_user) : getString(R.string.register));

        mUserBirthday = Calendar.getInstance();
        mUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCapturePhotoDialog();
            }
        });

        mUserRegisterLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The fields are filled from mUser once, so edits survive a return from the camera or
        // gallery.
        if (mUser != null)
            initUserInformations();

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_EDIT_USER, mEditUser);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including the one after a successful edit; a create dialog
        // restored after recreation has no listener.
        if (mDialogCloseListener != null)
            mDialogCloseListener.handleDialogClose();
    }

    /**
     * Checks first name, email, password length and password match in that order, and stops at the
     * first failure with an error on that field and no request sent. The length check counts the
     * untrimmed text while the stored password is trimmed, so " abc" passes with four characters
     * and is sent as "abc".
     */
    public void register() {
        String firstname = mUserFirstNameET.getText().toString();
        if (firstname.length() == 0) {
            mUserFirstNameET.setError(getString(R.string.type_in_firstname));
            return;
        }

        String mailAddress = mUserEmailET.getText().toString();
        if (!Utils.isValidEmail(mailAddress)) {
            mUserEmailET.setError(getString(R.string.type_in_valid_email));
            return;
        }

        if (mPasswordET.getText().length() < 4) {
            mPasswordET.setError(getString(R.string.password_must_have_at_least_4_character));
            return;
        }

        if (!(mPasswordET.getText().toString()).equals(mPasswordConfirmationET.getText().toString())) {
            mPasswordConfirmationET.setError(getString(R.string.password_do_not_match));
            return;
        }

        // The progress dialog is dismissed in success or failure.
        UIUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), getString(R.string.account_will_be_created));

        if (mUser == null)
            mUser = new User();

        mUser.firstName = firstname.trim();
        mUser.lastName = mUserLastNameET.getText().toString().trim();
        mUser.userId = mailAddress.trim();
        // Taken from the confirmation field, which equals the password field after the match check
        // above.
        mUser.password = mPasswordConfirmationET.getText().toString().trim();
        // A new photo goes through Utils.getResizedBitmap with 512 and is sent Base64-encoded;
        // without one an edited user keeps its existing photo string and a new user gets an empty
        // string.
        if (mUserImage != null) {
            mUserImage = Utils.getResizedBitmap(mUserImage, 512);
            mUser.profilePhoto = Utils.encodeBase64Image(mUserImage);
        }
        else if (mUser.profilePhoto == null) {
            mUser.profilePhoto = "";
        }
        mUser.loginType = User.LoginType.App;

        final SpotBackendService service = RestAdapterHelper.create().create(SpotBackendService.class);

        // Both calls return at once and answer through success or failure on this dialog, with
        // mUser.toString() as the payload.
        if (mEditUser)
            service.editUser(mUser.toString(), this);
        else
            service.createUser(mUser.toString(), this);
    }

    private void initUserInformations() {
        mUserFirstNameET.setText(mUser.firstName);
        mUserLastNameET.setText(mUser.lastName);
        mUserEmailET.setText(mUser.userId);
        // The email is the user id, so it is shown but cannot be changed whenever an existing user
        // fills the form.
        mUserEmailET.setEnabled(false);
        // The stored password is prefilled, so the confirmation field must be retyped before
        // register passes the match check.
        mPasswordET.setText(mUser.password);

        // The stored photo is loaded from profilePhoto only when nothing was picked in this
        // session, so a new pick is not overwritten.
        if (mUser.profilePhoto.length() > 0 && mUserImage == null) {
            mPhotoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mUserImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) { }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }
            };

            // Picasso loads from the profilePhoto string; a failed load is ignored and the current
            // image stays.
            Picasso.with(getActivity())
                    .load(mUser.profilePhoto)
                    .into(mPhotoTarget);
        }

        if (mEditUser)
            mUserRegisterLogoutBtn.setText(getString(R.string.make_changes));
    }

    /**
     * Item 0 starts the camera only if some activity can handle the capture intent, otherwise the
     * tap does nothing, and item 1 always starts the gallery picker. Both use the fragment's
     * startActivityForResult so the result returns to this dialog.
     */
    private void showCapturePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Spot_Dialog);
        builder.setTitle(getString(R.string.add_profile_photo));

        String[] options = { getString(R.string.camera), getString(R.string.photo_gallery)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: // CAPTURE IMAGE TYPE
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        break;

                    case 1: // FROM GALARY
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, REQUEST_IMAGE_PICK);
                        break;

                    default:
                        //nothing to do here
                }

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Ignores other request codes and cancelled results. The camera, asked without an output
     * location, returns a small bitmap under the "data" extra; a gallery pick is decoded from its
     * content URI, and if that throws, the previous image stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_PICK) {
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    Bundle extras = data.getExtras();
                    mUserImage = (Bitmap) extras.get("data");
                } else {
                    Uri selectedImage = data.getData();
                    try {
                        mUserImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }

                mUserImageView.setImageBitmap(mUserImage);
            }
        }
    }

    /**
     * Stores the returned user as the current one; an edit closes the dialog, which notifies the
     * listener, while a new account starts MainActivity with NEW_TASK and CLEAR_TASK so the
     * existing activity stack is replaced.
     */
    @Override
    public void success(User user, Response response) {
        UserUtils.saveUser(user);
        UIUtils.dismissProgressDialog();

        if (mEditUser)
            dismiss();
        else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        UIUtils.dismissProgressDialog();
        // The null checks cover errors that carry no HTTP response, such as network failures; only
        // status 403 maps to the existing-email message.
        if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403) {
            UIUtils.showDialogWithOkButton(getActivity(), getString(android.R.string.dialog_alert_title),
                    getString(R.string.a_user_with_this_e_mail_already_exists));
        } else
            UIUtils.showDialogWithOkButton(getActivity(), getString(android.R.string.dialog_alert_title),
                    getString(R.string.something_went_wrong));
    }

    /**
     * Called from onDismiss each time the dialog is dismissed.
     */
    public interface DialogCloseListener {
        void handleDialogClose();
    }
}
