/*
 * Starts each collected page's intent as a child activity and uses its window's decor view as one
 * ViewPager page, so page index follows the order of addTabPage calls. Every addTabPage must come
 * before initTabPage, and setPage only after it.
 */
package com.mm.android.ui.widget;

import android.app.ActivityGroup;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that are activities, shown side by side in a ViewPager: addTabPage collects them,
 * initTabPage starts them in the pager, setPage turns to one, and onPageSelected tells the
 * subclass which page shows.
 */
@SuppressWarnings("deprecation")
public class TabPageActivity extends ActivityGroup {
	private final List<TabPage> pages = new ArrayList<TabPage>();
	private final List<View> views = new ArrayList<View>();
	private int pagerId;
	private ViewPager viewPager;

	protected void addTabPage(TabPage page, int pagerId) {
		pages.add(page);
		// Every call stores the pager id again, so the last call's id is the one initTabPage looks
		// up.
		this.pagerId = pagerId;
	}

	protected void initTabPage() {
		viewPager = (ViewPager) findViewById(pagerId);
		for (TabPage page : pages) {
			views.add(getLocalActivityManager().startActivity(page.getId(), page.getIntent()).getDecorView());
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view object is returned as the page key, which is why isViewFromObject
				// compares by identity; destroyItem only detaches it, and the list keeps it for
				// reuse.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				TabPageActivity.this.onPageSelected(position);
			}
		});
	}

	protected void setPage(int index) {
		// viewPager is set only in initTabPage.
		viewPager.setCurrentItem(index);
	}

	protected void onPageSelected(int index) {
	}
}
