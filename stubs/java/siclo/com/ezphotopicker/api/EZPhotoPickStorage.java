/*
 * Stand-in for the EZPhotoPicker library (siclo.com.ezphotopicker), which no registry serves:
 * keeps the latest picked photo in the app's files folder.
 */
package siclo.com.ezphotopicker.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EZPhotoPickStorage {
    private static final String PREFS = "ezphotopick";
    private static final String LATEST = "latest";
    private final Context context;

    public EZPhotoPickStorage(Context context) {
        this.context = context;
    }

    void storeLatestPhoto(Bitmap photo, String dir) throws IOException {
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + folder);
        }
        File file = new File(folder, System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(LATEST, file.getAbsolutePath()).apply();
    }

    public Bitmap loadLatestStoredPhotoBitmap() throws IOException {
        String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LATEST, null);
        Bitmap photo = path == null ? null : BitmapFactory.decodeFile(path);
        if (photo == null) {
            throw new IOException("no stored photo");
        }
        return photo;
    }
}
