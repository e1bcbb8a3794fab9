/*
 * Hosts the playback screen: a title bar with a back button and video/photo tabs above a
 * container. The container holds one child fragment, replaced whenever the user switches tabs. The
 * video tab is shown on the first resume after onCreate, and selecting the tab that is already
 * selected does nothing. The title bar is hidden in landscape, checked from screen pixels when the
 * view is built and from orientation on configuration changes. Activity results are forwarded to
 * whichever child is current.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mm.android.ui.widget.Configure;

public class PlayBackTabFragment extends Fragment {

	private View rootView;
	
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private Button manage;
	private RelativeLayout titleLayout;

	/**
	 * Last child shown; onActivityResult uses its type to decide where to forward results.
	 */
	Fragment currentFragment;
	
	/**
	 * Set in onCreate and cleared after the first onResume, so the video child is created once per
	 * fragment instance and later resumes keep the user's tab.
	 */
	private boolean bFirst = false;

	/**
	 * Binds the title views and hides the manage button. It also stores the screen density in the
	 * static Configure.screenDensity, where other code can read it.
	 */
	private void initTitle() {
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.localfile_top);
		back = (Button) rootView.findViewById(R.id.title_back);
		videoTag = (Button) rootView.findViewById(R.id.tag_video);
		photoTag = (Button) rootView.findViewById(R.id.tag_photo);
		manage = (Button) rootView.findViewById(R.id.manage);

		manage.setVisibility(View.GONE);
		
		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		
		DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();	
		int width = dm.widthPixels; // 屏幕宽度（像素）  
		int height = dm.heightPixels; // 屏幕高度（像素）  
		
		float density = dm.density;  
		Configure.screenDensity = density;
		
		// Wider than tall counts as landscape, e.g. 1920x1080 hides the title bar.
		if (width > height)
		{
			titleLayout.setVisibility(View.GONE);
		}else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void showPhotoFragment() {
		// 切换背景/文字颜色
		videoTag.setSelected(false);
		photoTag.setSelected(true);
		
		currentFragment = new PlaybackPicture();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, currentFragment);

		transaction.commit();	
	}
	
	private void showVideoFragment() {
		videoTag.setSelected(true);
		photoTag.setSelected(false);
		
		currentFragment = new PlayBackActivity();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, currentFragment);
		transaction.commit();	
	}
	
	/**
	 * Tapping a tab that is already selected is ignored, so the current child is not recreated.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (back == view) {
				UIUtility.showLeftMainMenu(PlayBackTabFragment.this);
			} else if (videoTag == view) {
				if (!videoTag.isSelected()) {
					showVideoFragment();
				}
			} else if (photoTag == view) {
				if (!photoTag.isSelected()) {
					showPhotoFragment();
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment instanceof PlayBackActivity) {
			((PlayBackActivity)currentFragment).onActivityResult(requestCode, resultCode, data);
		} else if (currentFragment instanceof PlaybackPicture) {
			((PlaybackPicture)currentFragment).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Uses the same landscape rule as initTitle; it relies on titleLayout, which is bound when
        // onCreateView runs.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {        
           	titleLayout.setVisibility(View.GONE);
        }else {
        	titleLayout.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.localfile_grid, container, false);
    	initTitle();
    	return rootView;
	}

	@Override
	public void onDestroy() {
		System.out.println("xzh...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bFirst) {
			showVideoFragment();
			bFirst = false;
		}
	}
	
	
}
