/*
 * Holds shared integer codes for requests and an error result, plus the string keys in Extra for
 * passing crop options and an error message.
 */
package com.gallerex.control.Crop;

public class CropConfigs {

    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    public interface Extra {
        String AS_PNG = "as_png";
        String ASPECT_X = "aspect_x";
        String ASPECT_Y = "aspect_y";
        String MAX_X = "max_x";
        String MAX_Y = "max_y";

        String ERROR = "error";
    }
}
