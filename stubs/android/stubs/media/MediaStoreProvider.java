// Stand-in for the phone's media store (the "media" content provider Robolectric lacks): answers queries on
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI and MediaStore.Video.Media.EXTERNAL_CONTENT_URI from the
// picture and video files in one folder, folder(context) = <external files dir, else files dir>/media.
// Columns: _id, _data, title, _display_name, mime_type, _size, duration (video), date_added, date_modified,
// datetaken, width, height; any other asked-for column is null. Newest files first; selection is not read.
// register(context) installs it under the authority "media" in Robolectric's content resolver.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    static final String[] DEFAULT_COLUMNS = { "_id", "_data", "title", "_display_name", "mime_type", "_size",
            "duration", "date_added", "date_modified", "datetaken", "width", "height" };
    /** file extension, mime type */
    static final String[] TYPES = { "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
            "bmp", "image/bmp", "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm",
            "mkv", "video/x-matroska" };

    /** The folder whose files the store lists (created). */
    public static File folder(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "media");
        dir.mkdirs();
        return dir;
    }

    /** Creates the provider and registers it with Robolectric's content resolver under "media". */
    public static MediaStoreProvider register(Context context) {
        MediaStoreProvider provider = new MediaStoreProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        provider.attachInfo(context, info);
        try {
            Class.forName("org.robolectric.shadows.ShadowContentResolver")
                    .getMethod("registerProviderInternal", String.class, ContentProvider.class)
                    .invoke(null, AUTHORITY, provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("register needs Robolectric", e);
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean video = uri.getPath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath());
        String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files(video ? "video/" : "image/")) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file, video);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The folder's files of the type, newest first. */
    List<File> files(String typePrefix) {
        File[] all = folder(getContext()).listFiles();
        List<File> files = new ArrayList<File>();
        for (File file : all != null ? Arrays.asList(all) : Collections.<File>emptyList()) {
            String type = mimeType(file);
            if (file.isFile() && type != null && type.startsWith(typePrefix)) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    Object value(String column, File file, boolean video) {
        String name = file.getName();
        switch (column) {
        case "_id":
            return (long) (file.getAbsolutePath().hashCode() & 0x7fffffff);
        case "_data":
            return file.getAbsolutePath();
        case "title":
            return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        case "_display_name":
            return name;
        case "mime_type":
            return mimeType(file);
        case "_size":
            return file.length();
        case "duration":
            return video ? duration(file) : null;
        case "date_added":
        case "date_modified":
            return file.lastModified() / 1000;
        case "datetaken":
            return file.lastModified();
        case "width":
        case "height":
            return video ? null : imageSize(file, column.equals("width"));
        default:
            return null;
        }
    }

    static String mimeType(File file) {
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        for (int i = 0; i < TYPES.length; i += 2) {
            if (TYPES[i].equals(ext)) {
                return TYPES[i + 1];
            }
        }
        return null;
    }

    static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms != null ? Long.parseLong(ms) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    static int imageSize(File file, boolean width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return width ? options.outWidth : options.outHeight;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}
