/*
 * Hosts the playback screen, with a video tab and a photo tab that swap child fragments in
 * R.id.fragment_content. onCreate sets a flag so that only the first onResume opens the video tab;
 * later resumes keep whichever tab is showing. currentFragment tracks the shown child so activity
 * results can be forwarded to it. The manage button delegates to a static callback set through
 * setCallback. The top bar is hidden in landscape and shown in portrait, decided from display
 * metrics when the view is built and again on each configuration change.
 */
package com.mm.android.direct.cctv.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.mm.android.direct.cctv.listener.PlaybackCallback;
import com.mm.android.direct.cctv.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.DisplayConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

public class PlayBackTabFragment extends BaseFragment {
    private RelativeLayout topBar;
    private Button backButton, selectButton, videoTagButton,
            photoTagButton, manageButton;
    private View rootView;
    /**
     * The child most recently placed; every tab switch creates a new instance, so a tab's earlier
     * state is not kept.
     */
    Fragment currentFragment;
    /**
     * Static, so one callback is shared by all instances; it must be set before the manage button
     * is clicked, and a null callback makes the click do nothing.
     */
    private static PlaybackCallback callback;
    private boolean showVideoOnResume = false;
    
    public static void setCallback(PlaybackCallback callbackParam) {
        callback = callbackParam;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on because the children start activities whose results arrive here;
        // other fragment types receive nothing.
        if (currentFragment instanceof PlaybackFragment)
            ((PlaybackFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
        else if(currentFragment instanceof PlaybackPictureFragment)
            ((PlaybackPictureFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deferred to onResume so the child transaction runs once the fragment is active.
        showVideoOnResume = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.localfile_grid, container, false);
        initViews();
        return rootView;
    }
    
    @Override
    public void handleMessage(Message msg) {
    }
    
    @Override
    public void onDestroy() {
        System.out.println("dev...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
        super.onDestroy();
    }

    private void initViews() {

        topBar = (RelativeLayout) rootView.findViewById(R.id.localfile_top);

        backButton = (Button) rootView.findViewById(R.id.title_back);
        selectButton = (Button) rootView.findViewById(R.id.title_select);
        videoTagButton = (Button) rootView.findViewById(R.id.tag_video);
        photoTagButton = (Button) rootView.findViewById(R.id.tag_photo);
		manageButton = (Button) rootView.findViewById(R.id.manage);
		manageButton.setBackgroundResource(R.drawable.title_dev_list_btn);
		manageButton.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        videoTagButton.setOnClickListener(clickListener);
        photoTagButton.setOnClickListener(clickListener);
		
        DisplayMetrics dm2 = getActivity().getResources().getDisplayMetrics();
        // The names are swapped: height2 holds the width, so the bar is hidden when width exceeds
        // height, i.e. in landscape, matching onConfigurationChanged.
        int height2 = dm2.widthPixels;
        int width2 = dm2.heightPixels;
        DisplayConfig.density = dm2.density;
        if (height2 > width2) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                CommonUtils.goBack(PlayBackTabFragment.this);
            } else if (manageButton == v) {
                if (callback != null) {
                    callback.onManageClicked();
                }
            } else if (videoTagButton == v && !videoTagButton.isSelected()) {
                showVideoTab();
            } else if (photoTagButton == v && !photoTagButton.isSelected()) {
                selectButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                showPhotoTab();
                FlurryAgent.logEvent("dmss:playback_PhotoTag");
            }
        }
    };

    private void showVideoTab() {
		manageButton.setVisibility(View.VISIBLE);
        videoTagButton.setSelected(true);
        photoTagButton.setSelected(false);

        // replace removes the previous child, so only one tab's fragment is attached at a time.
        currentFragment = new PlaybackFragment();
        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_content, currentFragment);
        ft.commit();
    }

    /**
     * Also hides the manage button, which showVideoTab shows again, so management is offered only
     * on the video tab.
     */
    private void showPhotoTab() {
		manageButton.setVisibility(View.GONE);
        videoTagButton.setSelected(false);
        photoTagButton.setSelected(true);

        currentFragment = new PlaybackPictureFragment();

        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_content, currentFragment);
        ft.commit();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same landscape/portrait rule as initViews whenever the orientation changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(showVideoOnResume) {
            showVideoTab();
            // Cleared so that returning from another activity does not reset the user to the video
            // tab.
            showVideoOnResume = false;
        }
    }
}
