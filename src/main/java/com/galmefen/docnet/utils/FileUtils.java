package com.galmefen.docnet.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.galmefen.docnet.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Where downloaded and signed files live, their icons, and handing a file to another app.
 */
public class FileUtils {
    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    public Drawable getFileIcon(String fileName, boolean selected) {
        boolean pdf = "pdf".equals(getExtension(fileName));
        int resId = pdf ? (selected ? R.drawable.file_icon_pdf_selected : R.drawable.file_icon_pdf)
                : (selected ? R.drawable.file_icon_other_selected : R.drawable.file_icon_other);
        return context.getResources().getDrawable(resId);
    }

    /**
     * The app's own folder on external storage, so that other apps can open its files; the
     * internal one when there is no external storage.
     */
    public File getFileStorage() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * A PDF file starts with "%PDF".
     */
    public boolean fileIsPDF(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && Arrays.equals(head, "%PDF".getBytes("US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Offers the file to the app that views its type; ActivityNotFoundException when none does.
     */
    public void openFile(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException(file.getName());
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException(file.getName());
        }
        context.startActivity(intent);
    }

    public static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return FileSigner.readBytes(in);
        }
    }

    private static String getExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
