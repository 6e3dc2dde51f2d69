package com.zenvitor.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access for content picked from other apps (gallery, file manager).
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * A readable file path for the picked uri: the path itself for a file:// uri; for a content://
     * uri the content is copied into the app's cache (keeping its file extension) and that copy's
     * path is returned. Null when the uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        // A null uri gives null without touching storage.
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String extension = getExtension(resolver, uri);
        // The copies live in the cache, which the system may clear.
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name is "picked_<millis>" plus the extension, for example "picked_<millis>.pdf".
        File copy = new File(dir, "picked_" + System.currentTimeMillis() + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // A partial copy is deleted so no truncated file is left behind.
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }

    /** The extension of the picked content: from its display name, else from its MIME type. */
    private static String getExtension(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // "report.final.pdf" gives "pdf". A name whose only dot is first, such as
                // ".nomedia", has no extension and falls through to the MIME type.
                if (name != null && name.lastIndexOf('.') > 0) {
                    return name.substring(name.lastIndexOf('.') + 1);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        String mimeType = resolver.getType(uri);
        // When neither source gives one, the result is null and the copy has no extension.
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
