/*
 * Shrinks an image file into a JPEG file by decoding it twice. The first decode reads only the
 * image size; the second decodes the pixels at the power-of-two reduction that
 * calculateInSampleSize picks, so the decoded bitmap stays near the requested width and height.
 */
package org.peltevia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.peltevia.AppConstants;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static void compressImageToFile(String srcPath, String desPath, int width, int height){
        FileOutputStream out = null;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // bitmap returned by this first call is not used.
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);


            newOpts.inSampleSize = calculateInSampleSize(newOpts, width, height);
            newOpts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(srcPath,newOpts);

            // Any exception is caught below and printed, and the method then returns normally, so
            // the caller receives no failure signal.
            out = new FileOutputStream(desPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.JPG_QUALITY, out);
        }
        catch(Exception exp){
            exp.printStackTrace();
        }finally {
            if(out != null){
                try {
                    out.close();
                }catch (IOException ioe){

                }
            }
        }
    }



    /**
     * Doubles the sample size while half of each side, divided by the current sample size, still
     * exceeds the request on both axes. For example, a 4000x3000 image with a 1000x1000 request
     * has halves of 2000x1500. At 1 both exceed 1000, so the size becomes 2; at 2, 2000/2 = 1000
     * is not above 1000, so 2 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
