/*
 * Drives FACE under Robolectric, starting from a MainPage that holds a white 240 x 320 photo with
 * a dark disc. open() clicks the head button and takes the FACE screen started from that page, and
 * both tests begin there. sizeMenu checks that help shows first and that OK reveals the seek bar.
 * It then checks how bar positions change the dark area around the neutral 30, and that done hands
 * the shrunk frame back as MainPage's only history entry. chinAndEyes checks that the other two
 * feature buttons each answer with a toast.
 */
package com.app.bikini;

import static org.junit.Assert.*;

import android.widget.SeekBar;

import com.app.bikini.common.ImageData;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.view.FACE;
import com.app.bikini.view.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * FACE, opened from MainPage's head button on a white 240 x 320 photo with a black disc under the box
 * (where it opens on the default 320 x 470 screen).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {

	static FACE open() throws Exception {
		MainPage m = TopTest.withPhoto(TopTest.discs(240, 320, 12, 139, 114));
		m.findViewById(R.id.head).performClick();
		Screens.settle();
		return Screens.next(m, FACE.class);
	}

	/**
	 * Counts dark pixels in a shown frame using TopTest.dark's fixed arguments for this 240-wide
	 * photo; the tests only compare these counts with each other.
	 */
	static int dark(int[] px) {
		return TopTest.dark(px, 240, 0, 240);
	}

	@Test
	public void sizeMenu() throws Exception {
		FACE f = open();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		SeekBar bar = f.findViewById(R.id.seekBar1);
		assertFalse(bar.isShown());
		assertFalse(f.findViewById(R.id.done).isShown());
		int[] before = TopTest.shown(f);
		f.findViewById(R.id.okBtn).performClick();
		Screens.settle();
		assertTrue(bar.isShown());
		// above 30 the area shrinks, more so further up; below it grows; at 30 it is as it was
		bar.setProgress(60);
		int mid = dark(TopTest.shown(f));
		bar.setProgress(100);
		int[] small = TopTest.shown(f);
		// Both gaps must exceed 20 pixels, so the shrink must deepen with the bar: the count at
		// 100 is below the count at 60, which is below the untouched frame.
		assertTrue(dark(small) < mid - 20 && mid < dark(before) - 20);
		bar.setProgress(0);
		assertTrue(dark(TopTest.shown(f)) > dark(before) + 50);
		bar.setProgress(30);
		// Exact equality here, not closeness, pins 30 as the value that leaves the frame
		// unchanged.
		assertArrayEquals(before, TopTest.shown(f));

		// Leaving the bar at 100 before done means the handed-back entry must equal the frame
		// saved earlier as small.
		bar.setProgress(100);
		f.findViewById(R.id.done).performClick();
		Screens.settle();
		Screens.next(f, MainPage.class);
		assertEquals(1, ImageData.image.size());
		assertArrayEquals(small, ImageData.image.get(0).imageData);
	}

	@Test
	public void chinAndEyes() throws Exception {
		FACE f = open();
		int n = ShadowToast.shownToastCount();
		f.findViewById(R.id.button2).performClick();
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.button3).performClick();
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
		// Counting toasts proves each of the two buttons raised its own toast, not one shared
		// toast.
		assertEquals(n + 2, ShadowToast.shownToastCount());
		assertTrue(f.findViewById(R.id.button1).isSelected());
	}
}
