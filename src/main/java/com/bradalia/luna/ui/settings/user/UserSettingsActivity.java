/*
 * Account settings screen that shows the current user's name, email, phone and photo, and lets
 * each one be changed. Name edits go straight to the API. Email and phone edits first request a
 * verification code; on success a code dialog sends the typed code to verifyEmailCode or
 * verifyPhoneCode, which update the cached user and the label, or reopen the dialog on error. The
 * photo flow asks for permissions, takes or picks a picture, keeps its URI in pictureUri across
 * onActivityResult and instance-state saving, and uploads it. Several subscriptions have no
 * observeOn, so their UI work is posted with runOnUiThread.
 */
package com.bradalia.luna.ui.settings.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.PersistentUserData;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.firstRun.onboarding.AugustSetupOnboardingActivity;
import com.bradalia.luna.utils.AugustDateFormat;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.libextensions.glide.GlideApp;
import com.bradalia.luna.utils.phone.CountryPicker;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.RxPermissions;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettingsActivity extends BaseActivity {

    /**
     * Public so that CodeDialogCallback can log through it.
     */
    public static final Logger log = LoggerFactory.getLogger(UserSettingsActivity.class);

    @BindView(R.id.user_settings_name) public TextView nameValue;
    @BindView(R.id.user_settings_email) public TextView emailValue;
    @BindView(R.id.user_settings_fab) public FloatingActionButton editProfileButton;
    @BindView(R.id.user_settings_user_picture) public ImageView userPicture;
    @BindView(R.id.user_settings_phone_container_phone) public TextView userPhoneField;

    //region Constants
    public static String takenPictureUriKey = "takenPictureUri";
    /**
     * Anchor for every snackbar shown here, including those from ShowCodeDialogTask.
     */
    @BindView(R.id.coordinatorLayout_a) public CoordinatorLayout coordinatorLayout;
    //endregion

    //region Local State
    public User user;
    /**
     * Default region for parsing numbers typed without a leading plus. It is replaced by the
     * country chosen in the picker, and the field is not reset when a new phone dialog opens.
     */
    public String countryCode = "US";
    /**
     * These two codes let onActivityResult tell a picked picture from a camera capture. Any other
     * code is logged as a failure and ignored.
     */
    public int pickPictureRequestCode = 1234;
    public int takePictureRequestCode = 4312;
    /**
     * For the camera, this is set before launch to the file the photo is written to. For the
     * picker, it is set from the returned data. Either way it is what onActivityResult uploads.
     */
    public Uri pictureUri;
    /**
     * Stays null if the activity was already finishing when the picture result arrived.
     */
    public MaterialDialog uploadDialog;
    //endregion

    //region PhoneNumberLibrary
    public Phonenumber.PhoneNumber phoneNumber;
    //endregion

    public final File createImageFile() throws IOException {
        Injector.getBackground().provideDateFormat();
        // The prefix is the fixed text plus a file-friendly timestamp. createTempFile then inserts
        // a generated number before the .jpg suffix, so repeated captures get distinct names.
        String timeStamp =  "aug_user_photo" + AugustDateFormat.getFileFormat(new DateTime()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdir is ignored. If the directory is missing, createTempFile throws an
        // IOException, which takePicture logs.
        storageDir.mkdir();

        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Any app that returns image content can answer through the chooser. The chosen URI comes back
     * in onActivityResult under pickPictureRequestCode.
     */
    public void pickPicture() {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(pickPhoto, getString(R.string.signupphoto_select_picture)), pickPictureRequestCode);

    }

    /**
     * Does nothing visible when no camera app resolves the intent or the target file cannot be
     * created; only the file error is logged.
     */
    public void takePicture() {
        // Create intent to take a picture and return control tothe calling application
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePhoto.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                log.error("Error saving user image.", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app writes through a content URI from the app's FileProvider
                // authority. pictureUri is stored before launch because, for camera results,
                // onActivityResult uploads this stored value rather than reading the returned
                // intent.
                pictureUri = FileProvider.getUriForFile(this,
                        "com.bradalia.luna.fileprovider.photo", photoFile);
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                startActivityForResult(takePhoto, takePictureRequestCode);
            }
        }
    }

    /**
     * Reads user.getPictureUrl(), so user must already be set. The image is cropped to a circle
     * and cross-faded in, with the upload icon shown while loading.
     */
    public void loadProfilePicture() {
        GlideApp.with(this).load(user.getPictureUrl())
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_upload_profile_photo)
                .into(userPicture);
    }


    /**
     * Emits true for Grant access and false for Cancel, taking only the first button press. It is
     * passed to RxPermissions in onCreate.
     */
    public Maybe<Boolean> confirmPhotoAccess() {
        return new RxMaterialDialogBuilder(this)
                .title(R.string.acces_photos)
                .content(R.string.photos_permission)
                .positiveText(R.string.grant_access)
                .negativeText(R.string.all_cancel)
                .observeButtonAction()
                .firstElement()
                .map(buttonAction -> buttonAction.second == DialogAction.POSITIVE);
    }

    /**
     * First action in the expanded FAB menu.
     */
    @OnClick(R.id.fab_menu_action_1)
    public void changePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    /**
     * Tapping the scrim or the expanded menu's own button collapses the menu that the FAB opens in
     * onCreate.
     */
    @OnClick({R.id.fab_scrim, R.id.fab_menu_fab_expanded})
    public void dismissClick() {
        editProfileButton.setExpanded(false);
    }

    /**
     * Only a trimmed, valid address starts a code request. The code dialog appears later, from
     * requestEmailCode, once the server accepts the request.
     */
    @OnClick(R.id.user_settings_email)
    @SuppressWarnings("unused")     //Butterknife binding
    public void editEmail() {
        new MaterialDialog.Builder(this)
                .title(R.string.email)
                .customView(R.layout.luna_gray_entry_field, false)
                .positiveText(R.string.all_save)
                .negativeText(R.string.all_cancel)
                .backgroundColor(Color.WHITE)
                .onPositive(((dialog, which) -> {
                    String entry = ((TextInputEditText) dialog.getCustomView().findViewById(R.id.entry_field)).getText().toString().trim();
                    if (AugustUtils.isValidEmail(entry)) {
                        requestEmailCode(entry);
                        // Shown at once, before the request completes. A failed request later
                        // shows its own error snackbar.
                        Lunabar.with(coordinatorLayout).message(getString(R.string.email_code_sending, entry)).show();
                    } else {
                        Lunabar.with(coordinatorLayout).message(R.string.login_enter_valid_email_address).duration(Snackbar.LENGTH_LONG).textColor(Color.RED).show();
                    }
                }))
                .show();
    }

    /**
     * Both names must be non-empty and are sent as typed, without trimming, so a name made only of
     * spaces counts as non-empty.
     */
    @OnClick(R.id.user_settings_name)
    @SuppressWarnings("unused") //Butterknife binding
    public void editName() {
        new MaterialDialog.Builder(this)
                .title(R.string.user_settings_name_popup)
                .customView(R.layout.user_name_popup, false)
                .positiveText(R.string.all_save)
                .backgroundColor(Color.WHITE)
                .negativeText(R.string.all_cancel)
                .onPositive((dialog, which) -> {
                    View dialogLayout = dialog.getCustomView();
                    AppCompatEditText firstNameField = (TextInputEditText) dialogLayout.findViewById(R.id.user_name_first_name_field);
                    AppCompatEditText lastNameField = (TextInputEditText) dialogLayout.findViewById(R.id.user_name_last_name_field);

                    String firstName = firstNameField.getText().toString();
                    String lastName = lastNameField.getText().toString();

                    log.debug("User wants to change their name from {} to {}", user.fullName(), firstName + " " + lastName);

                    if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                        updateName(firstName, lastName);
                    } else {
                        Lunabar.with(coordinatorLayout).message(R.string.enter_firstname_lastname).duration(Snackbar.LENGTH_LONG).show();
                    }
                }).show();
    }

    //region Phone Changes
    @OnClick(R.id.user_settings_phone_container_phone)
    @SuppressWarnings("unused") //Butterknife binding
    public void editPhone() {
        // Cleared so that a number parsed in an earlier dialog cannot be saved from a fresh, empty
        // one. The TextWatcher below sets it again as the user types.
        phoneNumber = null;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.mobile_number)
                .customView(R.layout.change_phone_dialog, false)
                .positiveText(R.string.all_save)
                .negativeText(R.string.all_cancel)
                .backgroundColor(Color.WHITE)
                .onPositive((dialogAction, which) -> {
                    // Save needs a parsed number that passes the likelihood check. The string sent
                    // is a plus sign, the country code and the national number; for example,
                    // country 1 and national 4155550123 give +14155550123.
                    if (phoneNumber != null && AugustUtils.isLikelyValidPhoneNumber(phoneNumber)) {
                        String phoneNumberString = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
                        log.debug("User wants to set their phone number to {}", phoneNumberString);
                        requestPhoneCode(phoneNumberString);
                        runOnUiThread(() -> Lunabar.with(coordinatorLayout)
                                .message(getString(R.string.validation_code_sent_phone, phoneNumberString))
                                .show());
                    } else {
                        Lunabar.with(coordinatorLayout).message(R.string.user_settings_valid_phone).show();
                    }
                }).build();

        View dialogLayout = dialog.getCustomView();
        EditText phoneNumberValue = dialogLayout.findViewById(R.id.change_phonephone_container_phone_entry);
        RelativeLayout countryCodeButton = dialogLayout.findViewById(R.id.change_phonephone_container_country_code_container);
        TextView countryCodeText = dialogLayout.findViewById(R.id.change_phonephone_container_country_code_text);

        phoneNumberValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable p_s) {
                String s = p_s.toString();
                // Text of one character or less is not parsed. phoneNumber is cleared so that Save
                // is refused.
                if (s.length() > 1) {
                    try {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        // countryCode is only the default region, since text starting with a plus
                        // carries its own country code. With "US", typing 4155550123 is
                        // reformatted as the NATIONAL form (415) 555-0123, while input starting
                        // with a plus uses the INTERNATIONAL form.
                        phoneNumber = phoneNumberUtil.parse(s, countryCode);
                        String formattedNumber = phoneNumberUtil.format(phoneNumber, s.trim().startsWith("+")
                                ? PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                : PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

                        String phoneNumberValueString = phoneNumberValue.getText().toString();
                        // setText calls afterTextChanged again. The second pass finds the text
                        // already formatted and only moves the cursor, which ends the recursion.
                        if (!phoneNumberValueString.equals(formattedNumber)) {
                            phoneNumberValue.setText(formattedNumber);
                            // The cursor is always put at the end, so an edit in the middle of the
                            // number moves the cursor to the end after reformatting.
                            phoneNumberValue.setSelection(formattedNumber.length());
                        } else {
                            phoneNumberValue.setSelection(phoneNumberValue.getText().length());
                        }
                    } catch (NumberParseException e) {
                        // Incomplete input stays as typed and phoneNumber is cleared.
                        phoneNumber = null;
                        log.debug("NumberParseException was thrown: " + e.toString());
                    }
                } else {
                    phoneNumber = null;
                }
            }
        });

        // The new countryCode only affects later keystrokes. Text already typed is not parsed
        // again until it changes, so phoneNumber keeps its parse under the old region.
        countryCodeButton.setOnClickListener((view) -> {
            CountryPicker.ofAllCountries(this, country -> {
                log.info("SignUp: User selected country: {}", country.getName());
                countryCode = country.getCode();

                AugustUtils.runOnUiThread(this, () -> {
                    // The picker callback does not come with a thread guarantee here, so the label
                    // and hint updates are posted to the UI thread.
                    String codeFromMap = AugustUtils.getPrefixCodeForCountryCode(countryCode);
                    countryCodeText.setText(codeFromMap);
                    phoneNumberValue.setHint(country.getFormattedExample());
                });
            }).show(getSupportFragmentManager(), "COUNTRY_PICKER");
        });

        dialog.show();
    }

    /**
     * Email counterpart of ShowCodeDialogTask, with the buttons handled inline. Resend goes
     * through requestEmailCode, so each successful resend opens another code dialog.
     */
    public final void showEmailCodeDialog(String email)
    {
        // Posted to the UI thread because it is called from requestEmailCode's subscriber, which
        // has no observeOn.
        this.runOnUiThread(() -> {
            Lunabar.with(coordinatorLayout).message(getString(R.string.validation_code_sent_from_settings, email)).duration(Snackbar.LENGTH_LONG).show();

            MaterialDialog codeEntry = new MaterialDialog.Builder(this)
                    .title(R.string.enter_code)
                    .customView(R.layout.luna_gray_entry_field, false)
                    .positiveText(R.string.submit)
                    .neutralText(R.string.all_resend)
                    .negativeText(R.string.all_cancel)
                    .backgroundColor(Color.WHITE)
                    .onAny((dialog, which) -> {
                        // onAny fires for all three buttons. NEGATIVE has no case, so Cancel
                        // triggers no call.
                        switch (which) {
                            case POSITIVE:
                                String enteredCode = ((EditText) (dialog.getCustomView().findViewById(R.id.entry_field))).getText().toString();
                                verifyEmailCode(email, enteredCode);
                                break;

                            case NEUTRAL:
                                log.debug("Resending code to {}", email);
                                requestEmailCode(email);
                                break;
                        }
                    }).build();

            EditText codeEntryField = (EditText) (codeEntry.getCustomView().findViewById(R.id.entry_field));
            codeEntryField.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeEntryField.setHint(R.string.verification_code);
            codeEntry.show();
        });
    }

    /**
     * Phone counterpart of showEmailCodeDialog. ShowCodeDialogTask builds the dialog on the UI
     * thread, and CodeDialogCallback handles its buttons.
     */
    public final void showPhoneCodeDialog(String submittedPhoneNumber) {
        runOnUiThread(new ShowCodeDialogTask(this, submittedPhoneNumber));
    }

    /**
     * Called from the phone dialog's Save and from the code dialog's Resend. Success opens a code
     * dialog; an error only shows a snackbar. The subscription is tied to this activity's
     * lifecycle through Rx.autoDispose.
     */
    public final void requestPhoneCode(String phoneNumber) {
        AugustAPIClient.sendPhoneValidation(phoneNumber).as(Rx.autoDispose(this)).subscribe(validation -> {
            showPhoneCodeDialog(phoneNumber);
        }, error -> {
            log.error("Error sending validation code to email", error);
            runOnUiThread(() -> Lunabar.with(coordinatorLayout).message(R.string.usersettings_error_try_again).duration(Snackbar.LENGTH_LONG).show());
        });
    }

    /**
     * Same flow as requestPhoneCode for email, used both by editEmail and by the email code
     * dialog's Resend.
     */
    public final void requestEmailCode(String email) {
        AugustAPIClient.sendValidationEmail(email).as(Rx.autoDispose(this)).subscribe(success -> {
            showEmailCodeDialog(email);
        }, error -> {
            log.error("Error sending validation code to email", error);
            runOnUiThread(() -> Lunabar.with(coordinatorLayout).message(R.string.error_sending_code_tryagain).duration(Snackbar.LENGTH_LONG).show());
        });
    }

    /**
     * Opens the account management page in a browser only after the user confirms the note.
     */
    @OnClick(R.id.fab_menu_action_2)
    public void manageAccountClick() {
        new MaterialDialog.Builder(this)
                .title(R.string.user_settings_fab_menu_manage_account)
                .content(R.string.user_settings_manage_account_gdpr_note)
                .positiveText(R.string.all_ok)
                .negativeText(R.string.all_cancel)
                .onPositive((dialog, which) ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.MANAGE_ACCOUNT.getKey())))).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, such as backing out of the camera or the picker, are ignored
        // entirely.
        if (resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (requestCode == pickPictureRequestCode) {
                // A picked image's URI comes from the returned intent. For the camera, the URI
                // stored by takePicture, or restored after recreation, is used unchanged.
                pictureUri = data.getData();
                log.debug("User selected picture - {}", pictureUri);
            } else if (requestCode == takePictureRequestCode) {
                log.debug("User took a picture, saved it to {}.", pictureUri);

            } else {
                log.error("Failed to get user picture");
                return;
            }

            // The progress dialog is skipped while finishing, but the upload below still starts.
            if (!isFinishing()) {
                uploadDialog = new MaterialDialog.Builder(this)
                        .progress(true, 0)
                        .title(R.string.uploading_picture)
                        .content(R.string.settings_new_picture)
                        .build();

                uploadDialog.show();
            }

            // Results arrive on the main thread. On success, the avatar is refreshed and the
            // dialog closed only if the activity is still alive and the dialog was created.
            user.updatePicture(this, pictureUri)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(this))
                    .subscribe(userCallback -> {
                        if (!AugustUtils.isActivityFinishing(this) && uploadDialog != null) {
                            log.debug("Successfully updated profile picture.");
                            loadProfilePicture();
                            uploadDialog.dismiss();
                        }
                    }, error -> {
                        uploadDialog.dismiss();
                        log.error("Error updating profile picture", error);
                        new MaterialDialog.Builder(this)
                                .title(R.string.photo_upload_fail_title)
                                .content(R.string.photo_upload_fail_body)
                                .show();
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        // Binding must follow setContentView so that the annotated views exist.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.header_toolbar);
        toolbar.setTitle(R.string.my_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        editProfileButton.setExpandedComponentIdHint(R.id.fab_menu);
        // Expanding the FAB reveals the menu whose actions are bound with @OnClick.
        editProfileButton.setOnClickListener(click -> {
            editProfileButton.setExpanded(true);
        });

        //Set up views

        user = User.currentUser();

        // With no signed-in user, nothing can be shown. Returning here keeps the code below from
        // touching a null user.
        if (user == null) {
            log.error("Error loading current user");
            finish();
            return;
        }

        // Fields are filled from the local user right away (below) and again when the sync
        // finishes, using the user reloaded from the database. Sync errors are swallowed, so the
        // local values remain.
        DatabaseSyncService.performSync(getLifecycle(), this, 64).observeOn(AndroidSchedulers.mainThread()).as(Rx.autoDispose(this))
                .subscribe((n) -> {
                    user = User.getFromDB(User.currentUser().getUserID());
                    nameValue.setText(user.fullName());
                    emailValue.setText(user.getEmail());
                    userPhoneField.setText(user.getFormattedPhoneNumber());
                    loadProfilePicture();
                }, (error) -> { });

        nameValue.setText(user.fullName());
        emailValue.setText(user.getEmail());
        userPhoneField.setText(user.getFormattedPhoneNumber());
        loadProfilePicture();

        // On each tap on the photo, storage and camera permissions are requested with
        // confirmPhotoAccess as the prompt. If that Maybe completes empty, the tap ends there.
        // Otherwise a list asks whether to take or choose a picture. The chain is disposed at
        // ON_DESTROY.
        Rx.clickRx(findViewById(R.id.user_settings_user_picture))
                .flatMapMaybe(present ->
                        new RxPermissions(this, confirmPhotoAccess(), Functions.EMPTY_RUNNABLE)
                                .requestPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA))
                .flatMapMaybe(granted -> new RxMaterialDialogBuilder(this)
                        .title(R.string.add_photo)
                        .items(getString(R.string.take_picture), getString(R.string.choose_picture))
                        .observeListCallback())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(result -> {
                    // Indexes follow the item order: 0 is Take picture, and any other index is
                    // Choose picture.
                    if (result.index == 0) {
                        takePicture();
                    } else {
                        pickPicture();
                    }
                },
                        error -> log.error("Error during permissions:", error),
                        () -> log.debug("User did not grant permissions."));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target URI, which is needed when the activity is recreated while the
        // camera app is open. The key matches the one written in onSaveInstanceState.
        if (savedInstanceState.containsKey(takenPictureUriKey)) {
            pictureUri = Uri.parse(savedInstanceState.getString(takenPictureUriKey));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set. The Uri round-trips through its string form.
        if (pictureUri != null) {
            outState.putString(takenPictureUriKey, pictureUri.toString());
        }
    }

    @OnClick(R.id.user_settings_signout)
    public void signOut() {
        // Checked once when the dialog opens. It picks the message and decides whether
        // useAutoUnlock is written on confirm.
        boolean isAutoUnlockSetUpForAnyDevice = DeviceLocation.isAutoUnlockSetUpForAnyDevice();
        String signoutDialogMessage = isAutoUnlockSetUpForAnyDevice ? getString(R.string.autounlock_disabled_on_signout) : getString(R.string.sure_to_signout);
        new MaterialDialog.Builder(this)
                .title(R.string.signout_question_mark)
                .content(signoutDialogMessage)
                .positiveText(R.string.keychain_drawer_sign_out)
                .negativeText(R.string.never_mind)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    if (isAutoUnlockSetUpForAnyDevice) {
                        PersistentUserData userData = new PersistentUserData(User.currentUser().getUserID());
                        userData.setUseAutoUnlock(true);
                        userData.save();
                    }
                    // Both the preference write and logout read User.currentUser(), so it is
                    // cleared only after them.
                    User.currentUser().logout();
                    User.setCurrentUser(null);
                    Intent loginIntent = new Intent(this, AugustSetupOnboardingActivity.class);
                    // The clear-task flags empty the back stack, so Back cannot return to the
                    // signed-out settings screen.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    finish();
                })
                .show();
    }

    //region Rx Db methods
    public final void updateName(String newFirstName, String newLastName) {
        // The cached user and the name label change only when the server reports true. A sync is
        // started after either result; errors only log.
        AugustAPIClient.updateUserRx(newFirstName, newLastName, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(s -> {
                    if (s) {
                        User.currentUser().setFirstName(newFirstName);
                        User.currentUser().setLastName(newLastName);
                        nameValue.setText(User.currentUser().fullName());
                        log.debug("Successfully changed the user's name");
                    } else {
                        log.debug("Failed to change user's name");
                    }
                    DatabaseSyncService.performSync(getLifecycle(), this, 64);
                }, err -> {
                    log.error("Error updating user name: {}", err);
                    err.printStackTrace();
                });
    }

    /**
     * A true vEmail stores the email on the cached user and updates the label. A response with
     * vEmail false only logs, and no dialog reopens. On error, a snackbar with Retry appears and
     * the code dialog reopens at the same time.
     */
    public final void verifyEmailCode(String email, String code) {
        log.debug("Validating new email {} with code {}", email, code);
        Lunabar.with(coordinatorLayout).message(R.string.usersettings_validating_code).duration(Snackbar.LENGTH_SHORT).show();
        AugustAPIClient.validateEmail(email, code).as(Rx.autoDispose(this)).subscribe(emailValidationResponse -> {
            if (emailValidationResponse.vEmail) {
                log.debug("Email Verified. Add to user.");
                User.currentUser().setEmail(email);
                this.runOnUiThread(() -> {
                    Lunabar.with(coordinatorLayout).message(getString(R.string.email_change_success, email)).duration(Snackbar.LENGTH_SHORT).show();
                    emailValue.setText(email);
                });
            } else {
                log.debug("Got an OK response, but email was not validated");
            }
        }, error -> {
            log.error("Error validating email", error);
            runOnUiThread(() -> {
                Lunabar.with(coordinatorLayout).message(R.string.validation_failed_error)
                        .duration(Snackbar.LENGTH_SHORT)
                        .action(getString(R.string.retry), v -> {
                            // Disabling the action's view stops repeated taps from starting
                            // several retries with the same code.
                            v.setEnabled(false);
                            verifyEmailCode(email,code);
                        }).show();
                showEmailCodeDialog(email);
            });
        });
    }

    public final void verifyPhoneCode(String phoneNumber, String code) {
        log.debug("Validating new phone number {} with code {}", phoneNumber, code);
        Lunabar.with(coordinatorLayout).message(R.string.usersettings_validating_code).duration(Snackbar.LENGTH_SHORT).show();
        // Mirrors verifyEmailCode for phone numbers. The label shows the user's formatted number,
        // not the raw submitted string.
        AugustAPIClient.validatePhone(phoneNumber, code).as(Rx.autoDispose(this)).subscribe(validationBody -> {
            if (validationBody.vPhone) {
                log.debug("Phone Verified. Add to user.");
                User.currentUser().setPhoneNumber(phoneNumber);
                this.runOnUiThread(() -> {
                    Lunabar.with(coordinatorLayout).message(getString(R.string.phone_number_changed, phoneNumber)).duration(Snackbar.LENGTH_SHORT).show();
                    userPhoneField.setText(User.currentUser().getFormattedPhoneNumber());
                });
            } else {
                log.debug("Got an OK response, but phone was not validated");
            }
        }, error -> {
            log.error("Error validating phone number", error);
            runOnUiThread(() -> {
                Lunabar.with(coordinatorLayout).message(R.string.validation_failed_error)
                        .duration(Snackbar.LENGTH_LONG)
                        .action(getString(R.string.retry), v -> {
                            // Disabling the action's view stops repeated taps from starting
                            // several retries with the same code.
                            v.setEnabled(false);
                            verifyPhoneCode(phoneNumber,code);
                        }).show();
                showPhoneCodeDialog(phoneNumber);
            });
        });
    }
}
