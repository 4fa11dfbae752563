/*
 * Shows the logged-in user's profile (avatar, nickname, phone, email, birthday and linked
 * third-party accounts) and lets each part be edited. onCreate binds the views, then loadProfile
 * fills them from the stored login preferences and starts a background fetch of account bindings.
 * Nickname, phone and email are edited in other activities, and onActivityResult reloads the
 * matching field by request code. The avatar goes from a permission check to a choice dialog, then
 * gallery or camera, then a square crop, then a saved file that is broadcast and uploaded. The
 * AsyncTasks share the inherited isLoading flag, and dataChanged is handed back to the caller when
 * the screen closes through finishWithResult.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.support.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.ChangeEmailActivity;
import com.wellarix.smartpregnancy.activity.ChangeNickNameActivity;
import com.wellarix.smartpregnancy.activity.ChangePasswordActivity;
import com.wellarix.smartpregnancy.activity.ChangePhoneNumberActivity;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.ThirdPartyBoundState;
import com.wellarix.smartpregnancy.entity.net.ThirdPartyBoundStateRequest;
import com.wellarix.smartpregnancy.entity.net.UpLoadImage;
import com.wellarix.smartpregnancy.entity.net.UpLoadImageRequest;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.ThirdPartyPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.AppUpdateHelper;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.StreamUtil;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.view.ConfirmDialogFactory;
import com.wellarix.smartpregnancy.view.DialogFactory;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户信息编辑页面
 */
public class UserInfoActivity extends BaseViewActivity {
    /**
     * Login record read in loadProfile; its id and loginType are used by the upload, birthday,
     * binding and phone code, so it must be set before any of them run.
     */
    private UserLoginInfo userLoginInfo;
    /**
     * Each provider has two clickable icons, and onClick treats both alike by asking to unlink
     * that provider.
     */
    private ImageView wechatIcon, wechatIconAlt, weiboIcon, weiboIconAlt, qqIcon, qqIconAlt;
    private LinearLayout thirdPartyLayout, wechatLayout, weiboLayout, qqLayout;
    /**
     * Fixed file URI that cropImage tells the crop activity to write to; onActivityResult request
     * code 3 decodes the cropped avatar from it.
     */
    private Uri cropOutputUri;
    /**
     * Where the camera app is told to save its photo; it is set before the capture starts and read
     * back for request code 1 to start the crop.
     */
    private Uri cameraOutputUri;
    /**
     * Millisecond timestamp of the last camera launch, used as the name of the temporary capture
     * file.
     */
    public long captureTime;
    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout emailLayout;
    private LinearLayout birthdayLayout;
    private TextView resetPasswordText;
    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView phoneText;
    private TextView emailText;
    private TextView birthdayText;
    

    
    /**
     * Birthday being shown or edited; monthOfYears is zero-based like Calendar.MONTH, so 0 means
     * January and one is added wherever it is turned into text.
     */
    private DateBean birthday;
    /**
     * Kept so that a second tap while a dialog is still showing returns early and does not open a
     * duplicate.
     */
    private Dialog birthdayDialog, avatarDialog;
    /**
     * Set after an avatar, nickname or phone change and sent back as the "upDateUI" extra; the
     * email and birthday paths never set it.
     */
    private boolean dataChanged = false;// 数据是否改变

    /**
     * These labels are both the provider name shown in the unlink prompt and the key that
     * unbindThirdParty and confirmUnbind compare with equals to pick the stored id and row.
     */
    private String wechatLabel = "微信";
    private String weiboLabel = "新浪微博";
    private String qqLabel = "腾讯QQ";


    /**
     * True when both the camera and storage permission groups are granted, which is needed for
     * both the gallery and the camera paths.
     */
    private boolean hasStoragePermission() {
        return AndPermission.hasPermissions(this, Permission.Group.CAMERA, Permission.Group.STORAGE);
    }

