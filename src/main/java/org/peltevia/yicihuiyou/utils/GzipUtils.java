/*
 * Packs document elements into a gzip stream of length-prefixed records and reads such a stream
 * back as styled text. Each record is four length bytes from ByteBufferUtil.intToBytes followed by
 * the element's bytes. gzipArray takes the elements from image spans and gzipList from a list,
 * while gunzipToText rebuilds spans record by record until the stream ends or fails.
 */
package org.peltevia.yicihuiyou.utils;

import android.text.SpannableStringBuilder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.List;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.IOUtils;
import org.peltevia.render.RenderThread.RenderSpeed;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementFactory;
import org.peltevia.c.storage.ByteBufferUtil;
import org.peltevia.c.storage.FormatException;
import org.peltevia.text.span.FontMetricsImageSpan;

public class GzipUtils {

	public static byte[] gzipArray(FontMetricsImageSpan[] spans) {
		byte[] result = null;
		ByteArrayOutputStream bo = null;
		GzipCompressorOutputStream gz = null;

		try {

			bo = new ByteArrayOutputStream();
			gz = new GzipCompressorOutputStream(bo);

			for (int i = 0, len = spans.length; i < len; i++) {

				Element el = spans[i].getHolder();
				Log.e("tmp", "type: " + el.getType());
				ByteBuffer contentBuffer = el.toBytes();

				// The length is the buffer's capacity, so a 12-byte element adds 16 bytes before
				// compression; an element whose buffers lack a backing array is left out entirely.
				ByteBuffer lengthBuffer = ByteBufferUtil
						.intToBytes(contentBuffer.capacity());
				if (contentBuffer.hasArray() && lengthBuffer.hasArray()) {
					gz.write(lengthBuffer.array());
					gz.write(contentBuffer.array());
				}
			}

			gz.flush();
			// finish writes the remaining compressed data and the gzip trailer, so it must come
			// before the bytes are copied out.
			gz.finish();

			result = bo.toByteArray();
		} catch (Exception e) {
			// Any failure gives an empty array rather than a partial one.
			result = new byte[0];
		} finally {
			IOUtils.closeQuietly(gz);
			IOUtils.closeQuietly(bo);
		}

		return result;
	}

	public static byte[] gzipList(List<Element> elements) {
		byte[] result = null;
		ByteArrayOutputStream bo = null;
		GzipCompressorOutputStream gz = null;

		try {
			int i;
			bo = new ByteArrayOutputStream();
			WritableByteChannel wbc = Channels.newChannel(bo);
			// Writes pass through a channel wrapper onto the same byte buffer, so the result is
			// still read from bo as in gzipArray.
			gz = new GzipCompressorOutputStream(Channels.newOutputStream(wbc));
			int size = elements.size();

			for (i = 0; i < size; i++) {
				ByteBuffer contentBuffer = elements.get(i).toBytes();

				ByteBuffer lengthBuffer = ByteBufferUtil
						.intToBytes(contentBuffer.capacity());
				if (contentBuffer.hasArray() && lengthBuffer.hasArray()) {
					gz.write(lengthBuffer.array());
					gz.write(contentBuffer.array());
				}
			}

			gz.flush();
			gz.finish();

			result = bo.toByteArray();
		} catch (Exception e) {
			result = new byte[0];
		} finally {
			IOUtils.closeQuietly(gz);
			IOUtils.closeQuietly(bo);
		}
		return result;
	}

	public static CharSequence gunzipToText(InputStream is) {

		GzipCompressorInputStream gz = null;
		SpannableStringBuilder builder = new SpannableStringBuilder();

		try {
			gz = new GzipCompressorInputStream(is);
			byte[] buff = new byte[4];
			while (gz.read(buff) != -1) {
				int len = ByteBufferUtil.bytesToInt(buff);

				// A length above 50,000,000 throws, which ends the loop through the catch below
				// and keeps the text decoded so far.
				if (len > 50000000) {
					throw new FormatException();
				}

				byte[] content = new byte[len];
				if (gz.read(content) != -1) {
					builder.append(ElementFactory.fromBytes(content,
							RenderSpeed.NORMAL, 0f).toSpannable());
				}
			}
		} catch (Exception e) {
			// keep whatever was decoded before the failure
		} finally {
			IOUtils.closeQuietly(gz);
			// The caller's stream is closed here too.
			IOUtils.closeQuietly(is);
		}

		return builder;
	}
}
