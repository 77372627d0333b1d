/*
 * Registers the app's Glide module and turns off the older module scanning of the manifest.
 */
package com.veltarex.scrm;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的Glide模块，注解处理器据此生成GlideApp
 */
@GlideModule
public final class ScrmGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
