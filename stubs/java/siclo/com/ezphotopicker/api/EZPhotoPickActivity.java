/*
 * Stand-in for the EZPhotoPicker library (siclo.com.ezphotopicker), which no registry serves:
 * asks the gallery or the camera for a photo, scales it to the configured size and stores it as
 * the latest photo.
 */
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class EZPhotoPickActivity extends Activity {
    static final String EXTRA_CONFIG = "siclo.com.ezphotopicker.CONFIG";
    private static final int SOURCE_REQUEST = 1;
    private EZPhotoPickConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (EZPhotoPickConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (savedInstanceState == null) {
            Intent source = config.photoSource == PhotoSource.GALLERY
                    ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    : new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(source, SOURCE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (requestCode == SOURCE_REQUEST && resultCode == RESULT_OK && data != null) {
            try {
                // Only one photo is read and stored here, and config.isAllowMultipleSelect is
                // ignored in this stub, unlike the EZPhotoPicker library, which lets the gallery
                // return several photos when that flag is set.
                Bitmap photo = scaled(read(data));
                new EZPhotoPickStorage(this).storeLatestPhoto(photo, config.storageDir);
                if (config.needToAddToGallery) {
                    MediaStore.Images.Media.insertImage(getContentResolver(), photo, config.storageDir, null);
                }
                setResult(RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private Bitmap read(Intent data) throws IOException {
        Bitmap photo;
        if (data.getData() != null) {
            InputStream in = getContentResolver().openInputStream(data.getData());
            try {
                photo = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } else {
            photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        }
        if (photo == null) {
            throw new IOException("no photo in the answer");
        }
        return photo;
    }

    private Bitmap scaled(Bitmap photo) {
        int longer = Math.max(photo.getWidth(), photo.getHeight());
        if (config.exportingSize <= 0 || longer <= config.exportingSize) {
            return photo;
        }
        float ratio = (float) config.exportingSize / longer;
        return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * ratio),
                Math.round(photo.getHeight() * ratio), true);
    }
}
