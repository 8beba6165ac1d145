package com.app.bikini.slide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.app.bikini.R;

/**
 * Holds a side menu at the left of the window, hidden until toggle().
 */
public class BaseActivity extends Activity {
	// Layout of each menu index; only menu 0 exists.
	private static final int[] MENUS = {R.layout.slide_menu};
	private View menu;
	private View screen;

	/**
	 * Adds the menu's views to the window at once, so the caller can find them right after.
	 * Call after setContentView.
	 */
	public void fragmentReplace(int index) {
		ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
		screen = content.getChildAt(0);
		menu = getLayoutInflater().inflate(MENUS[index], content, false);
		menu.setVisibility(View.GONE);
		addContentView(menu, menu.getLayoutParams());
	}

	/**
	 * Shows the menu or hides it. The screen slides aside by the menu's width, so the button
	 * that opened the menu stays in reach to close it.
	 */
	public void toggle() {
		boolean show = menu.getVisibility() != View.VISIBLE;
		menu.setVisibility(show ? View.VISIBLE : View.GONE);
		screen.setTranslationX(show ? menu.getLayoutParams().width : 0);
	}
}
