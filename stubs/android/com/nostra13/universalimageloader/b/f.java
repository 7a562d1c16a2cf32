// Stand-in for the image-loader library's storage helper (called as com.nostra13.universalimageloader.b.f):
// the app's folders for recorded audio (d) and downloaded videos (e), under the app's external files
// folder (internal files folder when there is none), created when asked for.
package com.nostra13.universalimageloader.b;

import android.content.Context;

import java.io.File;

public class f {

    /** 录音文件目录 */
    public static File d(Context context) {
        return folder(context, "audio");
    }

    /** 下载的视频目录 */
    public static File e(Context context) {
        return folder(context, "video");
    }

    private static File folder(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
