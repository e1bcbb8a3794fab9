package com.mm.android.ui.widget;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * A tab screen whose tabs the subclass describes: prepare() gathers them, then each tab gets an
 * image indicator (setTabItemTextView) and shows the activity of getTabItemIntent. A view from
 * getTop, when there is one, goes above the tabs.
 */
@SuppressWarnings("deprecation")
public abstract class TabHostActivity extends TabActivity {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabHost = getTabHost();
		prepare();
		View top = getTop();
		if (top != null) {
			((ViewGroup) mTabHost.getChildAt(0)).addView(top, 0);
		}
		for (int i = 0; i < getTabItemCount(); i++) {
			ImageView indicator = new ImageView(this);
			setTabItemTextView(indicator, i);
			TabHost.TabSpec spec = mTabHost.newTabSpec(getTabItemId(i));
			spec.setIndicator(indicator);
			spec.setContent(getTabItemIntent(i));
			mTabHost.addTab(spec);
		}
	}

	protected void focusCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected abstract void prepare();

	protected abstract View getTop();

	protected abstract int getTabItemCount();

	protected abstract void setTabItemTextView(ImageView itemView, int position);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);
}