    /**
     * Fetches which third-party accounts are linked to uid and shows a row for each one; the rows
     * and their container start hidden from initViews.
     */
    private void loadThirdPartyBindings(final String uid) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // Base request parameters come first, and the user id is added to them.
                List<NameValuePair> valuePairs = CommonUtils.getBaseParams();
                valuePairs.add(new BasicNameValuePair("uid", uid));
                return WellarixApi.getThirdParty(valuePairs, UserInfoActivity.this);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                DialogHelper.dismissLoadingDialog();
                // A null result or any other type leaves every row hidden and only clears the
                // loading state.
                if (result != null && result instanceof ThirdPartyBoundState) {
                    ThirdPartyBoundState boundState = (ThirdPartyBoundState) result;
                    if (boundState.return_code.equals("0")) {
                        List<ThirdPartyBoundStateRequest> datas = boundState.return_data;
                        if (datas != null && datas.size() > 0) {
                            // Each linked entry stores its id in ThirdPartyPrefs, which unbinding
                            // reads later, and shows the container plus that provider's row;
                            // unknown provider names are skipped.
                            for (int i = 0; i < datas.size(); i++) {
                                if (datas.get(i).thirdParty.equals("QQ")) {
                                    ThirdPartyPrefs.setQqId(UserInfoActivity.this, datas.get(i).id);// 保存qq的id

                                    thirdPartyLayout.setVisibility(View.VISIBLE);
                                    qqLayout.setVisibility(View.VISIBLE);
                                } else if (datas.get(i).thirdParty.equals("WeiBo")) {
                                    ThirdPartyPrefs.setSinaId(UserInfoActivity.this, datas.get(i).id);
                                    thirdPartyLayout.setVisibility(View.VISIBLE);
                                    weiboLayout.setVisibility(View.VISIBLE);

                                } else if (datas.get(i).thirdParty.equals("WeChat")) {
                                    ThirdPartyPrefs.setWechatId(UserInfoActivity.this, datas.get(i).id);
                                    thirdPartyLayout.setVisibility(View.VISIBLE);
                                    wechatLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // On an error code the message is shown, and the ids saved on earlier
                        // successful fetches decide which rows appear, so linked accounts stay
                        // visible even when the server refuses.
                        showToast(boundState.return_message);
                        // 如果本地保存的ID不为空就显示出界面
                        if (!ThirdPartyPrefs.getQqId(UserInfoActivity.this).equals("")) {

                            thirdPartyLayout.setVisibility(View.VISIBLE);
                            qqLayout.setVisibility(View.VISIBLE);
                        }
                        if (!ThirdPartyPrefs.getSinaId(UserInfoActivity.this).equals("")) {

                            thirdPartyLayout.setVisibility(View.VISIBLE);
                            weiboLayout.setVisibility(View.VISIBLE);
                        }
                        if (!ThirdPartyPrefs.getWechatId(UserInfoActivity.this).equals("")) {
                            thirdPartyLayout.setVisibility(View.VISIBLE);
                            wechatLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // Cleared on every completion path so that saveBirthday can run again.
                isLoading = false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading dialog is shown before the request starts and is dismissed first
                // thing in onPostExecute, whatever the result.
                DialogHelper.showLoadingWithTimeout(UserInfoActivity.this, "正在获取帐号关联信息...",
                        R.drawable.loading_dialog);
                isLoading = true;
            }

        }.execute();

    }

    /**
     * Sends the selected birthday to the server; it does nothing while another task holds
     * isLoading.
     */
    private void saveBirthday() {
        if (isLoading) {
            return;
        }
        // The month is stored zero-based, so one is added: years 1990, monthOfYears 4 and
        // dayOfMonths 9 are passed as 1990, 5, 9.
        String newBirth = DateUtils3.buildDateString(birthday.years, (birthday.monthOfYears + 1),
                birthday.dayOfMonths);

        List<NameValuePair> values = CommonUtils.getBaseParams();
        values.add(new BasicNameValuePair("uid", userLoginInfo.id));
        values.add(new BasicNameValuePair("birthday", newBirth));
        // The text view and the stored preference change only in BirthdayUpdateTask after the
        // server accepts the date.
        new BirthdayUpdateTask().execute(values);
    }

    /**
     * Every exit route (back key, left and right title buttons) comes here so the caller always
     * gets the "upDateUI" flag.
     */
    private void finishWithResult() {

        Intent intent = new Intent();
        intent.putExtra("upDateUI", dataChanged);
        // Result code 0 has the same value as RESULT_CANCELED, so callers have to read the extra
        // rather than check for RESULT_OK.
        setResult(0, intent);
        AppActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Binds every view and click listener; it must run before loadProfile, which writes into these
     * fields.
     */
    private void initViews() {

        avatarLayout = (LinearLayout) findViewById(R.id.ll_image);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        resetPasswordText = (TextView) findViewById(R.id.tv_reset_password);// 修改密码
        avatarImage = (ImageView) findViewById(R.id.iv_userimage);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        phoneText = (TextView) findViewById(R.id.tv_cellphone);
        emailText = (TextView) findViewById(R.id.tv_email);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);

        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
        // The phone row is wired without being kept in a field; onClick refuses the change for
        // "local" logins.
        findViewById(R.id.ll_cellphone).setOnClickListener(this);

        titleText.setText("我的资料");
        // titleText, rightButton and rightLayout are inherited title bar views; the right button
        // acts as a finish button that also ends in finishWithResult.
        rightButton.setBackgroundResource(R.drawable.icon_finish);
        rightLayout.setVisibility(View.VISIBLE);

        wechatIcon = (ImageView) findViewById(R.id.img_wechat);
        wechatIconAlt = (ImageView) findViewById(R.id.img_wechat1);
        weiboIcon = (ImageView) findViewById(R.id.img_weibo);
        weiboIconAlt = (ImageView) findViewById(R.id.img_weibo1);
        qqIcon = (ImageView) findViewById(R.id.img_qq);
        qqIconAlt = (ImageView) findViewById(R.id.img_qq1);
        wechatIcon.setOnClickListener(this);
        wechatIconAlt.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        weiboIconAlt.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qqIconAlt.setOnClickListener(this);

        qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
        thirdPartyLayout = (LinearLayout) findViewById(R.id.ll_thirdParty);
        // Everything starts hidden, and only loadThirdPartyBindings shows a row once a binding is
        // known.
        thirdPartyLayout.setVisibility(View.GONE);
        qqLayout.setVisibility(View.GONE);
        wechatLayout.setVisibility(View.GONE);
        weiboLayout.setVisibility(View.GONE);
    }

    /**
     * Asks for the camera and storage groups at runtime and opens the avatar picker once they are
     * granted.
     */
    private void requestStoragePermission() {
        // Passed to the settings dialog so the picker can open after the user returns from
        // granting the permissions there.
        Setting.Action rationale = new Setting.Action() {
            @Override
            public void onAction() {
                showAvatarPicker();
            }
        };
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        showAvatarPicker();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> deniedPermissions) {
                        // Show the custom permission Setting
                        if (AndPermission.hasAlwaysDeniedPermission(UserInfoActivity.this, deniedPermissions)) {
                            AppUpdateHelper.showPermissionDeniedDialog(UserInfoActivity.this, deniedPermissions, rationale);
                        }
                    }
                })
                .start();

    }

