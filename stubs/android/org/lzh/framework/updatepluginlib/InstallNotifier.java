/* Stand-in for the UpdatePlugin library: the dialog offering to install a downloaded version. */
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;

public abstract class InstallNotifier {
    protected Update update;
    protected File file;

    public abstract Dialog create(Activity activity);

    public final void sendToInstall() {
        UpdateBuilder.install(file);
    }
}
