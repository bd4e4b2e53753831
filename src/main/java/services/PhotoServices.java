package services;

import picker.ImagePicker;

/** The app's services the editor uses. */
public interface PhotoServices {
    ImagePicker getImagePicker();
}
