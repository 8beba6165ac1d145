/*
 * Robolectric tests of MainPage's slide menu and the Setting screen, each reached the way a user
 * would: through Launcher or, for settings, from a MainPage on a photo. click() presses a view,
 * lets pending work run and returns the next started intent, so each menu entry is judged by the
 * intent it fires or the toast it shows. settings() stores help0 as ok and flips all three
 * switches by touch. It checks the stored strings, then reopens Setting and Height to see the
 * stored values come back and the help dialog return.
 */
package com.app.bikini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.app.bikini.utils.HelpDialog;
import com.app.bikini.view.Launcher;
import com.app.bikini.view.MainPage;
import com.app.bikini.view.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The side menu of MainPage and the Settings screen, reached from the launcher as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MainPage start() {
		// Launcher leads straight to a MainPage that shows no photo.
		return Screens.next(Robolectric.buildActivity(Launcher.class).setup().get(), MainPage.class);
	}

	private Intent click(MainPage m, int id) {
		m.findViewById(id).performClick();
		Screens.settle();
		// Returns null when the click started nothing; the no-store case relies on that.
		return shadowOf(m).getNextStartedActivity();
	}

	/** A finger tap: down then up on the view. */
	static void tap(View v) {
		// Down and up share one timestamp at point (1,1) inside the view; settle then runs
		// whatever the release posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Screens.settle();
	}

	@Test
	public void sideMenu() {
		MainPage m = start();
		View menu = m.findViewById(R.id.slide_menu);
		assertFalse(menu.isShown());
		View back = m.findViewById(R.id.back);
		// back toggles the menu, so the first click opens it and the second closes it.
		back.performClick();
		assertTrue(menu.isShown());
		// the screen slides aside, its back button stays in reach
		int[] at = new int[2];
		back.getLocationOnScreen(at);
		// The back button's screen x is at least the menu's width, so the page moved right by the
		// whole menu.
		assertTrue(at[0] >= menu.getLayoutParams().width);
		back.performClick();
		assertFalse(menu.isShown());
		// A third click reopens the menu so the entries below can be clicked.
		back.performClick();

		Intent store = click(m, R.id.menu1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.app.bikini", store.getDataString());
		// no store app: nothing opens
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(click(m, R.id.menu1));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		Intent invite = click(m, R.id.menu3);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertEquals(m.getString(R.string.sharetext), invite.getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = click(m, R.id.menu4);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// menu5 starts the Setting screen directly, which is how settings() below opens it too.
		assertEquals(Setting.class.getName(), click(m, R.id.menu5).getComponent().getClassName());
		click(m, R.id.menu2);
		assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settings() throws Exception {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// help0 ok marks Height's help as already seen before Setting is touched.
		p.edit().putString("help0", "ok").commit();
		MainPage m = HeightTest.withPhoto();
		m.findViewById(R.id.menu5).performClick();
		Setting s = Screens.next(m, Setting.class);
		CompoundButton sb1 = s.findViewById(R.id.sb_ios), sb2 = s.findViewById(R.id.sb_ios2), sb3 = s.findViewById(R.id.sb_ios3);
		// Start state: the first switch is off and the other two are on.
		assertFalse(sb1.isChecked());
		assertTrue(sb2.isChecked());
		assertTrue(sb3.isChecked());
		// The background's current state drawable is kept so a change of switch image can be
		// detected after the tap.
		Object off = sb1.getBackground().getCurrent();
		tap(sb1);
		tap(sb2);
		tap(sb3);
		assertTrue(sb1.isChecked());
		assertNotSame(off, sb1.getBackground().getCurrent());
		// Three taps write four keys: setting1 and help become yes, while setting2 and setting3
		// become no.
		assertEquals("yes", p.getString("setting1", null));
		assertEquals("yes", p.getString("help", null));
		assertEquals("no", p.getString("setting2", null));
		assertEquals("no", p.getString("setting3", null));

		s.findViewById(R.id.develper_info).performClick();
		assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.back).performClick();
		// The back button finishes Setting without starting anything else.
		assertTrue(s.isFinishing());

		// opened again, the switches show what was stored
		m.findViewById(R.id.menu5).performClick();
		s = Screens.next(m, Setting.class);
		assertTrue(((CompoundButton)s.findViewById(R.id.sb_ios)).isChecked());
		assertFalse(((CompoundButton)s.findViewById(R.id.sb_ios2)).isChecked());
		// help is on again although it was seen
		HeightTest.open(m);
		// The stored help yes wins over help0 ok, so Height shows its help dialog again.
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
	}
}
