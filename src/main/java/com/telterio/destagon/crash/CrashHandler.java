/*
 * Process-wide handler for uncaught exceptions. init stores a Context and installs the singleton
 * as the default handler, keeping the previous one. On a crash it writes a report to a file in a
 * fixed external storage folder and then kills the process. The report holds the package version,
 * each readable Build field, the stack trace and each cause. collectCrashInfo is public and builds
 * the report text by itself.
 */
package com.telterio.destagon.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    /**
     * Shared across calls and never cleared, so values from earlier calls stay and matching keys
     * are overwritten.
     */
    private Map<String, String> infos = new HashMap<String, String>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }


    /**
     * Returns false only for a null throwable; a failed write still counts as handled.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashInfo(ex);
        return true;
    }

    private String createFileName() {
        long timestamp = System.currentTimeMillis();
        // Integer division rounds down to a multiple of 1500 ms, e.g. 1000000001234 becomes
        // 1000000000500, so crashes in the same 1.5 s window share one name.
        return "" + timestamp / 1500 * 1500;
    }

    @SuppressLint("SdCardPath")
    private String saveCrashInfo(final Throwable ex) {
        try {
            String state = Environment.getExternalStorageState();
            // Nothing is written unless external storage is mounted; in that case null is
            // returned.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                String saveCrashDir = "/sdcard/sampleco/crash/";
                File dir = new File(saveCrashDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(saveCrashDir + createFileName());

                // An existing file with this name is left untouched and its path is still
                // returned.
                if (!file.exists()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Uses the Context from init, so init must run first; if it has not, the
                        // failure is only logged and null is returned.
                        fos.write(collectCrashInfo(context, ex).toString().getBytes());
                    } finally {
                        fos.close();
                    }
                }
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }

    public StringBuffer collectCrashInfo(Context ctx, Throwable ex) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Reads Build's fields statically by reflection; any field that throws, for example one
        // holding null, is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            stringBuffer.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();

        // Appends the trace of each cause in turn after the main trace.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        pw.close();
        stringBuffer.append(writer.toString());
        return stringBuffer;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // Since handleException returns false only for null, the saved handler runs only then;
        // every other case kills the process.
        if (!handleException(ex) && null != defaultHandler) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exits with status 1 in case killProcess has not already ended the process.
            System.exit(1);
        }
    }
}
