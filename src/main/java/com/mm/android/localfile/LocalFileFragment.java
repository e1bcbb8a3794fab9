/*
 * Hosts a title bar with a back button and video and photo tabs, and swaps the matching grid
 * fragment into fragment_content as a child fragment. Each tab press replaces the child with a new
 * instance and resets the title bar's back button and manage icon, because the photo grid changes
 * both in edit mode. The video tab is shown whenever the view is created.
 */
package com.mm.android.localfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.UIUtility;

public class LocalFileFragment extends Fragment{
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private View rootView;
    /**
     * One listener serves the back button and both tabs, and tells them apart by view identity.
     * Back asks UIUtility to show the left main menu.
     */
    View.OnClickListener  onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(back == v){
				UIUtility.showLeftMainMenu(LocalFileFragment.this);
			}else if( videoTag == v ){
				showVideoFragment();				
			}else if( photoTag == v ){
				showPhotoFragment();
			}
		}
	};
	/**
	 * The child is created fresh, so any selection or edit mode from a previous photo grid is
	 * dropped.
	 */
	private void showPhotoFragment() {
		videoTag.setSelected( false );
		photoTag.setSelected( true );
		rootView.findViewById( R.id.title_back ).setVisibility( View.VISIBLE );
		rootView.findViewById( R.id.manage )
		.setBackgroundResource( R.drawable.localfile_manage_btn );
		GridPhotoFragment photoFragment = new GridPhotoFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace( R.id.fragment_content, photoFragment );
		fragmentTransaction.commit();
	}
	private void showVideoFragment() {
		videoTag.setSelected( true );
		photoTag.setSelected( false );
		rootView.findViewById( R.id.title_back ).setVisibility( View.VISIBLE );
		rootView.findViewById( R.id.manage )
		.setBackgroundResource( R.drawable.localfile_manage_btn );
		GridVideoFragment videoFragment = new GridVideoFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace( R.id.fragment_content, videoFragment );
		fragmentTransaction.commit();
	}
	/**
	 * Listeners are attached before showVideoFragment runs, and the title views must exist before
	 * it, because it reads them from rootView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate( R.layout.localfile_grid, container, false );
		back = ( Button ) rootView.findViewById( R.id.title_back );
		videoTag = ( Button ) rootView.findViewById( R.id.tag_video );
		photoTag = ( Button ) rootView.findViewById( R.id.tag_photo );
		back.setOnClickListener( onClickListener );
		videoTag.setOnClickListener( onClickListener );
		photoTag.setOnClickListener( onClickListener );
		showVideoFragment();
		return rootView;
	}
	
}
