/*
 * Stand-in for the image picker library (in.mayanknagwanshi.imagepicker), which no registry serves:
 * only the type of a field that the app declares and never uses.
 */
package in.mayanknagwanshi.imagepicker.imagePicker;

public class ImagePicker {
}