    /**
     * Placeholder avatar: the built-in image at its natural size with 10dp margins, in contrast to
     * the 80dp square used for a real picture.
     */
    private void showDefaultAvatar() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = CommonUtils.dip2px(UserInfoActivity.this, 10);
        params.setMargins(margin, margin, margin, margin);
        avatarImage.setLayoutParams(params);
        avatarImage.setImageResource(R.drawable.img_user);
    }

    /**
     * Opens the date picker on the current birthday, or on today's date when none is stored.
     */
    private void showBirthdayPicker() {
        if (birthday == null) {
            birthday = new DateBean();
            // Today is taken in the fixed GMT+8 zone, not the device zone, so near midnight the
            // default day can differ from the local date.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            birthday.years = cal.get(Calendar.YEAR);
            birthday.monthOfYears = cal.get(Calendar.MONTH);
            birthday.dayOfMonths = cal.get(Calendar.DAY_OF_MONTH);
        }
        if (birthdayDialog != null && birthdayDialog.isShowing()) {
            return;
        }
        // The confirm listener calls saveBirthday, which reads the fields of this same birthday
        // object.
        birthdayDialog = DialogFactory.showDatePicker(UserInfoActivity.this, birthday, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                birthdayDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBirthday();
                birthdayDialog.dismiss();
            }
        });
    }

    /**
     * Shows the stored birthday as year-month-day with the month made one-based, for example
     * 2001-12-3 for monthOfYears 11, or empty text when nothing is stored.
     */
    private void loadBirthday() {
        birthday = LoginPrefs.getBirthday(this);
        if (birthday != null) {
            int monthOfYear = birthday.monthOfYears + 1;
            birthdayText.setText(birthday.years + "-" + monthOfYear + "-" + birthday.dayOfMonths);
        } else {
            birthdayText.setText("");
        }
    }

    /**
     * Shows the avatar source dialog with three listeners: gallery, camera and cancel.
     */
    private void showAvatarPicker() {
        if (avatarDialog != null && avatarDialog.isShowing()) {
            return;
        }
        avatarDialog = DialogFactory.showAvatarChoice(UserInfoActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
                // Request code 0: pick any image from the shared media store; the returned URI
                // goes on to be cropped.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 0);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureTime = System.currentTimeMillis();

                // The capture file is named after captureTime, so each shot gets a new file.
                File captureFile = CommonUtils.createTempImageFile(UserInfoActivity.this,
                        captureTime + "");
                if (Build.VERSION.SDK_INT >= 24) {
                    cameraOutputUri = FileProvider.getUriForFile(UserInfoActivity.this,
                            "com.wellarix.smartpregnancy.fileprovider", captureFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                } else {
                    cameraOutputUri = Uri.fromFile(captureFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                }

                // Request code 1: the photo is written to cameraOutputUri and the returned intent
                // is not used.
                startActivityForResult(intent, 1);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
            }
        });
    }

    /**
     * A missing email is stored as an empty string, and it gets a grey hint instead of the
     * address.
     */
    private void loadEmail() {
        String email = LoginPrefs.getEmail(this);
        if (email.equals("")) {
            emailText.setText("还没设置邮箱哦~~~");
            emailText.setTextColor(getResources().getColor(R.color.gray_login_line));
        } else {
            emailText.setText(email);
            emailText.setTextColor(getResources().getColor(R.color.color_base_titel));
        }
    }

    /**
     * Fills the whole screen from stored data; the avatar comes first from the locally saved
     * bitmap for this user id, then from a URL saved in preferences, and otherwise the
     * placeholder.
     */
    private void loadProfile() {
        userLoginInfo = LoginPrefs.getLoginInfo(this);
        Bitmap avatar = CommonUtils.getUserBitmap(userLoginInfo.id);
        if (avatar != null) {
            int avatarSize = CommonUtils.dip2px(UserInfoActivity.this, 80);
            LayoutParams params = new LayoutParams(avatarSize, avatarSize);
            int margin = CommonUtils.dip2px(UserInfoActivity.this, 10);
            params.setMargins(margin, margin, margin, margin);
            // The saved bitmap is resized before display and shown in an 80dp square with 10dp
            // margins.
            Bitmap newbitmap = CommonUtils.resizeBitmap(avatar);

            avatarImage.setLayoutParams(params);
            avatarImage.setImageBitmap(newbitmap);
        } else {
            // Preference file "iamge_url", key "USER_IMAGE"; an empty value means there is no
            // remote avatar to load.
            String path = getSharedPreferences("iamge_url", Context.MODE_PRIVATE).getString(
                    "USER_IMAGE", "");
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.getInstance().displayImage(path, avatarImage, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The placeholder is shown while the download runs, and again if it is
                        // cancelled or fails, so the view never stays blank.
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        int margin = CommonUtils.dip2px(UserInfoActivity.this, 10);
                        params.setMargins(margin, margin, margin, margin);
                        avatarImage.setLayoutParams(params);
                        avatarImage.setImageResource(R.drawable.img_user);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        int avatarSize = CommonUtils.dip2px(UserInfoActivity.this, 80);
                        LayoutParams params = new LayoutParams(avatarSize, avatarSize);
                        int margin = CommonUtils.dip2px(UserInfoActivity.this, 10);
                        params.setMargins(margin, margin, margin, margin);
                        Bitmap bitmap = CommonUtils.resizeBitmap(loadedImage);

                        avatarImage.setLayoutParams(params);
                        avatarImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        int margin = CommonUtils.dip2px(UserInfoActivity.this, 10);
                        params.setMargins(margin, margin, margin, margin);
                        avatarImage.setLayoutParams(params);
                        avatarImage.setImageResource(R.drawable.img_user);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        int margin = CommonUtils.dip2px(UserInfoActivity.this, 10);
                        params.setMargins(margin, margin, margin, margin);
                        avatarImage.setLayoutParams(params);
                        avatarImage.setImageResource(R.drawable.img_user);
                    }
                });
            } else {
                showDefaultAvatar();
            }

        }
        // The text fields are filled after userLoginInfo is set because loadPhone reads its
        // loginType and userName.
        loadNickname();
        loadPhone();
        loadEmail();
        loadBirthday();

        // Started last; its loading dialog and isLoading flag cover the rest of the screen's
        // setup.
        loadThirdPartyBindings(userLoginInfo.id);
    }

    private void loadNickname() {
        String nickname = LoginPrefs.getNickname(this);
        // An empty stored nickname gets a grey hint, and a real one is shown in the pink text
        // colour.
        if (nickname.equals("")) {
            nicknameText.setText("还没设置昵称哦~~~");
            nicknameText.setTextColor(getResources().getColor(R.color.gray_login_line));
        } else {
            nicknameText.setText(nickname);
            nicknameText.setTextColor(getResources().getColor(R.color.pink_text));
        }
    }

    /**
     * Explains why camera access is needed before the system prompt; cancel just closes the
     * dialog, and the positive button starts the permission request.
     */
    private void showPermissionRationale() {
        new AlertDialog.Builder(this).setTitle(R.string.string_access_requirements)
                .setMessage(R.string.string_camera_msg)
                .setNeutralButton(R.string.string_cancel, null)
                .setPositiveButton(R.string.string_affirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestStoragePermission();
                            }
                        })
                .create()
                .show();
    }

    /**
     * For "local" logins the account user name is shown as the phone number and the stored phone
     * value is ignored; other logins show the stored phone or a grey hint when it is empty.
     */
    private void loadPhone() {
        String phone = LoginPrefs.getPhoneNumber(this);
        if (userLoginInfo.loginType.equals("local")) {
            String userName = userLoginInfo.userName;
            phoneText.setText(userName);
            phoneText.setTextColor(getResources().getColor(R.color.color_base_titel));
        } else if (phone.equals("")) {
            phoneText.setText("还没设置手机号哦~~~");
            phoneText.setTextColor(getResources().getColor(R.color.gray_login_line));
        } else {
            phoneText.setText(phone);
            phoneText.setTextColor(getResources().getColor(R.color.color_base_titel));
        }
    }

    /**
     * Unlinks the binding with the given stored id; label tells which provider's stored id and row
     * to clear on success.
     */
    private void unbindThirdParty(final String id, final String label) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                List<NameValuePair> valuePairs = CommonUtils.getBaseParams();
                valuePairs.add(new BasicNameValuePair("id", id));
                return WellarixApi.thirdPartyUnbind(valuePairs, UserInfoActivity.this);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                DialogHelper.dismissLoadingDialog();
                if (result != null && result instanceof BaseResponsBean) {
                    // Only a "0" code clears the stored id, which stops the fallback in
                    // loadThirdPartyBindings from showing the row again, and hides it.
                    if (((BaseResponsBean) result).return_code.equals("0")) {
                        showToast("成功解除关联");
                        if (label.equals(wechatLabel)) {
                            ThirdPartyPrefs.setWechatId(UserInfoActivity.this, "");
                            wechatLayout.setVisibility(View.GONE);
                        } else if (label.equals(weiboLabel)) {
                            ThirdPartyPrefs.setSinaId(UserInfoActivity.this, "");
                            weiboLayout.setVisibility(View.GONE);
                        } else if (label.equals(qqLabel)) {
                            ThirdPartyPrefs.setQqId(UserInfoActivity.this, "");
                            qqLayout.setVisibility(View.GONE);
                        }
                        // The section header is hidden once no provider row is left visible.
                        if (wechatLayout.getVisibility() == View.GONE
                                && weiboLayout.getVisibility() == View.GONE
                                && qqLayout.getVisibility() == View.GONE) {
                            thirdPartyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(((BaseResponsBean) result).return_message);
                    }
                }
                isLoading = false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showLoadingWithTimeout(UserInfoActivity.this, "正在解除关联...",
                        R.drawable.loading_dialog);
                isLoading = true;
            }
        }.execute();
    }

    /**
     * Does nothing when the crop produced no file; otherwise it reads the file once and uses the
     * same bytes for the broadcast and the upload.
     */
    private void uploadAvatar(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        byte[] imageBytes = StreamUtil.readFileBytes(file);
        // A local broadcast carries the raw image bytes under the "iamgeKey" extra so other
        // screens in the process can show the new avatar before the upload finishes.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(
                        new Intent("receive_head_portrait_image_action").putExtra(
                                "iamgeKey", imageBytes));
        // The upload carries the user id and the full file bytes.
        UpLoadImageRequest request = new UpLoadImageRequest();
        request.uid = userLoginInfo.id;
        request.personal_image = imageBytes;
        new UploadImageTask().execute(request);

    }

    /**
     * Asks for confirmation before unlinking; the provider's stored id is read from
     * ThirdPartyPrefs only when the user confirms.
     */
    private void confirmUnbind(final String label) {
        confirmDialog = ConfirmDialogFactory.showConfirmDialog(this, "是否与" + label + "解除关联?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        if (label.equals(wechatLabel)) {
                            unbindThirdParty(ThirdPartyPrefs.getWechatId(UserInfoActivity.this),
                                    wechatLabel);
                        } else if (label.equals(weiboLabel)) {
                            unbindThirdParty(ThirdPartyPrefs.getSinaId(UserInfoActivity.this),
                                    weiboLabel);

                        } else if (label.equals(qqLabel)) {
                            unbindThirdParty(ThirdPartyPrefs.getQqId(UserInfoActivity.this),
                                    qqLabel);
                        }

                    }
                });
    }

    /**
     * Field for the unlink confirmation dialog so both of its button listeners can dismiss it.
     */
    private Dialog confirmDialog = null;

    /**
     * Starts the system crop activity on the given image with a 1:1 aspect ratio and a size of
     * outputX by outputY; the result comes back under requestCode.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");


        //需要保持一致
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //输出头像的大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);

        // This key is put again further down, and the later value replaces this one.
        intent.putExtra("outputFormat", "JPEG");

        //取得裁剪后的图片
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);

        // The crop is written to a fixed file on external storage, so each crop overwrites the
        // previous one, and onActivityResult reads it through this field.
        cropOutputUri =
                Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
                        + "/crop_temp.jpg");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // The read grant lets a crop app on API 24 and above open a content URI passed in from the
        // camera path.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);// no face detection
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestCode);
    }


    /**
     * Routes each returned request: 0 gallery and 1 camera both go to a 200x200 crop under code 3,
     * code 3 installs the avatar, and 4 to 6 reload the field edited in another activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // A pick that returns no data is ignored, so the crop never starts without a
                    // source URI.
                    if (data != null) {
                        Uri uri = data.getData();
                        cropImage(uri, 200, 200, 3);
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera returns nothing usable in data, so the URI chosen before the
                    // capture is cropped.
                    cropImage(cameraOutputUri, 200, 200, 3);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    if (cropOutputUri != null) {
                        // First the cropped file is decoded, sampled down to about 200x200; a
                        // decode error is only logged, and the code goes on to the fallback.
                        try {
                            bitmap = ResourceUtils.decodeSampledBitmap(cropOutputUri.getPath(),
                                    200, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Some crop apps return the picture as a "data" bitmap extra instead of
                    // writing to the file, and that is used when decoding gave nothing.
                    if (bitmap == null && data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            bitmap = (Bitmap) bundle.getParcelable("data");
                        }
                    }
                    if (bitmap != null) {
                        // The bitmap is saved under the user id first, which gives uploadAvatar a
                        // file and is also the file loadProfile reads on the next visit.
                        File avatarFile = CommonUtils.saveAvatarBitmap(this.userLoginInfo.id,
                                bitmap);
                        Bitmap newbitmap = CommonUtils.resizeBitmap(bitmap);
                        avatarImage.setImageBitmap(newbitmap);
                        dataChanged = true;
                        uploadAvatar(avatarFile);

                    }
                }
                break;
            case 4:
                loadNickname();
                // Reached for any result code, including a cancel, so the nickname is reloaded and
                // the screen reports a change even when nothing was edited.
                dataChanged = true;
                break;
            case 5:
                loadPhone();
                dataChanged = true;
                break;
            case 6:
                // The email is reloaded, but dataChanged is left as it was.
                loadEmail();
                break;
            default:
                break;
        }
    }

    /**
     * Sends each tap to its action; the base class handles its own views first through
     * super.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_image:
                // Without both permission groups the rationale dialog is shown, and the picker
                // opens only after the runtime request succeeds.
                if (hasStoragePermission()) {
                    showAvatarPicker();
                } else {
                    showPermissionRationale();
                }
                break;

            case R.id.ll_nickname:// 设置昵称
                Intent nickIntent = new Intent(UserInfoActivity.this, ChangeNickNameActivity.class);
                // Request code 4 is handled in onActivityResult by reloading the nickname.
                startActivityForResult(nickIntent, 4);
                break;
            case R.id.ll_email:// 设置邮箱
                Intent emailIntent = new Intent(UserInfoActivity.this, ChangeEmailActivity.class);
                startActivityForResult(emailIntent, 6);

                break;
            case R.id.tv_reset_password:// 修改密码
                Intent changeIntent = new Intent(UserInfoActivity.this,
                        ChangePasswordActivity.class);
                // The password screen is started without a request code, so nothing is reloaded
                // when it returns.
                startActivity(changeIntent);
                break;
            case R.id.ll_cellphone:// 修改手机号码
                // "local" logins use the phone number as the account name, so it cannot be changed
                // here.
                if (userLoginInfo.loginType.equals("local")) {
                    showToast("手机号码登录，不能修改");
                } else {
                    Intent changePhoneIntent = new Intent(UserInfoActivity.this,
                            ChangePhoneNumberActivity.class);
                    startActivityForResult(changePhoneIntent, 5);
                }

                break;
            case R.id.ll_birthday:
                showBirthdayPicker();
                break;
            // Both icons of each provider lead to the same unlink prompt.
            case R.id.img_qq:
            case R.id.img_qq1:
                confirmUnbind(qqLabel);
                break;
            case R.id.img_wechat:
            case R.id.img_wechat1:
                confirmUnbind(wechatLabel);
                break;
            case R.id.img_weibo:
            case R.id.img_weibo1:
                confirmUnbind(weiboLabel);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews looks up views in it, and loadProfile needs
        // those views bound.
        inflateContent(R.layout.userinfo_layout);
        initViews();
        loadProfile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the screen closes through finishWithResult and the
        // caller still gets the change flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Page end and pause are reported in pairs with onResume, under the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserInfoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onLeftClick() {
        finishWithResult();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        finishWithResult();
    }


    /**
     * Uploads the new avatar; the image is already on screen and broadcast, so this task shows a
     * toast only on failure and never touches isLoading.
     */
    private class UploadImageTask extends AsyncTask<UpLoadImageRequest, Void, Object> {

        @Override
        protected Object doInBackground(UpLoadImageRequest... params) {
            return WellarixApi.uploadUserPortrait(params[0], UserInfoActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null && result instanceof UpLoadImage) {
                UpLoadImage data = (UpLoadImage) result;
                if (data.return_code.equals("0")) {
                    String url = data.return_data.personal_image_url;
                } else {
                    // An error toast shows the return code followed by the server message.
                    showToast(data.return_code + data.return_message);
                }
            } else {
                // Any result that is not an UpLoadImage is cast to String and shown as the
                // message.
                showToast((String) result);
            }

        }
    }

    /**
     * Sends the birthday update and applies it to the screen and preferences only after the server
     * accepts it.
     */
    public class BirthdayUpdateTask extends AsyncTask<List<NameValuePair>, Void, Object> {

        @Override
        protected Object doInBackground(List<NameValuePair>... params) {
            // params[0] is the list built in saveBirthday: the base parameters plus uid and
            // birthday.
            return WellarixApi.updateUserBasic(params[0], UserInfoActivity.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null && result instanceof BaseResponsBean) {
                BaseResponsBean rs = (BaseResponsBean) result;
                if (rs.return_code.equals("0")) {
                    // The text is rebuilt from the birthday object with the month made one-based,
                    // the same way loadBirthday shows it, and then the object is stored so the
                    // next visit shows it.
                    int monthOfYear = birthday.monthOfYears + 1;
                    String newBirth = birthday.years + "-" + monthOfYear + "-"
                            + birthday.dayOfMonths;
                    birthdayText.setText(newBirth);
                    LoginPrefs.setBirthday(UserInfoActivity.this, birthday);
                } else {
                    showToast(rs.return_code + rs.return_message);
                }

            } else {
                showToast((String) result);
            }
            // Cleared on every outcome so a later birthday save is not blocked.
            isLoading = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts, so saveBirthday returns early if it is called again
            // while this task is running.
            isLoading = true;
        }

    }

}
