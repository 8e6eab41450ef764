package cz.obrirel.sbazar.util.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Util {

    /**
     * Returns a new bitmap rotated clockwise by degrees; the source bitmap is left as it is.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
