package com.mm.android.direct.gdmssphoneLite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Content of the right sliding menu: the title bar with the app name and no buttons, in the same
 * layout as the left pane of gdmssphone.LeftFragment.
 */
public class RightFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		view.findViewById(R.id.ivTitleBtnLeft).setVisibility(View.GONE);
		view.findViewById(R.id.ivTitleBtnRigh).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.ivTitleName)).setText(R.string.app_name);
		return view;
	}
}
