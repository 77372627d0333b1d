/* Stand-in for the Umeng share SDK: the platform keys (no share service here, so they are not used). */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
