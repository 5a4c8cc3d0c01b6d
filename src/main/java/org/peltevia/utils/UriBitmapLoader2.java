/*
 * Decodes the image behind a content Uri into a Bitmap no larger than 4096 on either side, turned
 * upright. decodeSampledBitmap runs the steps in order: readOrientation sets filePath and
 * orientationMatrix, readImageBounds sets imageWidth and imageHeight, then the image is decoded at
 * a power-of-two sample size and transformed by the matrix. Each step opens its own stream from
 * the ContentResolver, so the source is read once for bounds and once for pixels.
 */
package org.peltevia.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;

public class UriBitmapLoader2 {

    /**
     * Package-visible and not final, so other code in this package can change the limit for every
     * loader.
     */
    static int MAX_WIDTH = 4096;
    static int MAX_HEIGHT = 4096;

    ContentResolver resolver;
    Uri uri;
    String filePath;
    int imageWidth;
    int imageHeight;
    /**
     * Set by whichever orientation reader succeeds. decodeSampledBitmap relies on it being
     * non-null, which its first step ensures.
     */
    Matrix orientationMatrix;

    public UriBitmapLoader2(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    private boolean readOrientation() throws IOException {
        // EXIF is tried only when the MediaStore query returns no row with an orientation.
        return readOrientationFromMediaStore() || readOrientationFromExif();
    }

    private boolean readOrientationFromMediaStore() {
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.ORIENTATION};

        Cursor c = resolver.query(uri, projection, null, null, null);
        if (c == null) {
            return false;
        }
        // A missing row, or a result without the ORIENTATION column, counts as failure, which lets
        // the EXIF path try.
        if (!c.moveToFirst() || c.getColumnIndex(MediaStore.Images.Media.ORIENTATION) == -1) {
            c.close();
            return false;
        }
        // filePath is only stored; this class decodes through the Uri, not through this path.
        filePath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
        int rotation = c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        orientationMatrix = new Matrix();
        // The MediaStore value is in degrees and is used directly as the rotation.
        orientationMatrix.setRotate(rotation);
        c.close();
        return true;
    }

    private boolean readOrientationFromExif() throws IOException {
        filePath = uri.getPath();
        if (filePath == null) {
            return false;
        }
        ExifInterface exif = new ExifInterface(filePath);
        // A missing tag reads as ORIENTATION_NORMAL. Like any value the switch does not list, it
        // leaves the identity matrix.
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        orientationMatrix = new Matrix();

        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                orientationMatrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientationMatrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                orientationMatrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientationMatrix.setRotate(90);
                break;
            // Transpose and transverse combine a quarter turn with a horizontal mirror; postScale
            // applies the mirror after the rotation.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                orientationMatrix.setRotate(90);
                orientationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientationMatrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                orientationMatrix.setRotate(-90);
                orientationMatrix.postScale(-1, 1);
                break;
        }
        // Returns true whenever the path is non-null, even with an identity matrix, so
        // decodeSampledBitmap goes on to the bounds step.
        return true;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return resolver.openInputStream(uri);
    }

    private boolean readImageBounds() throws IOException {
        InputStream input = resolver.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(input, null, options);
        input.close();

        // Non-positive dimensions mean the stream could not be read as an image.
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            return false;
        }

        imageHeight = options.outHeight;
        imageWidth = options.outWidth;

        return true;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap decodeSampledBitmap() throws IOException {
        if (readOrientation() == false) {
            // FileNotFoundException here means neither MediaStore nor EXIF gave an orientation.
            // InvalidObjectException below means the size could not be read.
            throw new FileNotFoundException();
        }

        if (readImageBounds() == false) {
            throw new InvalidObjectException(null);
        }

        RectF bounds = new RectF(0, 0, imageWidth, imageHeight);
        // Mapping the bounds through the matrix swaps width and height for quarter turns, so the
        // cap applies to the upright size. For example, 3000x5000 rotated by 90 becomes 5000x3000,
        // and the loop below halves it once to 2500x1500 with scale 2.
        orientationMatrix.mapRect(bounds);
        int width = (int) bounds.width();
        int height = (int) bounds.height();
        int scale = 1;
        while (width > MAX_WIDTH || height > MAX_HEIGHT) {
            width = width / 2;
            height = height / 2;
            scale = scale * 2;
        }

        // Reached only when integer halving reaches 0. For example, 9000x1 becomes 4500x0 and then
        // 2250x0, with scale 4.
        if (width == 0 || height == 0) {
            throw new InvalidObjectException(null);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats inSampleSize as a power-of-two reduction, which matches the
        // doubling above.
        options.inSampleSize = scale;
        InputStream input = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();

        if(orientationMatrix.isIdentity() == false) {
            // Uses options.outWidth and outHeight, the sampled size, instead of imageWidth and
            // imageHeight. createBitmap returns a new transformed bitmap, so the sampled one is
            // recycled; the identity check above skips this work when no transform is needed.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, orientationMatrix, false);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        return bitmap;
    }
}
