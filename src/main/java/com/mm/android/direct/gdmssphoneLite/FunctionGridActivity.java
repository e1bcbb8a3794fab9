/*
 * Shows the app's home screen: a draggable grid of function tiles whose ids are kept as a
 * comma-separated list under "functions" in the dss_config preferences, with titles and icons
 * looked up from the listitems raw XML. onCreate and onNewIntent route the launching Intent to a
 * push-message handler, to plain live preview, or to live preview of one channel. When a password
 * is enabled and not yet entered, the user is first sent through DialogActivity. onActivityResult
 * finishes the password checks and applies the function picker's result, which rewrites the
 * preference and rebuilds the grid. Tapping a tile opens the screen for its id; deleting a tile,
 * leaving edit mode with Back, and exit() all save the current tile ids.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.direct.cctv.favorite.FavoriteListFragment;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.Configure;
import com.mm.android.ui.widget.DateAdapter;
import com.mm.android.ui.widget.DragGrid;
import com.mm.android.ui.widget.ViewSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FunctionGridActivity extends Activity {
	private DragGrid mGridView;
	private DateAdapter mGridAdapter;
	/**
	 * Tiles in display order. initDragDridData always appends the add tile with id "0" last, and
	 * the delete listener relies on that to refuse removing the final position.
	 */
	private List<ViewSource> mGridData = new ArrayList<ViewSource>();

	/**
	 * Static reference to the running grid screen, set in initData and reset to null in exit().
	 */
	public static FunctionGridActivity instance = null;
	/**
	 * Request codes for the function picker, the push-message password check and the
	 * channel-preview password check; onActivityResult branches on them. The other screens use
	 * codes 1 to 10, which mirror their tile ids and get no handling here.
	 */
	private static final int OPENFUNCTION = 111;
	private static final int CHECKPASSWORD = 112;
	private static final int CHECKVIP = 113;
	/**
	 * Pending push message in the form "message>type". onNewIntent splits it on ">", parses the
	 * part after it as the push type, handles it, then clears it; e.g. "abc>1" is handled as
	 * message "abc" with type 1.
	 */
	public static String mMsg = null;

	private DBHelper mDBHelper;
	private View mRootView;
	private Toast mToast;

	/**
	 * Posts to the UI thread, so it can be called from any thread; nothing is shown once the
	 * activity is finishing.
	 */
	private void showToast(final int resId) {
		if (!isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One Toast is kept and reused, so a new message replaces the text of the one
					// on screen instead of queuing another. It is created with LENGTH_LONG but
					// always shown with LENGTH_SHORT.
					if( mToast == null ){
						mToast = Toast.makeText(FunctionGridActivity.this,  resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}

	/**
	 * Builds the grid, then acts on the launch Intent. "type" true means a tapped push
	 * notification, "start" true opens plain live preview, and "VIP" true opens live preview for
	 * the channel given by the channelId, channelNum, deviceName and channelName extras. With none
	 * of these set, only the grid is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_function);
		mGridView = (DragGrid) findViewById(R.id.gridview);
		initData();
		initDragGrid();
		boolean bPush = getIntent().getBooleanExtra("type", false);
		if (bPush) {
			// Cancels the notification posted under the app_name id before its message is handled.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.app_name);
			String msg = getIntent().getStringExtra("msg");
			int type = getIntent().getIntExtra("pushType", 0);
			checkOrPlay(msg, type);
		}
		else {
			boolean start = getIntent().getBooleanExtra("start", false);
			// Removed right after reading, so later reads of this Intent no longer see it.
			getIntent().removeExtra("start");
			if(start)
			{
				this.openLivePreview();
			}
			else{
				boolean vip = getIntent().getBooleanExtra("VIP", false);
				if(vip)
				{
					// Database set-up runs only on the VIP path, with open and close around
					// initDataBase.
					mDBHelper  = new DBHelper();
					mDBHelper.open(this);
					mDBHelper.initDataBase(this);
					mDBHelper.close();
					
					SharedPreferences passwordSet = getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
					String password = passwordSet.getString("password", null);
					int isOpen = passwordSet.getInt("isOpen", 0);
					boolean isLogin = passwordSet.getBoolean("IsLogin", false);
					// The password lock is on (isOpen == 1) and has not been passed this session.
					// DialogActivity gets the stored password, and the CHECKVIP branch of
					// onActivityResult then either opens the preview or calls exit().
					if( (isOpen == 1) && !isLogin)
					{
						Intent i = new Intent();
						i.putExtra("type", 1);
						i.putExtra("password", password);
						i.setClass(getApplicationContext(), DialogActivity.class);
						startActivityForResult(i, CHECKVIP); 
					}
					else{
						int localChannelId = getIntent().getIntExtra("channelId", -1);
						int channelNum = getIntent().getIntExtra("channelNum", 0);
						// A missing deviceName or channelName becomes the text "null" in the
						// concatenation, e.g. "null - Cam1".
						String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
						this.openLivePreview(localChannelId, textName, channelNum);
					}
				}
			}
		}
		
		// Cleared so later reads of this Intent do not take the push branch again.
		getIntent().removeExtra("type");
	}

	/**
	 * setIntent makes getIntent() return the new Intent, which the VIP extras below and the
	 * CHECKVIP branch read. Unlike onCreate, the VIP path here skips the password check. A pending
	 * mMsg is handled afterwards, whether or not the VIP path ran.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		boolean vip = getIntent().getBooleanExtra("VIP", false);
		if(vip)
		{
			int localChannelId = getIntent().getIntExtra("channelId", -1);
			int channelNum = getIntent().getIntExtra("channelNum", 0);
			String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
			this.openLivePreview(localChannelId, textName, channelNum);
		}
		if(mMsg != null)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.app_name);
			String[] pushMsg = mMsg.split(">");
			// A message without ">" leaves pushMsg with one element, so index 1 throws; a
			// non-numeric type throws NumberFormatException.
			this.checkOrPlay(pushMsg[0], Integer.parseInt(pushMsg[1]));
			mMsg = null;
		}
	}
	
	/**
	 * Must run before initDragGrid, because it fills mGridData and sets mRootView, which
	 * openLivePreview measures.
	 */
	private void initData() {
		UIUtility.checkInit(this);
		mRootView = findViewById(R.id.drag_main);
		instance = this;
		Configure.init(this);

		initDragDridData();
	}

	private void initDragDridData() {

		mGridData.clear();
		SharedPreferences settings = getSharedPreferences("dss_config",
				MODE_PRIVATE);
		String strFun = settings.getString("functions", null);
		if (strFun == null) {
			// On first run, the default tiles 1,3,6,7,8 (live preview, device manager, local
			// files, local settings and help in the click switch) are written back at once.
			strFun = "1,3,6,7,8";
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("functions", strFun);
			editor.commit();
		}

		String[] funs = strFun.split(",");
		Map<String, Map<String, Object>> funcMap = this.parseDemosXml();
		// Ids that the XML does not define are skipped; e.g. "1,99,3" with no item 99 gives tiles
		// 1 and 3.
		for (int i = 0; i < funs.length; i++) {
			Map<String, Object> map = funcMap.get(funs[i]);
			if (map != null) {
				ViewSource source = new ViewSource();
				source.id = funs[i];
				source.name = (String) map.get("title");
				source.resId = (Integer) map.get("background");
				mGridData.add(source);
			}
		}
		// The add tile is appended on every rebuild. Its id "0" maps to the function picker in the
		// click listener.
		ViewSource source = new ViewSource();
		source.name = getString(R.string.common_title_add_formtted);
		source.resId = R.drawable.main_add;
		source.id = "0";
		source.bDefault = true;
		mGridData.add(source);
	}

	private void initDragGrid() {
		mGridAdapter = new DateAdapter(this, mGridData);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setDragGridListener(new DragGrid.DragGridListener() {

			// Ignores the last position, which holds the add tile. After a removal the new order
			// is saved at once, and when only the add tile remains, edit mode is switched off. The
			// count argument is not used.
			@Override
			public void onItemDelete(int positon, int count) {
				if (positon != mGridData.size() - 1) {
					mGridData.remove(positon);
					FunctionGridActivity.this.saveFunsItem();
					mGridAdapter.notifyDataSetChanged();
					if (mGridData.size() == 1) { // 如果无功能键，则刷新菜单编辑状态
						Configure.isEditMode = false;
						if (mGridAdapter != null) {
							mGridAdapter.notifyDataSetChanged();
							mGridAdapter.clearEditMode();
						}
					}
				}
			}

			@Override
			public void OnItemLongClick(View v, int point) {
			}

			@Override
			public void OnItemChannge(int from, int to, int recycle) {
			}

			@Override
			public void moveToPager(int pager) {
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tile ids are numeric strings. The id, not the position, decides which screen
				// opens, so the mapping still holds after tiles are removed.
				int index = Integer.parseInt(mGridData.get(position).id);

				// Taps do nothing while in edit mode.
				if (!Configure.isEditMode) {
					switch (index) {
					case 0:
						openFunctionList();
						break;
					case 1:
						openLivePreview();
						break;
					case 2:
						openPlayBack();
						break;
					case 3:
						openDeviceManager();
						break;
					case 4:
						openDevicePush();
						break;
					case 5:
						openFavorite();
						break;
					case 6:
						openLocalFile();
						break;
					case 7:
						openLocalSetting();
						break;
					case 8:
						openHelp();
						break;
					case 9:
						openEmap();
						break;
					case 10:
						openEventList();
						break;
					case 11:
						openChannelManager(); //通道管理
						break;
					case 12:
						openAlarmManager();
						break;
					case 13:
						openDiskManager();
						break;
					case 14:
						openPicturePlayBack();
						break;
					case 15:
						openTeleConfig();
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Joins the ids of all tiles, the trailing add tile "0" included, with commas; e.g. tiles 1, 6
	 * and add give "1,6,0". On reload, "0" becomes a regular tile only if the XML defines id 0,
	 * and the add tile is appended anyway. An empty grid writes nothing.
	 */
	private void saveFunsItem() {
		if (mGridData != null) {
			String strFun = "";
			for (int i = 0, len = mGridData.size(); i < len; i++) {
				strFun += mGridData.get(i).id;
				if (i != len-1) {
					strFun += ",";
				}
			}
			if (!strFun.equals("")) {
				SharedPreferences settings = getSharedPreferences(
						"dss_config", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("functions", strFun);
				editor.commit();
			}
		}
	}

	/**
	 * Parses R.raw.listitems with android.sax listeners into a map from item id to a map holding
	 * "title" (a resolved string) and "background" (a drawable resource id). Each child listener
	 * fills the shared currentItem when its element closes. The item end listener then stores a
	 * copy under the id, so later items do not overwrite stored entries.
	 */
	private Map<String, Map<String, Object>> parseDemosXml() {

		final Map<String, Map<String, Object>> items = new HashMap<String, Map<String, Object>>();
		final Map<String, Object> currentItem = new HashMap<String, Object>();

		RootElement root = new RootElement("items");

		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				items.put((String) currentItem.get("id"),
						new HashMap<String, Object>(currentItem));
			}
		});

		Element background = item.getChild("background");
		background.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// getIdentifier with a null type needs the body to include the type, as in
				// "drawable/main_add"; an unknown name yields 0.
				int resId = getResources().getIdentifier(body, null,
						getPackageName());
				currentItem.put("background", resId);
			}
		});

		Element name = item.getChild("title");
		name.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				int resId = getResources().getIdentifier(body, null,
						getPackageName());
				// A title that resolves to no resource makes getString throw. The catch below
				// rethrows it as a RuntimeException, which ends onCreate.
				String group = getString(resId);
				currentItem.put("title", group);
			}
		});

		Element id = item.getChild("id");
		// Set the listener which will record id to the currentItem map
		id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem.put("id", body);
			}
		});

		InputStream in = null;
		try {
			in = this.getResources().openRawResource(R.raw.listitems);
			Xml.parse(in,
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any parse or resource failure is rethrown unchecked rather than returning a partial
			// map.
			throw new RuntimeException(e);
		} finally {
			// Close failures are ignored because the map is already complete.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return items;
	}

	/**
	 * In edit mode, Back leaves edit mode, saves the tile order and consumes the key. Otherwise it
	 * opens live preview, unless a preview is already running, and the key still goes on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Configure.isEditMode) {
				Configure.isEditMode = false;
				if (mGridAdapter != null) {
					mGridAdapter.notifyDataSetChanged();
					mGridAdapter.clearEditMode();
				}
				saveFunsItem();
				return true;
			}
			openLivePreview();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses the same password gate as the VIP path in onCreate. Here the push message and type
	 * travel in the dialog Intent, so that after CHECKPASSWORD succeeds onActivityResult can read
	 * them back and pass them to openPush.
	 */
	private void checkOrPlay(String msg, int type)
	{
			SharedPreferences passwordSet = getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
			String password = passwordSet.getString("password", null);
			int isOpen = passwordSet.getInt("isOpen", 0);
			boolean isLogin = passwordSet.getBoolean("IsLogin", false);
			if( (isOpen == 1) && !isLogin)
			{
				Intent i = new Intent();
				i.putExtra("type", 1);
				i.putExtra("password", password);
				i.putExtra("pushMsg", msg);
				i.putExtra("pushType", type);
				i.setClass(getApplicationContext(), DialogActivity.class);
				startActivityForResult(i, CHECKPASSWORD); 
			}
			else{
				openPush(msg, type);
			}
	}
	/**
	 * Launches only when LivePreviewActivity.instance is null, so a second tap while a preview is
	 * open does nothing. bottom_height is the screen height minus the root view height minus the
	 * top of the visible frame; e.g. 1920 - 1800 - 60 = 60.
	 */
	private void openLivePreview() {
		if (LivePreviewActivity.instance == null) {
			Intent i = new Intent();
			Rect rect = new Rect();
			mRootView.getWindowVisibleDisplayFrame(rect);
			i.putExtra("bottom_height", Configure.screenHeight - mRootView.getHeight() - rect.top);
			i.setClass(this, LivePreviewActivity.class);
			startActivityForResult(i, 1); 
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}

	/**
	 * Same launch with the channel extras and the VIP flag added, so the preview opens on one
	 * channel.
	 */
	private void openLivePreview(int localChannelId, String textName, int channelNum ) {
		if (LivePreviewActivity.instance == null) {
			Intent i = new Intent();
			Rect rect = new Rect();
			mRootView.getWindowVisibleDisplayFrame(rect);
			i.putExtra("bottom_height", Configure.screenHeight - mRootView.getHeight() - rect.top);
			i.setClass(this, LivePreviewActivity.class);
			i.putExtra("channelId", localChannelId);
			i.putExtra("channelNum", channelNum);
			i.putExtra("textName", textName);
			i.putExtra("VIP", true);
			startActivityForResult(i, 1); 
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}

	private void openPlayBack() {
		// Needs mounted external storage first, then a passing UIUtility.checkSDCard(); each
		// failure shows its own toast.
		String temp = Environment.getExternalStorageState();
		if( temp.equals(Environment.MEDIA_MOUNTED) )
		{
			if( UIUtility.checkSDCard() )
			{
				Intent playBackIntent = new Intent();
				playBackIntent.setClass(FunctionGridActivity.this,
						PlayBackActivity.class);
				startActivityForResult(playBackIntent, 2);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			else{
				showToast(R.string.common_msg_sdcard_full);
			}
		}
		else{//SDCard is not exist;
			showToast(R.string.pb_sdcard_not_exist);
		}
	}

	/**
	 * Mode 0 opens the device tab screen. The channel, alarm and disk tiles send modes 1 to 3 to
	 * DeviceManagerActivity instead.
	 */
	private void openDeviceManager() { // 设备管理
		Intent deviceIntent = new Intent();
		deviceIntent.putExtra("mode", 0);
		deviceIntent.setClass(FunctionGridActivity.this,
				DeviceTabActivity.class);
		startActivityForResult(deviceIntent, 3);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openDevicePush() {
		Intent pushIntent = new Intent();
		pushIntent.setClass(FunctionGridActivity.this,
				DevicePushActivity.class);
		startActivityForResult(pushIntent, 4);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	private void openPush(String msg, int type)
	{
		try {
			SharedPreferences prefs = getSharedPreferences("pushMessage", MODE_PRIVATE);
			// The message is split on "::". Field 0 is used as the device name, field 1 as the
			// numeric device id, field 3 as the alarm type, and field 7 as the key under which the
			// message is stored in pushMessage.
			String [] pushMsg = msg.split("::");
			String strPushId = pushMsg[7];
			// Everything after the last "::" is replaced by "1" before storing; e.g. "...::x::0"
			// is stored as "...::x::1".
			String newMsg = msg.substring(0, msg.lastIndexOf("::")) + "::1";
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(strPushId, newMsg);
			editor.commit();
			String alarmType = pushMsg[3];
			// The three storage alarms open the device's message screen and return. Other alarm
			// types fall through to the type switch.
			if(alarmType.equals("StorageNotExist") || alarmType.equals("StorageLowSpace") || alarmType.equals("StorageFailure")){
				
				int deviceId = Integer.parseInt(pushMsg[1]);
				String deviceName = pushMsg[0];
				
				pushDisk(deviceId, deviceName);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Type 0 opens playback for the pushed message and type 1 opens the picture events screen;
		// any other type does nothing.
		switch (type) {
		case 0:
			pushPlayBack(msg);
			break;
		case 1:
			pushImage(msg);
			break;
		}
	}

	private void openFavorite() {// 收藏夹
		Intent favoriteIntent = new Intent();
		favoriteIntent.setClass(FunctionGridActivity.this,
				FavoriteListFragment.class);
		startActivityForResult(favoriteIntent, 5);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openFunctionList() {
		Intent i = new Intent();
		i.setClass(FunctionGridActivity.this, FunctionListActivity.class);
		startActivityForResult(i, OPENFUNCTION); 
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openLocalFile() {// 本地录像
		Intent localFileIntent = new Intent();
		localFileIntent.setClass(FunctionGridActivity.this,
				LocalFileTabActivity.class);
		startActivityForResult(localFileIntent, 6);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openLocalSetting() {// 本地设置
		Intent localSettingIntent = new Intent();
		localSettingIntent.setClass(FunctionGridActivity.this,
				LocalSettingActivity.class);
		startActivityForResult(localSettingIntent, 7);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openHelp() {// 帮助
		Intent helpIntent = new Intent();

		// Uses the Chinese help page when the default language is "zh" and the English page
		// otherwise.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			helpIntent.putExtra("URL", "file:///android_asset/htmls/help.html");
		} else {
			helpIntent.putExtra("URL",
					"file:///android_asset/htmls/help_en.html");
		}

		helpIntent.putExtra("title_center", R.string.fun_help);
		helpIntent.setClass(FunctionGridActivity.this, WebViewActivity.class);
		startActivityForResult(helpIntent, 8);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openEmap() { // 电子地图
		Intent emapIntent = new Intent();
		emapIntent.setClass(FunctionGridActivity.this,
				EMapGridtFragment.class);
		startActivityForResult(emapIntent, 9);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openEventList() {
		Intent eventIntent = new Intent();
		eventIntent.putExtra("full", true);
		eventIntent.setClass(FunctionGridActivity.this,
				PushMessageActivity.class);
		startActivityForResult(eventIntent, 10);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openChannelManager() {
		Intent i = new Intent();
		i.putExtra("mode", 1);
		i.setClass(FunctionGridActivity.this, DeviceManagerActivity.class);
		// Started without a result request, unlike the tiles that use codes 1 to 10.
		startActivity(i);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openAlarmManager() {
		Intent i = new Intent();
		i.putExtra("mode", 2);
		i.setClass(FunctionGridActivity.this, DeviceManagerActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void openDiskManager() {
		Intent i = new Intent();
		i.putExtra("mode", 3);
		i.setClass(FunctionGridActivity.this, DeviceManagerActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	private void openPicturePlayBack() {
		String temp = Environment.getExternalStorageState();
		if( temp.equals(Environment.MEDIA_MOUNTED) )
		{
			if( UIUtility.checkSDCard() )
			{
				Intent i = new Intent();
				i.setClass(FunctionGridActivity.this, PlaybackPicture.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			else{
				showToast(R.string.common_msg_sdcard_full);
			}
		}
		else{//SDCard is not exist;
			showToast(R.string.pb_sdcard_not_exist);
		}
	}
	private void openTeleConfig() {
		Intent intent = new Intent();
        intent.setClass(this, TeleConfigDeviceListTreeActivity.class);
        startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	private void pushPlayBack(String msg) {
		String temp = Environment.getExternalStorageState();
		if( temp.equals(Environment.MEDIA_MOUNTED) )
		{
			if( UIUtility.checkSDCard() )
			{
				// Reuses this activity's own Intent, so every extra it already carries goes to
				// PushPlayBackActivity along with "msg".
				Intent i = this.getIntent();
				i.putExtra("msg", msg);
				i.setClass(FunctionGridActivity.this, PushPlayBackActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
			else{
				showToast(R.string.common_msg_sdcard_full);
			}
		}
		else{//SDCard is not exist;
			showToast(R.string.pb_sdcard_not_exist);
		}
	}

	private void pushImage(String msg) {
		// Checks only that storage is mounted; there is no UIUtility.checkSDCard() test on this
		// path.
		String temp = Environment.getExternalStorageState();
		if( temp.equals(Environment.MEDIA_MOUNTED) )
		{
			Intent i = this.getIntent();
			i.putExtra("msg", msg);
			i.putExtra("pushType", 1);
			i.setClass(FunctionGridActivity.this, PushEventsTabActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		else{//SDCard is not exist;
			showToast(R.string.pb_sdcard_not_exist);
		}
	}
	
	private void pushDisk(int deviceId, String name)
	{
		// Opens PushMessageActivity for one device, identified by id and name. The event-list tile
		// sets "full" instead.
		Intent DiskIntent = new Intent();
		DiskIntent.putExtra("id", deviceId);
		DiskIntent.putExtra("name", name);
		DiskIntent.setClass(FunctionGridActivity.this, PushMessageActivity.class);
		startActivity(DiskIntent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		if(requestCode == CHECKPASSWORD)
		{
			if (resultCode == RESULT_OK) 
			{
				SharedPreferences settings = getSharedPreferences("dss_password",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Marks the session as unlocked, so later checkOrPlay calls and the VIP path in
				// onCreate skip the dialog until exit() clears the flag.
				editor.putBoolean("IsLogin", true);
				editor.commit();
				String msg = data.getStringExtra("pushMsg");
				int type = data.getIntExtra("pushType", 0);
				openPush(msg, type);
			}
			else
			{
				// Cancelling the password dialog ends the app.
				exit();
			}
		}
		else
		{
			if(requestCode == OPENFUNCTION)
			{
				if( resultCode == RESULT_OK )
				{
					if(data != null){
						
						// The picker returns the chosen ids as strings; e.g. ["1","5"] is saved as
						// "1,5". An empty list leaves the stored value unchanged, but the grid is
						// still rebuilt from it.
						ArrayList<String> funcList = data.getStringArrayListExtra("funclist");					
						if (funcList != null) {
							String strFun = "";
							for (int i = 0, len = funcList.size(); i < len; i++) {
								strFun += funcList.get(i);
								if (i != len-1) {
									strFun += ",";
								}
							}
							if (!strFun.equals("")) {
								SharedPreferences settings = getSharedPreferences(
										"dss_config", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("functions", strFun);
								editor.commit();
							}
							// The rebuild clears and refills the same list object the adapter
							// holds, so notifyDataSetChanged is enough to refresh it.
							this.initDragDridData();
							mGridAdapter.notifyDataSetChanged();
							
						}
					}
				}
			}
			else if(requestCode == CHECKVIP)
			{
				if (resultCode == RESULT_OK) 
				{
					// The channel extras come from the Intent that started or last renewed this
					// activity, not from the result data.
					int localChannelId = getIntent().getIntExtra("channelId", -1);
					int channelNum = getIntent().getIntExtra("channelNum", 0);
					String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
					this.openLivePreview(localChannelId, textName, channelNum);
				}
				else
				{
					exit();
				}
			}
		}
    	super.onActivityResult(requestCode, resultCode, data);
    	// A garbage collection is requested after every result; onResume and onPause request one
    	// as well.
    	System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	/**
	 * Cleans up AVNetSDK and resets IsLogin so the next start asks for the password again. It then
	 * saves the tile order, clears instance, finishes the activity and ends the process with
	 * System.exit(0), so nothing after this call runs.
	 */
	public void exit()
	{
		AVNetSDK.AV_Cleanup();
		SharedPreferences settings = getSharedPreferences("dss_password",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("IsLogin", false);
		editor.commit();
		saveFunsItem();
		instance = null;
		FunctionGridActivity.this.finish();
		System.exit(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
