/*
 * Shows the About screen: onCreate loads the about layout, sets up the title bar, and writes the
 * installed version name after a label into the version text view. The left title image becomes a
 * back button that finishes the activity.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity
{
    private void initTitle()
    {
        View findViewById = findViewById(R.id.title_left_image);
        ((ImageView) findViewById).setVisibility(View.INVISIBLE);

        findViewById = findViewById(R.id.title_left_image);
        ((ImageView) findViewById).setBackgroundResource(R.drawable.title_btn_back);        
        findViewById.setVisibility(View.VISIBLE);
        findViewById.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) 
        	{
        		AboutActivity.this.finish();
        	}
        });
        
        ((TextView) findViewById(R.id.title_center)).setText(R.string.help_title_about);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		
		initTitle();
		
		TextView versionText = ((TextView) findViewById(R.id.version));
		PackageInfo packInfo;
		try 
		{
			// Looks up this app's own package, so NameNotFoundException is not expected. If it is
			// thrown, the stack trace is printed and the version view keeps its layout text.
			packInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			versionText.setText(getString(R.string.help_version_code) + packInfo.versionName);
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

}
