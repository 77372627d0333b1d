/* Stand-in for the UpdatePlugin library: the dialog offering a new version. */
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class CheckNotifier {
    protected Update update;

    public abstract Dialog create(Activity activity);

    /** The user wants the new version: download it. */
    public final void sendDownloadRequest() {
        UpdateBuilder.download(update);
    }
}
