/*
 * Application class that sets up process-wide services at startup. These are debug logging in
 * environment 2, RxTool, JPush, Weixin keys for Umeng sharing, Umeng analytics, a crash handler,
 * and a replaced StrictMode VM policy on API 24 and later. It also configures the update plugin
 * that MainActivity checks on every resume. The check URL carries the package name and version
 * code, the parser turns the JSON reply into an Update, and the strategy always shows dialogs and
 * auto-installs. getCacheUserId reads the cached uid from the user-info preferences.
 */
package com.veltarex.scrm;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BeeQuery;
import com.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.vondear.rxtool.RxTool;
import com.veltarex.scrm.Protocol.bean.VersionResponse;
import com.veltarex.scrm.View.MyCheckNotifier;
import com.veltarex.scrm.View.MyInstallNotifier;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

public class ZhuanApp
        extends ZalteZaApp {

    @Override
    public void onCreate() {
        super.onCreate();

        // 开发环境
        if (BeeQuery.environment() == 2) {

            AQUtility.setDebug(true);
            JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        }

        RxTool.init(this);
        JPushInterface.init(this);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_ID");
        UMShareAPI.get(this);

        initOkHttp();

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        // The policy comes from an empty builder, so no VM checks are enabled from API 24 onward.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        //版本更新
        // 更新地址配置
        UpdateConfig.getConfig().setUrl(BeeQuery.serviceUrl() + "?no=80&package="+getPackageName()+"&ver=" + getVersionCode())
                        .setUpdateParser(new UpdateParser() {
                @Override
                public Update parse(String httpResponse) {

            VersionResponse versionResponse = new VersionResponse();
            try {
                // A reply that is not valid JSON is rethrown from parse as an
                // IllegalArgumentException.
                versionResponse.fromJson(new JSONObject(httpResponse));
            }
            catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }

            Update update = new Update();
                    // Only a reply whose no is "80" fills the Update, and any other reply returns
                    // an empty one. The version number serves as both code and name, so 12 becomes
                    // the name "12".
                    if ("80".equals(versionResponse.no)) {

                        update.setUpdateUrl(versionResponse.data.download_url);
                        update.setVersionCode(versionResponse.data.version);
                        update.setVersionName(versionResponse.data.version + "");
                        update.setUpdateContent(versionResponse.data.release_note);
                        update.setForced(false);
                        update.setIgnore(false);
            }
                    return  update;
        }})
            .setInstallNotifier(new MyInstallNotifier())
            .setCheckNotifier(new MyCheckNotifier())
            .setUpdateStrategy(new UpdateStrategy() {
            @Override
            public boolean isAutoInstall() {

                return true;
            }

            @Override
            public boolean isShowDownloadDialog() {
                return true;
        }

            @Override
            public boolean isShowUpdateDialog(Update update) {
                return true;
            }
        });
    }

    public static final int REQUEST_READ_PHONE_STATE = 0x01;

    private void initOkHttp() {
    }

    /**
     * 读取缓存的用户ID
     *
     * @return user_id
     */
    public int getCacheUserId() {
        int cache_user_id = 0;
        SharedPreferences shared = getSharedPreferences(ZhuanAppConst.USERINFO, MODE_PRIVATE);

        // A missing uid defaults to "0". An empty or non-numeric value, such as the "" written
        // after a password change, fails to parse and returns 0.
        String uid = shared.getString("uid", "0");
        try {
            cache_user_id = Integer.parseInt(uid);
        }
        catch (NumberFormatException e) {

        }
        return cache_user_id;
    }
}
