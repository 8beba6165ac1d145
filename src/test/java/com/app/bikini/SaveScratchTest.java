package com.app.bikini;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.bikini.common.Common;
import com.app.bikini.view.Save;
import com.app.bikini.view.Result;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveScratchTest {
	@Test
	public void scratch() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		Common.mPref = PreferenceManager.getDefaultSharedPreferences(c);
		File dir = new File(Environment.getExternalStorageDirectory(), "BIKINI");
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, "a.jpg"))) { Screens.quarters(200, 100).compress(Bitmap.CompressFormat.JPEG, 95, o); }
		try (FileOutputStream o = new FileOutputStream(new File(c.getCacheDir(), "imagedata.png"))) { Screens.quarters(200, 100).compress(Bitmap.CompressFormat.PNG, 95, o); }
		Save s = Robolectric.buildActivity(Save.class, new Intent(c, Save.class).putExtra("name", "a.jpg")).setup().get();
		Screens.settle();
		TextView t = s.findViewById(R.id.imageTitle), m = s.findViewById(R.id.savemsg);
		Gallery g = s.findViewById(R.id.gallery);
		System.out.println("title=" + t.getText() + " msg=" + m.getText() + " sel=" + g.getSelectedItemPosition() + " kids=" + g.getChildCount() + " w=" + g.getWidth() + " toast=" + ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.right_btn).performClick();
		Screens.settle();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		System.out.println("title=" + t.getText() + " msg=" + m.getText() + " sel=" + g.getSelectedItemPosition() + " currPic=" + Save.currPic);
	}
}
