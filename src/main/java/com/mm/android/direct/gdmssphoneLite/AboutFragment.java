/*
 * Fragment form of the About screen: it inflates the same about layout and fills in the same
 * version text. onCreate must run before onCreateView, because it stores the host activity in
 * mActivity and onCreateView uses that to reach the package manager. The left title image opens
 * the main side menu through UIUtility rather than closing the screen.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment
{
	private Activity mActivity;

	private void initTitle(View view)
	{
		view.findViewById(R.id.title_left_image).setVisibility(View.INVISIBLE);

		View findViewById = view.findViewById(R.id.title_left_image);
		findViewById.setVisibility(View.VISIBLE);
		findViewById.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UIUtility.showLeftMainMenu(AboutFragment.this);
			}
		});

		((TextView) view.findViewById(R.id.title_center)).setText(R.string.help_title_about);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The host activity is captured and passed to UIUtility.checkInit before super.onCreate
		// runs and before any view is built.
		mActivity = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.about, container, false);
		initTitle(rootView);

		TextView versionText = ((TextView) rootView.findViewById(R.id.version));
		PackageInfo packInfo;
		try
		{
			packInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionText.setText(getString(R.string.help_version_code) + packInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return rootView;
	}
}
