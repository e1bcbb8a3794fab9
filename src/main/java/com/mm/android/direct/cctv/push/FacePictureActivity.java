/*
 * Shows a single picture file, given by the PicPath intent extra, in a gesture image view.
 * onCreate reads the path, wires the views and decodes the file. Decoding reads the size first,
 * halves large images, and retries at half size if memory runs out.
 */
package com.mm.android.direct.cctv.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.ui.widget.GestureImageView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class FacePictureActivity extends BaseActivity implements
		View.OnClickListener, GestureImageView.OnGestureClickListener {
	private LinearLayout gestureParent;
	private GestureImageView gestureImage;
	private Bitmap bitmap;
	private String picPath;

	private void readIntentExtras() {
		picPath = getIntent().getStringExtra("PicPath");
	}

	private void showPicture(String s) {
		bitmap = decodeBitmap(s);
		if (bitmap != null)
			gestureImage.setBitmap(bitmap);
	}

	/**
	 * Returns null for a null path, for a file whose size cannot be read, or after an exception.
	 */
	private Bitmap decodeBitmap(String s) {
		Bitmap result = null;
		if (s == null)
			return result;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(s, options);
			if (options.outWidth != -1 && options.outHeight != -1) {
				// downsample pictures larger than 10 megapixels
				if (options.outWidth * options.outHeight > 0xa00000)
					options.inSampleSize = 2;
				options.inJustDecodeBounds = false;
				result = BitmapFactory.decodeFile(s, options);
			}
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			result = BitmapFactory.decodeFile(s, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void initViews() {
		gestureParent = (LinearLayout) findViewById(R.id.gesture_parent);
		gestureParent.setOnClickListener(this);
		gestureImage = (GestureImageView) findViewById(R.id.gesture);
		gestureImage.setOnGestureClickListener(this);
	}

	/**
	 * Only a click on the view with id gesture closes the activity.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gesture:
			finish();
			break;
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.push_face_picture);
		readIntentExtras();
		initViews();
		showPicture(picPath);
	}
}
