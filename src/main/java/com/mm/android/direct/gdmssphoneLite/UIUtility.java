/*
 * Static helpers shared by the app's screens: SDK start-up from build configuration, device
 * filtering after login, storage checks, directory creation and deletion, file copying, time and
 * alarm-type conversion, and small UI pieces. checkInit is the start-up path. It creates the
 * snapshot folder and, only when AV_SDKInit reports false, runs parseConfigXml to fill the
 * OEMConfig singleton. It then copies that singleton's oem string and identifier settings into a
 * new LogicControler. getVersion and getFunctionItems cache what they parse in static fields, so a
 * later call skips parsing once a value has been found.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.LogicControler;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.direct.db.Group;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class UIUtility {
	public static int mId = -1;
	public static boolean mBEdit = false;
	public static String mName = null;
	public static String mDesc = null;
	public static String mPathName = null;
	public static boolean mIsChangeBg = false;

	/**
	 * Cache for getVersion; stays null until a <version> text has been parsed.
	 */
	private static String mVersion = null;
	/**
	 * Cache for getFunctionItems: the comma-split text of <items>.
	 */
	private static String[] mItems = null;
	/**
	 * Scratch state for parseConfigXml's SAX callbacks. demos is replaced at each <Demo> start,
	 * and demo holds the <Device> being filled until its end tag appends it.
	 */
	private static List<DemoDevice> demos = null;
	private static DemoDevice demo = null;
	/**
	 * Built between a <Group> start and end tag, then handed to OEMConfig.
	 */
	private static Group defaultGroup = null;
	/**
	 * The OEMConfig singleton that parseConfigXml writes every recognised config value into.
	 */
	private static OEMConfig oemConfig = null;

	/**
	 * Only 256 and above give true; 255, zero and negatives give false.
	 */
	public static boolean checkIndex(int index) {
		return index >= 256 ? true : false;
	}

	/**
	 * True when more than 30 MB are free on external storage.
	 */
	public static boolean checkSDCard() {
		StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// 31457280 is 30 × 1024 × 1024 bytes. Both factors are widened to long before multiplying,
		// because for example 10,000,000 blocks × 4096 bytes would overflow int.
		return ((long) stats.getAvailableBlocks()) * ((long) stats.getBlockSize()) > 31457280;
	}

	/**
	 * True when the logged-in device is one this build does not serve (the check the SDK makes at
	 * login): a DVR/NVR whose identifier (system info 8) does not carry the build's identifier.
	 * IPCs always pass.
	 */
	public static boolean filtrateDevice(AV_HANDLE handle) {
		String devType = ((CDevice) handle).getDevInfo().szDevType;
		// A type string containing neither DVR nor NVR returns false before any SDK query is made.
		if (!devType.contains("DVR") && !devType.contains("NVR")) {
			return false;
		}
		LogicControler lc = CManager.instance().getLogicControler();
		// A build whose own identifier is "KL" accepts every DVR/NVR without querying the device.
		if ("KL".equals(lc.identifier)) {
			return false;
		}
		AV_IN_SysInfo inSysInfo = new AV_IN_SysInfo();
		inSysInfo.nType = 8;
		AV_OUT_SysInfo outSysInfo = new AV_OUT_SysInfo();
		// If the system-info query fails, the device counts as accepted.
		if (!AVNetSDK.AV_QuerrySystemInfo(handle, inSysInfo, outSysInfo)) {
			return false;
		}
		String identifier = (String) outSysInfo.val;
		// Reached only when the build identifier is not "KL", so a device reporting "KL" is
		// rejected even when identifier restriction is off.
		if (identifier.contains("KL")) {
			return true;
		}
		// Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
		// the device is accepted unless restriction is explicitly on.
		if ("DH".equals(lc.identifier) || !Boolean.parseBoolean(lc.isIdentifier)) {
			return false;
		}
		// Example: build identifier "AB" with isIdentifier "true". A device reporting "XABY"
		// returns false (accepted); one reporting "XY" returns true (rejected).
		return !identifier.contains(lc.identifier);
	}

	/**
	 * Shows the sliding menu of the host MainActivity and refreshes it. Nothing happens when the
	 * host is another activity, or when there is none, since instanceof is false for null.
	 */
	public static void showLeftMainMenu(Fragment fragment) {
		FragmentActivity acv = fragment.getActivity();
		if (acv instanceof MainActivity) {
			((MainActivity) acv).getSlidingMenu().showMenu(true);
			((MainActivity) acv).refresh();
		}
	}
	
	public static void checkInit(Activity activity) {
		// The folder is created on every call, even when the SDK is already running.
		String dataPath = Environment.getExternalStorageDirectory().getPath()
				+ "/snapshot/video/";
		createFilePath(null, dataPath);
		// parseConfigXml must run before the OEMConfig getters below, because those values are
		// only filled by that parse.
		if (!AVNetSDK.AV_SDKInit()) {
			UIUtility.parseConfigXml(activity);
			AVNetSDK.AV_Startup(activity.getPackageName());
			AVPlaySDK.startup("libplay.so");
			OEMConfig oemConfig = OEMConfig.instance();
			// The same controller goes to both AVNetSDK and LoginManager, so both layers see one
			// set of oem and identifier values.
			LogicControler lc = new LogicControler();
			lc.oemString = oemConfig.getOemString();
			lc.identifier = oemConfig.getIdentifier();
			lc.isIdentifier = oemConfig.getIsIdentifier();
			AVNetSDK.AV_SetLogicControler(lc);
			com.mm.android.avnewnetsdk.LoginManager.instance().setLogicControler(lc);
			com.mm.android.avnewnetsdk.LoginManager.instance().startup();
		}
	}

	public static Animation changeAlpha() {

		// Fades from full to half opacity over 100 ms. With fill-after enabled, the view stays at
		// half opacity when the animation ends instead of snapping back.
		Animation animation = new AlphaAnimation(1.0f, 0.5f);
		animation.setDuration(100);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Writes bm as a JPEG at quality 100. Returns true only when compress succeeds. A null bitmap,
	 * a failed compress or any exception deletes the partly written file. When external storage is
	 * not mounted, it returns false without touching storage.
	 */
	public static boolean saveBitmapToSDCard(Bitmap bm, String filePath) {
		boolean bReturn = false;

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = null;
			FileOutputStream fileOutput = null;

			try {
				int index = filePath.lastIndexOf('/');
				// The directory part keeps its trailing slash so that createFilePath also creates
				// the last folder. For example, "/a/b/c.jpg" gives "/a/b/".
				String dirPath = filePath.substring(0, index + 1);
				createFilePath(null, dirPath);
				file = new File(filePath);
				fileOutput = new FileOutputStream(file);

				if (null != bm
						&& bm.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutput)) {
					bReturn = true;
				} else if (null != file) {
					file.delete();
				}

			} catch (FileNotFoundException e) {
				if (null != file) {
					file.delete();
				}
				e.printStackTrace();
			} catch (Exception e) {
				if (null != file) {
					file.delete();
				}
				e.printStackTrace();
			} finally {
				// The stream is closed on every path; a failure to close is only logged and does
				// not change the result.
				try {
					if (null != fileOutput) {
						fileOutput.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bReturn;
	}

	/**
	 * On the first call, reads the <config><version> text from R.raw.version_config. If the
	 * element is absent it returns null, and the next call parses again. Resource and parse errors
	 * are rethrown as RuntimeException.
	 */
	public static String getVersion(Context context) {
		if (null != mVersion) {
			return mVersion;
		}

		RootElement root = new RootElement("config");
		Element version = root.getChild("version");
		version.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				mVersion = body;
			}
		});
		try {
			Xml.parse(context.getResources().openRawResource(
					R.raw.version_config), Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mVersion;
	}

	/**
	 * Same parse-and-cache scheme as getVersion, for the <items> text. There is no trimming: "a,
	 * b" yields "a" and " b".
	 */
	public static String[] getFunctionItems(Context context) {
		if (null != mItems) {
			return mItems;
		}
		RootElement root = new RootElement("config");
		Element items = root.getChild("items");
		items.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (null != body) {
					mItems = body.split(",");
				}
			}
		});
		try {
			Xml.parse(context.getResources().openRawResource(
					R.raw.version_config), Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return mItems;
	}

	/**
	 * Removes either a single file or a whole directory tree, depending on what sPath names.
	 */
	public static boolean DeleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	// 删除文件夹
	// param sPath 文件夹完整绝对路径

	private static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Children are removed depth-first. The first child that fails stops the loop and returns
		// false, leaving the remaining children and this directory in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when sPath is an existing regular file and its delete succeeds; a directory gives
	 * false.
	 */
	private static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * Finishes the activity once every listed thread has ended. With threads pending, it shows a
	 * non-cancelable wait dialog. The joins run on a new background thread so the caller's thread
	 * is not blocked, and that thread then dismisses the dialog and finishes. An empty list
	 * finishes at once.
	 */
	public static void waitUpdateExit(final ArrayList<Thread> updateList,
			final Activity activity) {
		if (!updateList.isEmpty()) {
			final ProgressDialog progressDialog = ProgressDialog.show(activity,
					activity.getString(R.string.common_msg_wait),
					activity.getString(R.string.common_msg_wait));
			progressDialog.setCancelable(false);
			Thread waitUpdateExit = new Thread() {
				@Override
				public void run() {
					// The size is read once, so threads added to the list later are not joined.
					// Null entries are skipped, and an interrupted join is logged before moving to
					// the next thread.
					int nSize = updateList.size();
					Thread tempThread = null;
					for (int i = 0; i < nSize; i++) {
						tempThread = updateList.get(i);
						if (null != tempThread) {
							try {
								tempThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					progressDialog.dismiss();
					activity.finish();
				}
			};
			waitUpdateExit.start();
		} else {
			activity.finish();
		}
	}

	/**
	 * Interfaces and their addresses are scanned in enumeration order. The result is null when no
	 * non-loopback IPv4 address exists or when any exception is thrown while listing them.
	 */
	public static String getHostIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface
					.getNetworkInterfaces();
			InetAddress ia = null;
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					ia = ias.nextElement();
					// 返回第一个非回环的IPv4地址
					if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
						return ia.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Creates one directory per slash-separated segment, recursing into the remainder. Example:
	 * "/snapshot/video/" drops the leading slash, makes "/snapshot", then recurses with "video/". A
	 * final segment without a trailing slash is not created.
	 */
	public static boolean createFilePath(File rootPath, String dirPath) {
		int index = dirPath.indexOf("/");
		// A path with no slash at all creates nothing and returns false.
		if (index == -1) {
			return false;
		}
		if (0 == index) {
			dirPath = dirPath.substring(index + 1, dirPath.length());
			index = dirPath.indexOf("/");
			// an absolute path starts at the root, not at the working directory
			if (null == rootPath) {
				rootPath = new File("/");
			}
		}
		// dir is the segment up to the next slash. With a null rootPath and a relative path, it is
		// resolved against the working directory.
		String dir = dirPath.substring(0, index);
		File newDir = null;
		if (null == rootPath) {
			newDir = new File(dir);
		} else {
			newDir = new File(rootPath.getPath() + "/" + dir);
		}
		if (!newDir.exists()) {
			if (!newDir.mkdir()) {
				return false;
			}
		}
		// Recursion continues only while characters remain after this slash. Its result is
		// ignored, so true only means this level's folder exists.
		if (index < dirPath.length() - 1) {
			createFilePath(newDir, dirPath.substring(index + 1, dirPath.length()));
		}
		return true;
	}
	
	/**
	 * Registers SAX callbacks on the <config> tree of R.raw.config, then parses it once. Elements
	 * with no callback are ignored. Every value is stored in OEMConfig as raw text; for example,
	 * isIdentifier later reaches filtrateDevice through checkInit and is parsed as a boolean
	 * there. Resource and parse failures are rethrown as RuntimeException.
	 */
	public static void parseConfigXml(Context context) {
		oemConfig = OEMConfig.instance();
		RootElement base = new RootElement("config");
		android.sax.Element demoElm = base.getChild("Demo");
		final Element deviceElm = demoElm.getChild("Device");
		// Each <Demo> start replaces the list, so a second <Demo> block discards the devices
		// collected in the first.
		demoElm.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				demos = new ArrayList<DemoDevice>();
			}
		});
		demoElm.getChild("Device").setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				demo = new DemoDevice();
			}
		});
		// The field callbacks below write into demo, so they rely on the <Device> start callback
		// having created it.
		deviceElm.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.name = body;
			}
		});
		deviceElm.getChild("address").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.address = body;
			}
		});
		deviceElm.getChild("port").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.port = body;
			}
		});
		deviceElm.getChild("username").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.userName = body;
			}
		});
		deviceElm.getChild("password").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.passWord = body;
			}
		});
		deviceElm.getChild("channel").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.channel = body;
			}
		});
		deviceElm.getChild("devicetype").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				demo.deviceType = body;
			}
		});
		// Appends the finished device and clears demo ready for the next <Device>.
		deviceElm.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				demos.add(demo);
				demo = null;
			}
		});
		// The list reaches OEMConfig only when </Demo> closes; without a <Demo> element,
		// setDemoDevices is never called.
		demoElm.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				oemConfig.setDemoDevices(demos);
			}
		});
		
		android.sax.Element defaultElm = base.getChild("Group");
		defaultElm.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				defaultGroup = new Group();
			}
		});
		defaultElm.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				defaultGroup.setGroupName(body);
			}
		});
		// The group is stored only at </Group>, after its <name> text has been applied.
		defaultElm.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				oemConfig.setDefaultGroup(defaultGroup);
			}
		});
		base.getChild("oemString").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				oemConfig.setOemString(body);
			}
		});
		base.getChild("isSkipCheckPirate").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				oemConfig.setIsSkipCheckPirate(body);
			}
		});
		
		android.sax.Element oemElm = base.getChild("pushconfig");
		oemElm.getChild("sender_id").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				oemConfig.setSender_ID(body);
			}
		});
		
		oemElm.getChild("apikey").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				oemConfig.setApiKey(body);
			}
		});
		
		android.sax.Element oemElm2 = base.getChild("OEMRestrict");
		oemElm2.getChild("identifier").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIdentifier(body);
			}
		});
		oemElm2.getChild("isIdentifier").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				oemConfig.setIsIdentifier(body);
			}
		});
		
		base.getChild("EnableVTO").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				oemConfig.setEnableVTO(body);
			}
		});
		
		base.getChild("IsOverSeasVerison").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				oemConfig.setIsOSVersion(body);
			}
		});
		try {
			Xml.parse(context.getResources().openRawResource(R.raw.config), Xml.Encoding.UTF_8, base.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	  * @param: dateString 待解析的时间字符串
	  * @param: format SimpleDateFormat格式
	  * */
	public static AV_Time getTimeByString(String dateString, String format) {
		// Locale.US makes month and day names match English text whatever the device locale.
		// Fields are read in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based: a March value gives MONTH 2, which is stored as 3.
		int month = calendar.get(Calendar.MONTH) + 1; 
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    int minute = calendar.get(Calendar.MINUTE);
	    int second = calendar.get(Calendar.SECOND);
	    
	    AV_Time avTime = new AV_Time(year, month, day, hour, minute, second, 0);
		return avTime;
	}
	
	/**
	 * Returns false as soon as any character of the bracket class is found, and true otherwise; an
	 * empty string gives true.
	 */
	public static boolean stringFilter(String str) {
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~\ufffd\ufffd@#\ufffd\ufffd%\ufffd\ufffd\ufffd\ufffd&*\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd+|{}\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}
	
	/**
	 * type must not be null. Known type names map to fixed indices of R.array.push_type, so the
	 * array needs at least seven entries. Both call-no-answer names share index 3. Any other name
	 * gets the PIR alarm string.
	 */
	public static final String getAlarmStringByType(Context context, String type) {

		String[] alarmTitles = context.getResources().getStringArray(
				R.array.push_type);

		if (type.equals("AlarmLocal")) {
			return alarmTitles[2];
		} else if (type.equals("VideoMotion")) {
			return alarmTitles[0];
		} else if (type.equals("VideoBlind")) {
			return alarmTitles[1];
		} else if (type.equals("StorageNotExist")) {
			return alarmTitles[4];
		} else if (type.equals("StorageLowSpace")) {
			return alarmTitles[5];
		} else if (type.equals("StorageFailure")) {
			return alarmTitles[6];
		} else if (type.equals("NoAnswerCall")) {
			return alarmTitles[3];
		} else if (type.equals("CallNoAnswered")) {
			return alarmTitles[3];
		} else {
			return context.getString(R.string.remote_type_alarm_PIR);
		}
	}
	          
	          /**
	           * Copies sourceFile to targetFile with FileChannel.transferTo and returns the
	           * elapsed milliseconds. Exceptions propagate to the caller.
	           */
	          public static final long forTransfer(File sourceFile, File targetFile) throws Exception {
	                 long startTime = (new Date()).getTime();
	                 FileInputStream fi = new FileInputStream(sourceFile);
	                 FileOutputStream fo = null;
	                 try {
	                 fo = new FileOutputStream(targetFile);
	                 FileChannel in = fi.getChannel();// 得到对应的文件通道
	                 FileChannel out = fo.getChannel();// 得到对应的文件通道
	                 int onceTransSize = 20 * 1024 * 1024; // 20M
	                 while (in.position() != in.size()) {
	                         int size = 0;
	                         // Each pass is capped at 20 MB, which also keeps size within int. A
	                         // 50 MB file takes at least three passes: 20, 20 and 10.
	                         if ((in.size() - in.position()) < onceTransSize) {
	                                size = (int) (in.size() - in.position());
	                         } else {
	                                size = onceTransSize;
	                         }
	                         long transferred = in.transferTo(in.position(), size, out);
	                         // transferTo may move fewer bytes than requested, so the position
	                         // advances by the count actually moved, and the loop repeats until it
	                         // reaches the size.
	                         in.position(in.position() + transferred);
	                 }
	                 in.close();
	                 out.close();
	                 } finally {
	                         // The nested finally closes fo even when closing fi throws.
	                         try {
	                                fi.close();
	                         } finally {
	                                if (fo != null) {
	                                       fo.close();
	                                }
	                         }
	                 }
	                 return (new Date()).getTime()-startTime;
	          }
	          
	          /*****************************************************************************
      		 *获取url处资源的输入流
      		 ************************************************************************* */
      		public static InputStream getinputStream(String URL){
      	      	// Sends a POST with 5-second connect and read timeouts. The body stream is
      	      	// returned only for HTTP 200; any other status, a malformed URL or an I/O error
      	      	// gives null. The caller owns and must close the stream.
      	      	InputStream input = null;
      	        
      			try {
      				URL url = new URL(URL);
      				HttpURLConnection connect = (HttpURLConnection) url
      						.openConnection();
      				connect.setRequestMethod("POST");
      				connect.setReadTimeout(5 * 1000);
      				connect.setConnectTimeout(5 * 1000);
      				if(connect.getResponseCode()==200)
      				{
      					input = connect.getInputStream();	 
      				}
      			} catch (MalformedURLException e) {
      				e.printStackTrace();
      				input = null;
      			} catch (IOException e) {
      				e.printStackTrace();
      				input = null;
      			}
      			return input;
      		}

}
