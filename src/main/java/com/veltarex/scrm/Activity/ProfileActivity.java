/*
 * Shows the signed-in user's profile screen: a time-of-day greeting with name and account, an
 * avatar, an unread-message badge, a weather line and a sectioned menu list built from the home
 * data that HomeModel holds. onCreate wires the views and registers with the user and home models
 * and the event bus, or clears the stored login and returns to SplashActivity when no menu data is
 * loaded. loadData rebuilds the screen from the models and runs on resume and after home or
 * version responses arrive in OnMessageResponse. Tapping the avatar or user block checks camera
 * and storage permissions, lets the user take or pick a photo, crops it with UCrop, shrinks it and
 * uploads it through UserModel.avatar; the upload response then updates the avatar everywhere it
 * is stored.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.Utils.ImageUtil;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyDialog;
import com.ZalteZa.view.RoundedWebImageView;
import com.ZalteZa.view.ToastView;
import com.external.activeandroid.util.Log;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.veltarex.scrm.Adapter.MenuAdapter;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.Protocol.bean.USERCENTER_MENU;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.Utils.GlideCircleTransform;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.PhotoUtils;
import com.veltarex.scrm.ZhuanApp;
import com.veltarex.scrm.ZhuanAppConst;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

public class ProfileActivity extends BaseActivity implements BusinessResponse, View.OnClickListener, IXListViewListener {
    private RoundedWebImageView mAvatar;
    private TextView mTitle;
    private View mHeaderView;
    private View mFooterView;

    private ImageView toqrcode;

    private USER mUser;
    private UserModel mUserModel;
    private HomeModel mHomeModel;
    private TextView weather;
    private ListView mListview;
    private MyDialog dialog;
    private LinearLayout logout;
    private LinearLayout mUserinfo;
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView version;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    /**
     * Flattened list of second-level menu items that backs menuAdapter; loadData clears and
     * refills this same instance, so it must not be reassigned or the adapter would keep showing
     * the old list.
     */
    private ArrayList<USERCENTER_MENU> menus = new ArrayList<USERCENTER_MENU>();
    private MenuAdapter menuAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Created while the activity is built on the main thread, so the delayed refresh work posted
     * to it runs on the UI thread.
     */
    private Handler handler = new Handler();

    private TextView unread_message_num;
    private FrameLayout tomessage;

    private Dialog mDialog;

    private ArrayList<USERCENTER_MENU> uc_menus;

    private static final int REQUEST_CODE = 8;

    /**
     * Target file for the camera capture; mFileName holds the same path as a string and is checked
     * once the camera returns.
     */
    private File mFile;
    private String mFileName = "";
    private File mFileDir;
    private File mFileZoomDir;
    /**
     * Path of the image going through crop, resize and upload; startPhotoZoom sets it to the crop
     * destination before the crop screen returns.
     */
    private String mImagePath;
    /**
     * Request codes for the camera and the gallery picker; results come back to onActivityResult
     * under these values.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_PHOTO = 2;
    private final int REQUEST_PHOTOZOOM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f0_profile);
        // The "user_info" preferences hold the login state (isLogin, user, uid, token) and the
        // cached head_image; mEditor writes all of them.
        mShared = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = mShared.edit();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Header and footer are inflated separately and added to the list, so their views are
        // looked up through mHeaderView and mFooterView rather than through the activity.
        mHeaderView = inflater.inflate(R.layout.f0_profile_header, null);
        toqrcode = (ImageView) findViewById(R.id.toqrcode);
        mTitle = (TextView) this.findViewById(R.id.top_view_title);
        mTitle.setText("个人中心");
        tomessage = (FrameLayout) findViewById(R.id.tomessage);
        tomessage.setOnClickListener(this);
        unread_message_num = (TextView) findViewById(R.id.unread_message_num);

        mAvatar = (RoundedWebImageView) mHeaderView.findViewById(R.id.iv_avarta);
        mUserinfo = (LinearLayout) mHeaderView.findViewById(R.id.userinfo);
        tv_name = (TextView) mHeaderView.findViewById(R.id.tv_name);
        tv_mobile = (TextView) mHeaderView.findViewById(R.id.tv_mobile);

        mFooterView = inflater.inflate(R.layout.f0_profile_footer, null);
        logout = (LinearLayout) mFooterView.findViewById(R.id.logout);
        weather = (TextView) mFooterView.findViewById(R.id.weather);
        mListview = (ListView) this.findViewById(R.id.profile_listview);
        mListview.addHeaderView(mHeaderView);
        mListview.addFooterView(mFooterView);
        version = (TextView) this.findViewById(R.id.version);
        version.setText("版本号：V" + ZhuanApp.getInstance().getAppVersionName());

        mUserModel = UserModel.getInstance(this);
        mHomeModel = HomeModel.getInstance(this);
        // Only a loaded home payload with user-center menus lets the screen work; otherwise the
        // else branch treats the session as unusable and logs out.
        if (!(mHomeModel.home_data == null || mHomeModel.home_data.usercenter_menus == null)) {
            mUserModel.addResponseListener(this);
            mHomeModel.addResponseListener(this);
            menuAdapter = new MenuAdapter(this, menus);
            mListview.setAdapter(menuAdapter);


            toqrcode.setOnClickListener(this);
            tomessage.setOnClickListener(this);
            mUserinfo.setOnClickListener(this);
            mAvatar.setOnClickListener(this);
            logout.setOnClickListener(this);
            // The confirmation dialog gets this activity as its button listener, so its buttons
            // reach onClick below.
            dialog = new MyDialog(this, "退出登录", "确定要退出登录吗？", false);
            dialog.setNegativeButton("取消", this);
            dialog.setPositiveButton("确定", this);
            swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
            swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_orange_light, android.R.color.holo_orange_light, android.R.color.holo_orange_light);
            // Pull-to-refresh hides the spinner after 500 ms and asks HomeModel for fresh data;
            // the screen is redrawn when the HOME response reaches OnMessageResponse.
            swipeLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(false);
                                    mHomeModel.data();
                                }
                            }, 500);
                        }
                    }
            );
            // The guard avoids registering the same activity twice with the event bus.
            if (!EventBus.getDefault().isregister(this)) {
                EventBus.getDefault().register(this);
            }

        } else {
            // Same reset as the logout button: login flag off, cached user removed, uid and token
            // blanked and copied into SESSION, then back to SplashActivity with this screen
            // finished.
            mEditor.putBoolean("isLogin", false);
            mEditor.remove("user");
            mEditor.putString("uid", "");
            mEditor.putString("token", "");
            mEditor.commit();
            // SESSION is filled by reading back the blank values just committed, so memory and
            // preferences agree.
            SESSION.getInstance().uid = mShared.getString("uid", "");
            SESSION.getInstance().token = mShared.getString("token", "");
            SplashActivity.isClick = false;
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes on every resume so edits made on other screens show up; the version info is
        // fetched only while HomeModel has none cached.
        loadData();
        if (mHomeModel.version == null) {
            mHomeModel.version();
        }

        super.onResume();
    }

    /**
     * Rebuilds the whole screen from mUserModel.user and mHomeModel.home_data; it expects both
     * models set up by onCreate and dereferences the user without a null check.
     */
    protected void loadData() {
        mUser = mUserModel.user;
        SimpleDateFormat sdf1 = new SimpleDateFormat("HHmm");
        // Formats the clock as HHmm and parses it as an int, so 09:05 becomes "0905" and then 905
        // for the range checks below.
        String current_time = sdf1.format(new Date(System.currentTimeMillis()));
        Integer i_minTime_morning = Integer.parseInt("500");
        Integer i_maxTime_morning = Integer.parseInt("1200");
        Integer i_minTime_noon = Integer.parseInt("1200");
        Integer i_maxTime_noon = Integer.parseInt("1300");
        Integer i_minTime_afternoon = Integer.parseInt("1300");
        Integer i_maxTime_afternoon = Integer.parseInt("1800");
        String str_timeOfDay = "早上";
        // Ranges are open at the low end and closed at the high end: 1200 counts as morning, 1230
        // falls in (1200, 1300] and is noon, 1700 is afternoon, while 500 and anything after 1800
        // fall through to the evening label.
        if (i_maxTime_morning >= Integer.parseInt(current_time) && Integer.parseInt(current_time) > i_minTime_morning) {
            str_timeOfDay = "早上";
        } else if (i_maxTime_noon >= Integer.parseInt(current_time) && Integer.parseInt(current_time) > i_minTime_noon) {
            str_timeOfDay = "中午";
        } else if (i_maxTime_afternoon >= Integer.parseInt(current_time) && Integer.parseInt(current_time) > i_minTime_afternoon) {
            str_timeOfDay = "下午";
        } else if (i_minTime_morning >= Integer.parseInt(current_time) || Integer.parseInt(current_time) > i_maxTime_afternoon) {
            str_timeOfDay = "晚上";
        }

        // The greeting word is followed by the user's name, for example the noon label plus the
        // name at 12:30.
        tv_name.setText(str_timeOfDay + "好，" + mUser.user_name);
        // A mobile stored as the literal text "null" is shown as an empty line instead of an
        // account label.
        tv_mobile.setText("null".equals(mUser.mobile) ? "" : "帐号：" + mUser.mobile);
        // Loads the avatar URL cropped to a circle; the bundled app_avatar image shows while
        // loading and whenever loading fails.
        GlideApp.with(this)
                .load(mUser.head_image)
                .placeholder(R.drawable.app_avatar)
                .error(R.drawable.app_avatar)
                .transform(new GlideCircleTransform(this))
                .into(mAvatar);

        // Any count from 1 up shows the badge, whether below 100 or above 99; zero or a negative
        // count hides it.
        int unread_num = MessageModel.getUnreadMessageNum();
        if (unread_num > 0 && unread_num < 100) {
            unread_message_num.setVisibility(View.VISIBLE);
        } else if (unread_num > 99) {
            unread_message_num.setVisibility(View.VISIBLE);
        } else {
            unread_message_num.setVisibility(View.GONE);
        }

        if (!(mHomeModel.home_data == null || mHomeModel.home_data.usercenter_menus == null)) {
            uc_menus = mHomeModel.home_data.usercenter_menus;
            menus.clear();
            // Orders top-level groups by group, then by sortno, both ascending; with equal group,
            // sortno 5 against sortno 2 returns 1, so the item with 2 comes first.
            Collections.sort(uc_menus, new Comparator<USERCENTER_MENU>() {
                @Override
                public int compare(USERCENTER_MENU lhs, USERCENTER_MENU rhs) {
                    if (lhs.group > rhs.group) {
                        return 1;
                    } else if (lhs.group == rhs.group) {
                        if (lhs.sortno > rhs.sortno) {
                            return 1;
                        } else if (lhs.sortno == rhs.sortno) {
                            return 0;
                        }
                    }
                    return -1;
                }
            });
            // Only the nested menus lists reach the adapter; a top-level entry whose menus is null
            // adds nothing.
            for (USERCENTER_MENU uc_menu : uc_menus) {
                if (uc_menu.menus != null) {
                    // The same group-then-sortno order is applied inside each section.
                    Collections.sort(uc_menu.menus, new Comparator<USERCENTER_MENU>() {
                        @Override
                        public int compare(USERCENTER_MENU lhs, USERCENTER_MENU rhs) {
                            if (lhs.group > rhs.group) {
                                return 1;
                            } else if (lhs.group == rhs.group) {
                                if (lhs.sortno > rhs.sortno) {
                                    return 1;
                                } else if (lhs.sortno == rhs.sortno) {
                                    return 0;
                                }
                            }
                            return -1;
                        }
                    });
                    // Marks the first item of each section isTop and the last isBottom so the
                    // adapter can draw section edges; a one-item section gets both flags set to 1.
                    for (int i = 0; i < uc_menu.menus.size(); i++) {
                        USERCENTER_MENU tmp = uc_menu.menus.get(i);
                        if (i == 0) {
                            tmp.isTop = 1;
                        } else {
                            tmp.isTop = 0;
                        }
                        if (i == uc_menu.menus.size() - 1) {
                            tmp.isBottom = 1;
                        } else {
                            tmp.isBottom = 0;
                        }
                        menus.add(tmp);
                    }
                }
            }
        }

        // The weather text is replaced only when the payload carries a non-empty value, so an
        // earlier value stays on screen otherwise.
        if (!(mHomeModel.home_data == null || TextUtils.isEmpty(mHomeModel.home_data.weather))) {
            weather.setText(mHomeModel.home_data.weather);
        }

        // menuAdapter is created only in the loaded branch of onCreate, which is the only path
        // that reaches onResume.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Receives responses from both models registered in onCreate and dispatches on the request
     * URL.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

        // HOME is matched with contains while VERSION and AVATAR must end the URL.
        if (url.contains(ApiInterface.HOME)) {
            loadData();
            menuAdapter.notifyDataSetChanged();
        } else if (url.endsWith(ApiInterface.VERSION)) {
            loadData();
            menuAdapter.notifyDataSetChanged();
        } else if (url.endsWith(ApiInterface.AVATAR)) {
            ToastView toast = new ToastView(this, getString(R.string.change_avatar_success));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The new head_image from the response's "data" object goes to the shared user model,
            // the local copy, the cached head_image preference and the serialized "user"
            // preference, so a later start sees the new image.
            mUserModel.user.head_image = jo.getJSONObject("data").getString("head_image");
            mUser.head_image = jo.getJSONObject("data").getString("head_image");
            mEditor.putString("head_image", jo.getJSONObject("data").getString("head_image"));
            mEditor.putString("user", mUser.toJson().toString());
            mEditor.commit();
            Log.e("AQuery", mShared.getString("head_image", ""));

            // The avatar view is reloaded from the new URL with the same placeholder and circle
            // crop as loadData.
            GlideApp.with(this)
                    .load(mUser.head_image)
                    .placeholder(R.drawable.app_avatar)
                    .error(R.drawable.app_avatar)
                    .transform(new GlideCircleTransform(this))
                    .into(mAvatar);
        }

        // The badge is refreshed after every response, including ones that matched none of the
        // URLs above.
        int unread_num = MessageModel.getUnreadMessageNum();
        if (unread_num > 0 && unread_num < 100) {
            unread_message_num.setVisibility(View.VISIBLE);
        } else if (unread_num > 99) {
            unread_message_num.setVisibility(View.VISIBLE);
        } else {
            unread_message_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Avatar tap: camera and storage access are requested before the photo chooser opens,
            // because the camera writes its capture to external storage.
            case R.id.iv_avarta:
                List<PermissionItem> permissions = new ArrayList<>();
                permissions.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
                permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写存储", R.drawable.permission_ic_storage));

                // Requests both permissions at once; onFinish fires once they are all granted and
                // opens the take-or-pick dialog.
                HiPermission.create(this)
                        .permissions(permissions)
                        .isShowPermissionDialog(false)//不显示自动钩子弹出的权限申请对话框
                        .isReRequestPermission(false)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                Log.i("HiPermission", "onClose");
                            }

                            @Override
                            public void onFinish() {
                                Log.i("HiPermission", "onFinish");

                                showDialog();
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Log.i("HiPermission", "onDeny");
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Log.i("HiPermission", "onGuarantee");
                            }

                            // Collects the names of refused permissions and hands them to
                            // PermissionUtil to show a dialog for them.
                            @Override
                            public void onDeny(List<PermissionItem> deniedList) {
                                if (deniedList != null && !deniedList.isEmpty()) {
                                    List<String> deniedPermissions = new ArrayList<>();
                                    for (PermissionItem permission : deniedList) {
                                        deniedPermissions.add(permission.PermissionName);
                                    }
                                    PermissionUtil.showPermissionManagerDialog(ProfileActivity.this, deniedPermissions);
                                }
                            }
                        });

                break;
            // Logout only asks for confirmation; the actual logout happens in the yes case.
            case R.id.logout:
                dialog.show();
                break;
            // Confirmed logout clears the stored session and restarts at SplashActivity, the same
            // steps as onCreate's fallback branch.
            case R.id.yes:
                mEditor.putBoolean("isLogin", false);
                mEditor.remove("user");
                mEditor.putString("uid", "");
                mEditor.putString("token", "");
                mEditor.commit();
                SESSION.getInstance().uid = mShared.getString("uid", "");
                SESSION.getInstance().token = mShared.getString("token", "");
                SplashActivity.isClick = false;

                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
            case R.id.no:
                // Cancel just closes the confirmation dialog and keeps the session.
                dialog.dismiss();
                break;
            case R.id.tomessage:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.toqrcode:
                PermissionUtil.openScan(this, 1001, false, false);
                break;
            // Tapping the user block runs the same permission check and photo chooser as the
            // avatar tap.
            case R.id.userinfo:
                List<PermissionItem> permissionitems = new ArrayList<>();
                permissionitems.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
                permissionitems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写存储", R.drawable.permission_ic_storage));

                HiPermission.create(this)
                        .permissions(permissionitems)
                        .isShowPermissionDialog(false)//不显示自动钩子弹出的权限申请对话框
                        .isReRequestPermission(false)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                Log.i("HiPermission", "onClose");
                            }

                            @Override
                            public void onFinish() {
                                Log.i("HiPermission", "onFinish");

                                showDialog();
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Log.i("HiPermission", "onDeny");
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Log.i("HiPermission", "onGuarantee");
                            }

                            @Override
                            public void onDeny(List<PermissionItem> deniedList) {
                                if (deniedList != null && !deniedList.isEmpty()) {
                                    List<String> deniedPermissions = new ArrayList<>();
                                    for (PermissionItem permission : deniedList) {
                                        deniedPermissions.add(permission.PermissionName);
                                    }
                                    PermissionUtil.showPermissionManagerDialog(ProfileActivity.this, deniedPermissions);
                                }
                            }
                        });
                break;
            default:
                break;
        }

    }

    /**
     * Undoes the model listener and event bus registrations from onCreate so the models do not
     * keep calling back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        mHomeModel.removeResponseListener(this);
        mUserModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Event bus delivery method; every event is cast to an android.os.Message, and only what == 3
     * starts an update check from this screen.
     */
    public void onEvent(Object event) {
        Message message = (Message) event;
        if (message.what == 3) {
            //在当前的界面进行检查更新
            UpdateBuilder.create().check();
        }
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * List callbacks required by IXListViewListener are left empty; pull-to-refresh goes through
     * swipeLayout instead.
     */
    @Override
    public void onRefresh(int id) {
    }

    @Override
    public void onLoadMore(int id) {
    }

    /**
     * Builds a fresh chooser dialog on each call with a camera and a gallery option; tapping
     * outside closes it with no action.
     */
    private void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(ProfileActivity.this);
        View v = inflater.inflate(R.layout.photo_dialog, null);
        mDialog = new Dialog(this, R.style.dialog);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        LinearLayout camera = (LinearLayout) v.findViewById(R.id.register_camera);
        LinearLayout photo = (LinearLayout) v.findViewById(R.id.register_photo);

        // Each option closes the dialog first and then launches its activity, so the chooser does
        // not stay behind when the user returns.
        camera.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                toOpenCamera();
            }
        });
        photo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The gallery result comes back under REQUEST_PHOTO with the picked image's
                // content URI in the data intent.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHOTO);

            }
        });

    }

    /**
     * Starts the system camera and has it write the full-size photo to a fixed file under the
     * app's img directory.
     */
    private void toOpenCamera() {
        // The directory is created once per activity instance; the cached File skips the existence
        // check on later captures.
        if (mFileDir == null) {
            mFileDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
        }
        // The fixed name temp.jpg means each capture overwrites the previous one, and the crop
        // step writes its result to this same path.
        mFileName = ZhuanAppConst.FILEPATH + "img/temp.jpg";
        mFile = new File(mFileName);
        Uri fileurl = Uri.fromFile(mFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save to mFile instead of returning a thumbnail, which is
        // why onActivityResult checks the file rather than the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileurl);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Drives the avatar flow: a camera or gallery result is handed to the crop screen, and the
     * crop result is resized and uploaded; results that are not RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The capture file is checked because the camera wrote straight to it; mImagePath
                // then becomes the crop destination returned by startPhotoZoom.
                if (new File(mFileName).exists()) {
                    mImagePath = mFileName;
                    mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                }
            } else if (requestCode == REQUEST_PHOTO) {
                // Gallery picks are cropped straight from their content URI, without a local copy
                // first.
                Uri uri = i.getData();
                mImagePath = startPhotoZoom(uri);
            } else if (requestCode == REQUEST_PHOTOZOOM) {
                // An image at mImagePath is resized, scaled with 350 as the zoomImage argument and
                // uploaded; if it is missing, a toast reports that the photo does not exist.
                if (new File(mImagePath).exists()) {
                    try {
                        // If resizing throws, the trace is printed and mImagePath keeps its old
                        // path, so the unresized file is still scaled and uploaded.
                        mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final File file = new File(ImageUtil.zoomImage(mImagePath, 350));
                    mUserModel.avatar(file);

                } else {
                    ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // result of the UCrop crop screen
                Uri resultUri = UCrop.getOutput(i);
                // A null output URI means UCrop gave no result, and nothing is uploaded.
                if (resultUri != null) {
                    // Existence is checked on the crop output, while the file resized and uploaded
                    // is the one at mImagePath, which startPhotoZoom set to that same crop
                    // destination.
                    if (new File(RxPhotoTool.getRealFilePath(this, resultUri)).exists()) {
                        try {
                            mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File file = new File(ImageUtil.zoomImage(mImagePath, 350));
                        // The upload finishes asynchronously; its response arrives in
                        // OnMessageResponse under the AVATAR URL.
                        mUserModel.avatar(file);

                    } else {
                        ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Launches the UCrop screen for the given image and returns the destination path right away,
     * before any cropping is done; the result comes back later under UCrop.REQUEST_CROP.
     */
    private String startPhotoZoom(Uri uri) {
        if (mFileZoomDir == null) {
            mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }
        // File drops the trailing slash of the directory path, so this resolves to the same
        // img/temp.jpg the camera writes, and the crop overwrites the capture.
        String filepath = mFileZoomDir + "/temp.jpg";
        File des = new File(filepath);

        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        // A 16:16 ratio forces a square crop, and the output is capped at 400 by 400 pixels with
        // the bottom control bar hidden.
        UCrop.of(uri, Uri.fromFile(des))
                .withAspectRatio(16, 16)
                .withOptions(options)
                .withMaxResultSize(400, 400)
                .start(this);

        return filepath;
    }
}
