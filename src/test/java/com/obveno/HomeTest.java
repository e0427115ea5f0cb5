package com.obveno;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SiteTestBase {

	@Test
	public void homeFeedFillsTheList() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		ListView list = home.findViewById(R.id.listViewHomePage);
		waitFor("home feed", () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (i == 0) { System.out.println("slider"); continue; }
			TextView h = row.findViewById(R.id.customHeader);
			TextView t = row.findViewById(R.id.customTitle);
			System.out.println(i + " " + (h.getVisibility() == View.VISIBLE ? "[" + h.getText() + "]" : t.getText()));
		}
	}
}
