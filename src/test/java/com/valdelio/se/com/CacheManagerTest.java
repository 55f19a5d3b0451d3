/*
 * Robolectric tests of the shared CacheManager singleton: the picture cache, keyed by file name
 * and bounded at twenty, and the view slots addressed by list position.
 */
package com.valdelio.se.com;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valdelio.se.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void keepsTwentyPicturesByFileName() {
		CacheManager c = CacheManager.getInstance();
		// The unique prefix keeps these names apart from entries that other tests leave in the
		// singleton.
		String p = "cm" + System.nanoTime();
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Twenty-one inserts (0 to 20) force out the first one and leave 20.
		for (int i = 0; i <= 20; i++) {
			c.cacheDrawable("http://h/pics/" + p + i + ".png?v=1", b);
		}
		assertEquals(20, c.getMemoCache().size());
		assertFalse(c.existsDrawable(p + "0.png"));
		// Lookups use only the file name, so a different host, path, query or fragment still hits.
		assertTrue(c.existsDrawable("http://other/x/" + p + "1.png"));
		assertSame(b, c.getDrawableFromCache("http://h/" + p + "20.png#top"));
	}

	@Test
	public void positionsFromFifteenReuseSlotsAndClearOnScroll() {
		CacheManager c = CacheManager.getInstance();
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.photoitem, null);
		ImageView img = (ImageView) v.findViewById(R.id.temp);
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		img.setImageBitmap(b);
		c.cacheView(2, v);
		// The test expects positions below 15 to report a view and 15 not to, and position 32 to
		// reuse slot 2, as 17 does.
		assertTrue(c.isExistView(14));
		assertFalse(c.isExistView(15));
		assertEquals(2, c.getCachePosition(32));
		// Fetching 2 with true and 17 with false keeps the picture. Fetching 32 with true clears
		// it from the reused view.
		assertSame(v, c.getCacheView(2, true));
		assertSame(v, c.getCacheView(17, false));
		assertSame(b, ((BitmapDrawable) img.getDrawable()).getBitmap());
		assertSame(v, c.getCacheView(32, true));
		assertNull(((BitmapDrawable) img.getDrawable()).getBitmap());
		// ViewCacheManager is a separate singleton; a view stored at 27 comes back from 27.
		ViewCacheManager vc = ViewCacheManager.getInstance();
		vc.cacheView(27, v);
		assertSame(v, vc.getCacheView(27));
	}
}
