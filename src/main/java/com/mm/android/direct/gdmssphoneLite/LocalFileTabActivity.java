/*
 * Shows a two-tab screen: a photo tab opening GridPhotoActivity and a video tab opening
 * GridVideoActivity. TabHostActivity builds the tabs from the prepare list through the
 * position-based getters, and getTop supplies a title bar whose image button closes the screen.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.ui.widget.TabHostActivity;
import com.mm.android.ui.widget.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文件名称：LocalFileTabActivity.java
 * 主要功能：展示tab界面
 */
public class LocalFileTabActivity extends TabHostActivity{
	
	private List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both runnables use the same 500 ms delay and run in the order they were posted. Tab 1 is
		// focused first and tab 0 last, so the first tab ends up selected.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				LocalFileTabActivity.this.focusCurrentTab(1);
			}
			
		}, 500l);
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				LocalFileTabActivity.this.focusCurrentTab(0);
			}
			
		}, 500l);
	}

	/**
	 * 准备数据，根据此项数据动态添加tab
	 */
	@Override
	protected void prepare() {
		String[] s = getResources().getStringArray(R.array.push_display_type);
		// Needs push_display_type to have at least two entries. Entry 1 labels the photo tab at
		// position 0 and entry 0 labels the video tab at position 1.
		TabItem square = new TabItem(s[1],R.drawable.push_image,0,new Intent(this,GridPhotoActivity.class));
		TabItem more = new TabItem(s[0],R.drawable.push_playback,0,new Intent(this,GridVideoActivity.class));
		
		mItems = new ArrayList<TabItem>();
		mItems.add(square);
		mItems.add(more);
		
		mLayoutInflater = getLayoutInflater();
	}

	@Override
	protected void setTabItemTextView(ImageView itemView,int position) {
		// Only the icon is set on the tab view; the title is used as the tab id.
		itemView.setImageResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		// Inflated fresh on each call, with the text button hidden and the image button shown as
		// the back control.
		View v = mLayoutInflater.inflate(R.layout.title, null);
		
		TextView tv = (TextView) v.findViewById(R.id.title_center);
		tv.setText(R.string.fun_local_files);

		Button leftButton = (Button) v.findViewById(R.id.title_left);
		leftButton.setVisibility(View.INVISIBLE);

		ImageView leftImageButton = (ImageView) v.findViewById(R.id.title_left_image);
		leftImageButton.setVisibility(View.VISIBLE);
		leftImageButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LocalFileTabActivity.this.finish();
			}
			
		});		
		return v;
	}
	
}
