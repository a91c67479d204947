/*
 * Stand-in for the EZPhotoPicker library (siclo.com.ezphotopicker), which no registry serves:
 * starts the picker activity, which answers the caller with RESULT_OK and the request code of its
 * source once it has stored the photo.
 */
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public final class EZPhotoPick {
    public static final int PHOTO_PICK_GALLERY_REQUEST_CODE = 9067;
    public static final int PHOTO_PICK_CAMERA_REQUEST_CODE = 9068;

    private EZPhotoPick() {
    }

    public static void startPhotoPickActivity(Activity activity, EZPhotoPickConfig config) {
        Intent intent = new Intent(activity, EZPhotoPickActivity.class);
        intent.putExtra(EZPhotoPickActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.photoSource == PhotoSource.GALLERY
                ? PHOTO_PICK_GALLERY_REQUEST_CODE : PHOTO_PICK_CAMERA_REQUEST_CODE);
    }
}
