/*
 * Glide decoder that always renders a poem from the stream inside an ImageVideoWrapper. It reads
 * gzip, length-prefixed document elements and draws them onto a new white ARGB_8888 bitmap of the
 * requested size, 8 dp in from each edge. The Resource it returns makes a BitmapResource on
 * Glide's bitmap pool each time get is called and reports the bitmap's byte size.
 */
package org.peltevia.yicihuiyou.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementFactory;
import org.peltevia.document.element.ElementType;
import org.peltevia.gesture.render.PageRenderer;
import org.peltevia.c.storage.ByteBufferUtil;
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.beans.Poetry;

public class PoetryStreamDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {

	private static final String TAG = PoetryStreamDecoder.class.getSimpleName();
	private final Poetry poetry;

	public PoetryStreamDecoder(Poetry poetry) {
		this.poetry = poetry;
	}

	@Override
	public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) {
		// Unlike the file decoder, there is no attempt to decode an ordinary image first.
		List<Element> items = readItems(source.getStream());
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		PageRenderer pageRenderer = new PageRenderer(items, null, canvas,
				(int) (width - 2 * App.density * 8), (int) (height - 2 * App.density * 8),
 0xffffffff, -1);
		pageRenderer.setDrawItems(false);
		pageRenderer.setOffsetX((int) (App.density * 8));
		pageRenderer.setOffsetY((int) (App.density * 8));
		pageRenderer.setVerticalOffset(0f);
		pageRenderer.setPageRange(0, items.size(), -1);
		pageRenderer.setBackgroundColor(Color.WHITE);
		pageRenderer.setDrawLines(false);
		pageRenderer.run();

		final Bitmap decoded = bitmap;

		return new Resource<GifBitmapWrapper>() {

			@Override
			public GifBitmapWrapper get() {
				return createResource();
			}

			public GifBitmapWrapper createResource() {
				BitmapResource bitmapResource = new BitmapResource(decoded, Glide.get(App.context)
						.getBitmapPool());
				return new GifBitmapWrapper(bitmapResource, null);
			}

			@Override
			public int getSize() {
				// Uses the outer class's getBitmapSize, e.g. a 200 by 100 ARGB_8888 bitmap is
				// 80,000 bytes.
				return (int) getBitmapSize(decoded);
			}

			@Override
			public void recycle() {

			}
		};

	}

	private long getBitmapSize(Bitmap bitmap) {
		if (VersionUtils.hasByteCount())
			return bitmap.getByteCount();
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public String getId() {
		// Same constant id as PoetryFileDecoder; Glide includes it in its cache keys.
		return "org.peltevia";
	}

	private int countLines(List<Element> elements, int areaWidth) {
		int y = 0;
		int x = 0, size = elements.size();

		Element el;
		for (int i = 0; i < size; i++) {
			el = elements.get(i);
			if (el != null && ElementType.NONE != el.getType()) {
				if (ElementType.BREAKLINE == el.getType()) {
					y++;
					x = 0;
				} else {
					// A width reaching areaWidth starts a new line before the element is placed; a
					// BREAKLINE always does, and null or NONE entries are skipped.
					if (x + el.getWidth() >= areaWidth) {
						y++;
						x = 0;
					}
					x += el.getWidth();
				}
			}
		}
		return y;
	}

	private List<Element> readItems(InputStream is) {
		List<Element> list = new ArrayList<>();
		GzipCompressorInputStream gz = null;

		try {
			gz = new GzipCompressorInputStream(is);
			byte[] buff = new byte[4];
			while (gz.read(buff) != -1) {
				int len = ByteBufferUtil.bytesToInt(buff);

				// A length over 50,000,000 ends reading quietly and keeps the elements already
				// decoded.
				if (len > 50000000) {
					break;
				}

				byte[] content = new byte[len];
				if (gz.read(content) != -1) {
					Element element = ElementFactory.fromBytes(content, App.decodeGlyphHeight);
					list.add(element);
				}
			}
		} catch (Exception e) {
			// keep whatever was decoded before the failure
		} finally {
			IOUtils.closeQuietly(gz);
			// Both the gzip wrapper and the wrapper's source stream are closed here.
			IOUtils.closeQuietly(is);
		}
		return list;
	}
}
