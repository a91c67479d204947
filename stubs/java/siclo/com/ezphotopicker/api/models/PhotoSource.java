/*
 * Stand-in for the EZPhotoPicker library (siclo.com.ezphotopicker), which no registry serves:
 * where a photo comes from.
 */
package siclo.com.ezphotopicker.api.models;

public enum PhotoSource {
    GALLERY, CAMERA
}
