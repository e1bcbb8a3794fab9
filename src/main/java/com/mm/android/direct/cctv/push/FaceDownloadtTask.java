package com.mm.android.direct.cctv.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_DOWNLOAD_REMOTE_FILE;
import com.company.NetSDK.NET_OUT_DOWNLOAD_REMOTE_FILE;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.DeviceInfo;
import com.mm.logic.device.login.ConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fetches the face picture of a face alarm from the device: the device keeps it as
 * /face/<channel>/<yyyyMMddHHmmss>.jpg of the alarm time. The picture and a 64x64 thumbnail are
 * saved at the given paths, and the thumbnail is shown in the row's image view when the view still
 * carries the row's tag. The callback gets 0, -1 when the picture was there already, or the SDK
 * error.
 */
public class FaceDownloadtTask extends AsyncTask<Void, Void, Integer> {
	public interface FaceDownloadCallback {
		void logDownloadResult(int error, String alarmId, String faceImagePath);
	}

	private final int timeoutSeconds;
	private final ImageView imageView;
	private final DeviceInfo device;
	private final int channel;
	private final String tag;
	private final String dirPath;
	private final String imagePath;
	private final String thumbPath;
	private final String alarmTime;
	private final FaceDownloadCallback callback;
	private Bitmap thumbnail;

	public FaceDownloadtTask(int timeoutSeconds, ImageView imageView, DeviceInfo device, int channel, String tag,
			String dirPath, String imagePath, String thumbPath, String alarmTime, FaceDownloadCallback callback) {
		this.timeoutSeconds = timeoutSeconds;
		this.imageView = imageView;
		this.device = device;
		this.channel = channel;
		this.tag = tag;
		this.dirPath = dirPath;
		this.imagePath = imagePath;
		this.thumbPath = thumbPath;
		this.alarmTime = alarmTime;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (new File(imagePath).exists()) {
			return -1;
		}
		LoginHandle loginHandle = ConnectionManager.getInstance().login(device);
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		new File(dirPath).mkdirs();
		NET_IN_DOWNLOAD_REMOTE_FILE in = new NET_IN_DOWNLOAD_REMOTE_FILE();
		try {
			in.pszFileName = "/face/" + channel + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(alarmTime)) + ".jpg";
		} catch (ParseException e) {
			return -2;
		}
		in.pszFileDst = imagePath;
		if (!INetSDK.DownloadRemoteFile(loginHandle.handle, in, new NET_OUT_DOWNLOAD_REMOTE_FILE(), timeoutSeconds * 1000)) {
			return INetSDK.GetLastError();
		}
		Bitmap picture = BitmapFactory.decodeFile(imagePath);
		if (picture != null) {
			thumbnail = Bitmap.createScaledBitmap(picture, 64, 64, false);
			try {
				FileOutputStream out = new FileOutputStream(thumbPath);
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (error == 0 && thumbnail != null && tag.equals(imageView.getTag())) {
			imageView.setImageBitmap(thumbnail);
		}
		callback.logDownloadResult(error, new File(dirPath).getName(), imagePath);
	}
}
