/*
 * Loads a bitmap from a URI, downsampled to at most 4096 pixels a side and turned upright.
 * decodeSampledBitmap drives the work. readOrientation fills rotationMatrix and filePath from the
 * media store row or, failing that, from the file's EXIF data. readImageBounds then fills
 * imageWidth and imageHeight from a bounds-only decode. The rotated size picks a power-of-two
 * sample size, the image is decoded, and the matrix is applied. These steps share state through
 * the fields, so their order matters.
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

public class UriBitmapLoader {
	/**
	 * Static limits shared by all instances; changing them affects every later decode.
	 */
	static int maxWidth = 4096;
	static int maxHeight = 4096;
	Uri uri;
	ContentResolver contentResolver;

	int imageWidth, imageHeight;
	Matrix rotationMatrix;
	String filePath;

	public UriBitmapLoader(Uri uri, ContentResolver cr) {
		this.uri = uri;
		contentResolver = cr;
	}

	/**
	 * The media store orientation wins; EXIF is read only when the cursor has no row or no
	 * orientation column.
	 */
	private boolean readOrientation() throws IOException {
		if (!readOrientationFromCursor()) {
			return readOrientationFromExif();
		}

		return true;
	}

	private boolean readOrientationFromCursor() {
		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION };

		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor == null) {
			return false;
		}
		if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION) == -1) {
			cursor.close();
			return false;
		}
		filePath = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
		int orientation = cursor
				.getInt(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

		rotationMatrix = new Matrix();

		// The media store column holds degrees, so it maps directly to a rotation.
		rotationMatrix.setRotate(orientation);

		cursor.close();
		return true;
	}

	private boolean readOrientationFromExif() throws IOException {
		filePath = uri.getPath();
		// Returns false only when the URI has no path; otherwise a matrix is always set, left as
		// identity for normal or unlisted orientations.
		if (filePath == null) {
			return false;
		}
		int orientation = new android.media.ExifInterface(filePath)
				.getAttributeInt(
						android.media.ExifInterface.TAG_ORIENTATION,
						android.media.ExifInterface.ORIENTATION_NORMAL);
		rotationMatrix = new Matrix();
		switch (orientation) {
		case android.media.ExifInterface.ORIENTATION_NORMAL:
			/* do nothing */
			break;
		case android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			rotationMatrix.setScale(-1f, 1f);
			break;
		case android.media.ExifInterface.ORIENTATION_ROTATE_180:
			rotationMatrix.setRotate(180f);
			break;
		case android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL:
			rotationMatrix.setScale(1f, -1f);
			break;
		case android.media.ExifInterface.ORIENTATION_TRANSPOSE:
			// Transpose is a 90 degree rotation followed by a horizontal mirror; transverse does
			// the same with -90 degrees.
			rotationMatrix.setRotate(90f);
			rotationMatrix.postScale(-1f, 1f);
			break;
		case android.media.ExifInterface.ORIENTATION_ROTATE_90:
			rotationMatrix.setRotate(90f);
			break;
		case android.media.ExifInterface.ORIENTATION_TRANSVERSE:
			rotationMatrix.setRotate(-90f);
			rotationMatrix.postScale(-1f, 1f);
			break;
		case android.media.ExifInterface.ORIENTATION_ROTATE_270:
			rotationMatrix.setRotate(-90f);
			break;
		}
		return true;
	}
	
	public InputStream openInputStream() throws FileNotFoundException{
		return	contentResolver.openInputStream(uri);
	}

	private boolean readImageBounds() throws IOException {
		InputStream mInput = contentResolver.openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		final InputStream inputStream = contentResolver
				.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(inputStream, null,
					onlyBoundsOptions);
		} finally {
			inputStream.close();
		}
		mInput.close();

		// A zero or negative size means the stream could not be decoded as an image.
		if (!((onlyBoundsOptions.outHeight > 0) && (onlyBoundsOptions.outWidth > 0))) {
			return false;
		}

		imageHeight = onlyBoundsOptions.outHeight;
		imageWidth = onlyBoundsOptions.outWidth;
		return true;
	}
	
	public Uri getUri(){
		return uri;
	}

	public Bitmap decodeSampledBitmap() throws IOException {
		if (!readOrientation()) {
			throw new FileNotFoundException();
		}
		if (!readImageBounds()) {
			throw new InvalidObjectException(null);
		}

		RectF boundsF = new RectF(0, 0, imageWidth, imageHeight);
		// Mapping the bounds through the matrix swaps width and height for quarter turns, so the
		// limit is checked on the displayed size; 6000x4000 rotated 90 degrees becomes 4000x6000.
		rotationMatrix.mapRect(boundsF);
		int resultWidth = (int) boundsF.width();
		int resultHeight = (int) boundsF.height();

		int sampleSize = 1;

		// halve the sample until it fits the maximum size
		while (resultWidth > maxWidth || resultHeight > maxHeight) {
			// Continuing the example, one pass gives 2000x3000 with sample size 2, which fits;
			// BitmapFactory treats inSampleSize as a power of two.
			resultWidth /= 2;
			resultHeight /= 2;
			sampleSize *= 2;
		}

		// Reached when a dimension is halved down to zero, as with a 1-pixel-wide image taller
		// than the limit.
		if (resultWidth == 0 || resultHeight == 0) {
			throw new InvalidObjectException(null);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

		InputStream input = contentResolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();

		if (!rotationMatrix.isIdentity()) {
			// After decoding, options.outWidth and outHeight hold the sampled size, so the whole
			// decoded bitmap is transformed; the original is recycled once the copy exists.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					options.outWidth, options.outHeight, rotationMatrix, false);
			bitmap.recycle();
			bitmap = rotatedBitmap;
		}
		return bitmap;
	}
}
