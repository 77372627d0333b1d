/* Stand-in for the UpdatePlugin library: checks the server for a newer version, downloads and installs it. */
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ZalteZa.ZalteZaApp;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateBuilder {
    private static final String TAG = "UpdateBuilder";
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    /**
     * Fetches the configured url on a background thread and parses it with the app's parser. A newer
     * version code than the app's is offered in the check dialog (or downloaded at once when the
     * strategy shows no dialog).
     */
    public void check() {
        final UpdateConfig config = UpdateConfig.getConfig();
        new Thread(() -> {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                get(config.url, body);
                final Update update = config.updateParser.parse(body.toString("UTF-8"));
                if (update == null || update.getVersionCode() <= ZalteZaApp.getInstance().getVersionCode()) {
                    return;
                }
                main.post(() -> {
                    if (!config.updateStrategy.isShowUpdateDialog(update)) {
                        download(update);
                    } else if (config.resumed != null) {
                        config.checkNotifier.update = update;
                        config.checkNotifier.create(top(config.resumed)).show();
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "检查更新失败", e);
            }
        }).start();
    }

    /** Downloads the update to the app's files dir, then installs it or offers the install dialog. */
    static void download(final Update update) {
        final UpdateConfig config = UpdateConfig.getConfig();
        final ProgressDialog progress = config.resumed != null && config.updateStrategy.isShowDownloadDialog()
                ? ProgressDialog.show(top(config.resumed), null, "正在下载新版本...") : null;
        new Thread(() -> {
            ZalteZaApp app = ZalteZaApp.getInstance();
            File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getCacheDir();
            File file = new File(dir, "update_" + update.getVersionCode() + ".apk");
            try (OutputStream out = new FileOutputStream(file)) {
                get(update.getUpdateUrl(), out);
            } catch (IOException e) {
                Log.w(TAG, "下载失败", e);
                file.delete();
                file = null;
            }
            final File apk = file;
            main.post(() -> {
                if (progress != null) {
                    progress.dismiss();
                }
                if (apk == null) {
                    Toast.makeText(app, "下载失败", Toast.LENGTH_SHORT).show();
                } else if (config.updateStrategy.isAutoInstall() || config.resumed == null) {
                    install(apk);
                } else {
                    config.installNotifier.update = update;
                    config.installNotifier.file = apk;
                    config.installNotifier.create(top(config.resumed)).show();
                }
            });
        }).start();
    }

    static void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZalteZaApp.getInstance().startActivity(intent);
    }

    /** Dialogs go on the outermost activity (a tab's activity has the tab host as parent). */
    private static Activity top(Activity activity) {
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    private static void get(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }
}
