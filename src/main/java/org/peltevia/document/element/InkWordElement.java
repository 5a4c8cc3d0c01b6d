/*
 * Holds one handwritten word: its strokes as float arrays, a 3×3 transform, a colour, a stroke
 * width and its sizes. parse reads a serialized payload and scales it so the height matches the
 * page-width argument. It records all strokes into a Picture that draw replays. toBytes writes the
 * type code, a length and the same field order, using the unscaled original size. The text
 * returned by getText and toSpannable comes only from setText.
 */
package org.peltevia.document.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.text.SpannableString;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.peltevia.TcApplication;
import org.peltevia.document.graphics.SpanFactory;
import org.peltevia.document.graphics.StrokePaths;
import org.peltevia.c.storage.ByteBufferUtil;

public class InkWordElement extends BaseElement {

	/**
	 * -1 means unset; parse then uses TcApplication.defaultScale instead of strokeWidth ×
	 * unitScale.
	 */
	private int strokeWidth = -1;
	private List<float[]> points;
	/**
	 * Nine floats read from 36 bytes and applied to the stroke path through Matrix.setValues.
	 */
	private float[] matrix;
	private int color;
	private int width;
	private int height;
	/**
	 * Unscaled size from the payload, which toBytes writes back. width and height hold the scaled
	 * size.
	 */
	private int originalWidth;
	private int originalHeight;

	private SpannableString text;
	private Picture picture;

	private ElementType type = ElementType.HANDWRITEWORD_A6;

	/**
	 * Payload order: colour, width, height, one skipped int, stroke width and 36 matrix bytes.
	 * Then come strokes, each an int byte count followed by that many bytes, until the buffer
	 * ends.
	 */
	public void parse(byte[] data, float pageWidth) {
		ByteBuffer bytes = ByteBuffer.wrap(data);
		color = bytes.getInt();
		width = originalWidth = bytes.getInt();
		height = this.originalHeight = bytes.getInt();
		bytes.getInt();
		strokeWidth = bytes.getInt();
		float scale = 1f;
		if (pageWidth > 0) {
			// Makes the scaled height equal pageWidth. For example, height 50 and pageWidth 100
			// give scale 2, doubling the width too. A pageWidth of 0 or less keeps the stored
			// size.
			scale = pageWidth / height;
		}
		width = (int) (width * scale);
		height = (int) (height * scale);
		byte[] buffer = new byte[36];
		bytes.get(buffer);
		matrix = ByteBufferUtil.bytesToFloats(buffer);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth == -1 ? TcApplication.defaultScale
				: strokeWidth * TcApplication.unitScale);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		picture = new Picture();
		Canvas canvas = picture.beginRecording(width, height);
		points = new ArrayList<float[]>();
		Path path = new Path();
		// All strokes join one path so the matrix and scale apply once. The raw floats are kept
		// for toBytes.
		while (bytes.position() < bytes.capacity()) {
			int capacity = bytes.getInt();
			buffer = new byte[capacity];
			bytes.get(buffer);
			float[] trace = ByteBufferUtil.bytesToFloats(buffer);
			path.addPath(StrokePaths.toPath(trace));
			points.add(trace);
		}
		Matrix transform = new Matrix();
		transform.setValues(matrix);
		// The stored matrix applies first, then the page scale.
		transform.postScale(scale, scale);
		path.transform(transform);
		canvas.drawPath(path, paint);
		picture.endRecording();
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public void setOriginalWidth(int originalWidth) {
		this.originalWidth = originalWidth;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}

	@Override
	public String getText() {
		// setText must have been called; a null text throws NullPointerException here.
		return this.text.toString();
	}

	@Override
	public ElementType getType() {
		return this.type;
	}

	@Override
	public SpannableString toSpannable() {
		return this.text;
	}

	public void setText(SpannableString text) {
		this.text = text;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPicture(this.picture);
	}

	@Override
	public ByteBuffer toBytes() {
		byte[] code = type.getCode().getBytes();
		// Counts four bytes per float plus a four-byte length per stroke. For example, strokes of
		// 6 and 4 floats give (10+2)×4 = 48.
		int capacity = 0;
		for (float[] floats : points) {
			capacity += floats.length;
		}
		capacity += points.size();
		capacity *= 4;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		for (float[] stroke : points) {
			ByteBuffer bytes = ByteBufferUtil.floatsToBytes(stroke);
			buffer.putInt(bytes.capacity());
			buffer.put(bytes);
		}
		((Buffer) buffer).flip();
		// Fifteen four-byte fields: the length, colour, two sizes, spare int and stroke width,
		// plus nine matrix floats.
		capacity = 4 * 15 + buffer.capacity() + code.length;
		ByteBuffer bytes = ByteBuffer.allocate(capacity);
		bytes.put(code);
		// The length excludes the code and this int itself, which is what ElementFactory.fromBytes
		// reads to size the payload.
		bytes.putInt(capacity - code.length - 4);
		bytes.putInt(color);
		bytes.putInt(originalWidth);
		bytes.putInt(originalHeight);
		// Fills the slot that parse skips.
		bytes.putInt(0);
		bytes.putInt(strokeWidth);
		bytes.put(ByteBufferUtil.floatsToBytes(matrix));
		bytes.put(buffer);
		((Buffer) bytes).flip();
		return bytes;
	}

	public void setPoints(List<float[]> points) {
		this.points = points;
	}

	public List<float[]> getPoints() {
		return points;
	}

	public void setMatrix(float[] matrix) {
		this.matrix = matrix;
	}

	public float[] getMatrix() {
		return matrix;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

}
