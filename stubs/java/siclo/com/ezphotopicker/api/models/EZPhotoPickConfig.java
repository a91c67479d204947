/*
 * Stand-in for the EZPhotoPicker library (siclo.com.ezphotopicker), which no registry serves:
 * what the caller asks of a pick. exportingSize bounds the longer side of the photo in pixels;
 * storageDir names the folder of the stored photo.
 */
package siclo.com.ezphotopicker.api.models;

import java.io.Serializable;

public class EZPhotoPickConfig implements Serializable {
    public PhotoSource photoSource = PhotoSource.GALLERY;
    /**
     * This stub never reads this flag and always returns one photo, unlike the library, which can
     * pick several.
     */
    public boolean isAllowMultipleSelect;
    public int exportingSize;
    public String storageDir = "EZPhotoPick";
    public boolean needToAddToGallery;
}
