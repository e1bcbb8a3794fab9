/*
 * Calls SOAP 1.1 web services through ksoap2 to register users, change or recover passwords, list
 * a user's devices, and look up one device by domain name or serial sequence. Each call builds a
 * SoapObject under NAMESPACE, wraps it in an envelope and posts it to a URL picked by the int
 * device type: getUserURL for account operations, getDeviceURL for device lookups. Account methods
 * return the integer "return" value, 0 for an empty reply body and -1 on any exception. Lookups
 * build DDNSDevice objects from SOAP fields or from a JSON string. A single shared instance is
 * handed out by getInstance.
 */
package com.mm.android.avnewnetsdk.ddns;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DDNSHelper { 

	/**
	 * Server types used as the type argument throughout; they select the host in getDeviceURL and
	 * getUserURL and decide how domain names and login fields are handled.
	 */
	public static final int DEVICE_P2P_OVERSEAS = 0;
	public static final int DEVICE_QUICK = 1;
	public static final int DEVICE_DAHUA = 2;
	/**
	 * Private, yet handled by getDDNSDeviceList's switch, where it alone requires login fields in
	 * each reply entry.
	 */
	private static final int DEVICE_P2P_IP = 3;
	public static final int DEVICE_P2P = 4;

	public static final int DH_CONNECTSTATE_CREATE = 0;
	public static final int DH_CONNECTSTATE_SUCCESS = 1;
	public static final int DH_CONNECTSTATE_FAILED = 2;

	public static final int DH_DEVICEOFFLINE = 0;
	public static final int DH_DEVICEONLINE = 1;
	public static final int DH_PROXYCLIENT_FAILED = 0;
	public static final int DH_PROXYCLIENT_OPERATEFAILED = 1;
	public static final int DH_PROXYCLIENT_OFFLINE = 2;
	public static final int DH_PROXYCLIENT_ONLINE = 3;

	private static final String NAMESPACE = "http://webservice.vendor.example/";
	/**
	 * Passed to every HttpTransportSE; ksoap2 reads it as milliseconds.
	 */
	private static final int TIME_OUT = 5000;

	/**
	 * Domain suffixes for the DAHUA and QUICK types: getDeviceByDomainName strips them before
	 * querying, and results get them appended back when missing.
	 */
	public static final String DAHUASTR = ".ddns-a.example";
	public static final String QUICKSTR = ".ddns-b.example";

	/**
	 * p2p公网(服务器)
	 */
	private static final String P2PURL = "www.relay-cn.example";

	private static final String QUICKURL = "www.ddns-b.example";
	/**
	 * 海外地区
	 */
	private static final String P2PURL_OVERSEAS = "www.relay-intl.example";

	private static final String DAHUAURL = "www.ddns-a.example";

	/**
	 * Sent as the superName parameter with every registration request.
	 */
	private static final String SUPERUSER = "admin@vendor.example";

	/**
	 * Created lazily by getInstance; the protected constructor leaves subclasses as the only other
	 * way to get an instance.
	 */
	private static DDNSHelper mInstance = null;

	/**
	 * Handed out as-is by getCountrys; the array itself is returned, so a caller writing into it
	 * changes it for every later caller.
	 */
	private static final String[] COUNTRYS = { "China", "US", "Spain", "UK",
			"Russia", "Canada", "Afghanistan", "Bangladesh", "Bhutan", "Burma",
			"Cambodia", "India", "Indonesia", "Japan", "Laos", "Malaysia",
			"Maldives", "Mongolia", "Nepal", "NorthKorea", "Pakistan",
			"Philippines", "Singapore", "SouthKorea", "SriLanka", "Thailand",
			"Turkey", "Vietnam", "Brunei", "Palestine", "Sikkim", "Albania",
			"Austria", "Belgium", "Bulgaria", "Croatia", "Cyprus", "Denmark",
			"Finland", "France", "Germany", "Greece", "Hungary", "Iceland",
			"Ireland", "Italy", "Liechtenstein", "Luxembourg", "Macedonia",
			"Malta", "Monaco", "Netherlands", "Norway", "Poland", "Portugal",
			"Romania", "SanMarino", "Slovenia", "Sweden", "Switzerland",
			"Yugoslavia", "Australien", "Fidschi", "Kiribati", "Nauru",
			"Neuseeland", "PapuaNeuguinea", "Salomonen", "Tonga", "Vanuatu",
			"Westsamoa", "Anguilla", "Argentina", "TheBahamas", "Barbados",
			"Belize", "Bermuda", "Bolivia", "Brazil", "BritishVirginIslands",
			"Canada", "Chile", "Colombia", "CostaRica", "Cuba",
			"DominicanRepublic", "Ecuador", "ElSalvador", "GreenlandNuuk",
			"Grenada", "Guadeloupe", "Guatemala", "Guyana", "Haiti",
			"Honduras", "Jamaica", "Martinique", "Mexico", "Montserrat",
			"Nicaragua", "Panama", "Paraguay", "Peru", "PuertoRico", "StLucia",
			"StVincentandtheGrenadines", "Suriname", "TrinidadandTobago",
			"Uruguay", "Venezuela", "VirginIslands", "Algeria", "Angola",
			"Benin", "Botswana", "Burundi", "Cameroon", "CentralAfricanRepublic",
			"Chad", "CongoRep", "Djibouti", "Egypt", "EquatorialGuinea",
			"Eritrea", "Ethiopia", "Gabon", "TheGambia", "Ghana", "Guinea",
			"GuineaBissau", "Kenya", "Lesotho", "Liberia", "Libya", "Madagasca",
			"Malawi", "Mali", "Mauritius", "Mauritania", "Morocco",
			"Mozambique", "Namibia", "Niger", "Nigeria", "Reunion",
			"RepublicoftheCongo", "Rwanda", "SaoTomeandPrincipe", "Senegal",
			"Seychelles", "SierraLeone", "Somalia", "SouthAfrica", "Sudan",
			"Swaziland", "Tanzania", "Togo", "Tunisia", "Uganda",
			"WesternSahara", "Zambia", "Zimbabwe" };

	public static DDNSHelper getInstance() {
		if (mInstance == null)
			mInstance = new DDNSHelper();
		return mInstance;
	}

	protected DDNSHelper() {

	}

	public String[] getCountrys() {
		return COUNTRYS;
	}

	/**
	 * 注册用户
	 */
	public int userRegister(DDNSUser ddnsUser, String language, int flag,
			int type) {
		int ret = 0;
		String methodName = "userRegister";
		String param1 = "gsonStr";
		String param2 = "superName";
		String param3 = "language";
		String param4 = "flag";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// The whole user is sent as one string, DDNSUser.toString(), under the gsonStr parameter.
		rpc.addProperty(param1, ddnsUser.toString());
		rpc.addProperty(param2, SUPERUSER);
		rpc.addProperty(param3, language);
		rpc.addProperty(param4, flag);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// type picks the account-service host; see getUserURL.
		String url = getUserURL(type);
		HttpTransportSE ht = new HttpTransportSE(url, TIME_OUT);
		try {
			// A null SOAP action is used; the method name travels in the body.
			ht.call(null, envelope);
			SoapObject outs = (SoapObject) envelope.bodyIn;
			// An empty reply body leaves ret at 0; a non-numeric "return" throws inside the try
			// and becomes -1, like network errors and timeouts.
			if (outs != null) {
				String returnValue = outs.getPropertyAsString("return");
				ret = Integer.parseInt(returnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * 修改密码
	 */
	public int updatePassword(String oldPassword, String name,
			String newPassword, int type) {
		int ret = 0;
		String methodName = "updatePassword";
		String param1 = "oldPassword";
		String param2 = "userName";
		String param3 = "newPassword";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		rpc.addProperty(param1, oldPassword);
		rpc.addProperty(param2, name);
		rpc.addProperty(param3, newPassword);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// Same request and reply handling as userRegister, with old password, user name and new
		// password as the only parameters.
		String url = getUserURL(type);
		HttpTransportSE ht = new HttpTransportSE(url, TIME_OUT);
		try {
			ht.call(null, envelope);
			SoapObject outs = (SoapObject) envelope.bodyIn;
			if (outs != null) {
				String returnValue = outs.getPropertyAsString("return");
				ret = Integer.parseInt(returnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * 忘记密码
	 * */
	public int forgetPassword(String name, String language, int type) {
		int ret = 0;
		String methodName = "forgetPassword";
		String param1 = "userName";
		String param2 = "language";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		rpc.addProperty(param1, name);
		rpc.addProperty(param2, language);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// Goes to the same account-service host as registration, and its result follows the same 0
		// / server code / -1 scheme.
		String url = getUserURL(type);
		HttpTransportSE ht = new HttpTransportSE(url, TIME_OUT);
		try {
			ht.call(null, envelope);
			SoapObject outs = (SoapObject) envelope.bodyIn;
			if (outs != null) {
				String returnValue = outs.getPropertyAsString("return");
				ret = Integer.parseInt(returnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * @param outDeviceList
	 *            返回参数
	 * @return -1 访问服务器异常 0 成功 1、2 服务器返回的错误码
	 */
	public int getDDNSDeviceList(String name, String password,
			List<DDNSDevice> outDeviceList, int type) {
		// A null output list is rejected with -1 before any network call; otherwise found devices
		// are appended to the list, not replacing what it holds.
		if (outDeviceList == null)
			return -1;
		int ret = 0;
		String methodName = "getDeviceList";
		String param1 = "email";
		String param2 = "password";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		rpc.addProperty(param1, name);
		rpc.addProperty(param2, password);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// Device listing goes to the device-service host, not the account one.
		String url = getDeviceURL(type);
		HttpTransportSE ht = new HttpTransportSE(url, TIME_OUT);
		try {
			ht.call(null, envelope);
			SoapObject obj = (SoapObject) envelope.bodyIn;
			if (obj != null) {
				// Property 0 of the body holds errorCode followed by one structure per device,
				// which the loop below reads.
				SoapObject replyState = (SoapObject) obj.getProperty(0);
				if (replyState != null) {
					// errorCode 1 and 2 are returned as they are; any other code leaves ret at 0
					// with nothing added, and a non-numeric code throws and yields -1.
					switch (Integer.parseInt(replyState
							.getPropertyAsString("errorCode"))) {

					case 0:
						ret = 0;

						int len = replyState.getPropertyCount();
						// 从1开始是因为getProperty(0)为errorCode
						for (int index = 1; index < len; index++) {
							SoapObject ddnsIems = (SoapObject) replyState
									.getProperty(index);
							String deviceName = ddnsIems
									.getPropertyAsString("devname");
							String domainName = ddnsIems
									.getPropertyAsString("domainName");
							// A non-numeric port in any entry throws, ending the call with -1
							// while devices already added stay in the list.
							int port = Integer.parseInt(ddnsIems
									.getPropertyAsString("port"));
							String loginUserName = ""; // 用户名
							String loginUserPassword = ""; // 密码

							// Read with the safe getter, so an entry without devSequence still
							// produces a device.
							String devSequence = ddnsIems
									.getPropertySafelyAsString("devSequence");

							DDNSDevice ddnsDevice = new DDNSDevice();
							ddnsDevice.url = domainName;
							// Example: type DEVICE_QUICK with domainName "cam1" gives url "cam1"
							// followed by QUICKSTR; a domainName already ending in QUICKSTR is
							// left as it is.
							switch (type) {
							case DEVICE_DAHUA:
								if (!(domainName.endsWith(DAHUASTR))) {
									ddnsDevice.url += DAHUASTR;
								}
								break;
							case DEVICE_QUICK:
								if (!(domainName.endsWith(QUICKSTR))) {
									ddnsDevice.url += QUICKSTR;
								}
								break;

							case DEVICE_P2P_IP:
								// For DEVICE_P2P_IP the login fields are read without the
								// hasProperty checks used by the P2P cases below, which fall back
								// to empty strings.
								loginUserName = ddnsIems
										.getPropertyAsString("loginUserName");
								loginUserPassword = ddnsIems
										.getPropertyAsString("loginUserPassword");
								break;

							case DEVICE_P2P_OVERSEAS:
							case DEVICE_P2P:
								if (ddnsIems.hasProperty("loginUserName"))
									loginUserName = ddnsIems
											.getPropertyAsString("loginUserName");
								if (ddnsIems.hasProperty("loginUserPassword"))
									loginUserPassword = ddnsIems
											.getPropertyAsString("loginUserPassword");
								break;

							default:
								break;
							}
							// "anyType{}" is how ksoap2 renders an empty element as text; an
							// unnamed device is then named after its url, suffix included.
							if (deviceName.equals("anyType{}"))
								deviceName = ddnsDevice.url;
							ddnsDevice.devSequence = devSequence;
							ddnsDevice.devname = deviceName;
							ddnsDevice.port = port;
							ddnsDevice.loginUserName = loginUserName;
							ddnsDevice.loginUserPassword = loginUserPassword;
							outDeviceList.add(ddnsDevice);
						}
						break;
					case 1:
						ret = 1;
						break;
					case 2:
						ret = 2;
						break;

					default:
						break;
					}
				}
			} else {
				// Only a missing reply body gives -1 here; a null first property leaves ret at 0
				// with no devices.
				ret = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * 通过域名获得设备
	 */
	public DDNSDevice getDeviceByDomainName(String domainName) {
		DDNSDevice ddnsDevice = null;
		String methodName = "getDeviceByDomainName";
		String param1 = "domainName"; // 设备所下域名
		String param2 = "userName"; // 用户名
		String url;
		int type = DEVICE_QUICK;
		// Lower-cased with Locale.US, so matching against the lower-case suffixes does not depend
		// on the device's locale.
		domainName = domainName.toLowerCase(Locale.US);

		// Example: "Cam1" followed by DAHUASTR in any letter case becomes "cam1" with type
		// DEVICE_DAHUA; a name with neither suffix is sent unchanged to the QUICK host.
		if (domainName.contains(DAHUASTR)) {
			domainName = domainName.replace(DAHUASTR, "");

			type = DEVICE_DAHUA;
		} else if (domainName.contains(QUICKSTR)) {
			domainName = domainName.replace(QUICKSTR, "");
			type = DEVICE_QUICK;
		}
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		rpc.addProperty(param1, domainName);
		// userName is sent as a null property.
		rpc.addProperty(param2, null);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		url = getDeviceURL(type);
		HttpTransportSE ht = new HttpTransportSE(url, TIME_OUT);
		try {
			ht.call(null, envelope);
			SoapObject obj = (SoapObject) envelope.bodyIn;
			if (obj != null) {
				String returnValue = obj.getPropertyAsString("return");
				// An empty "return" means no such device and gives null; a JSON error or network
				// failure also ends in null.
				if (returnValue.equals("anyType{}")) {
					ddnsDevice = null;
				} else {
					JSONObject jsonObj = new JSONObject(returnValue);
					// jsonToDDNSDevice appends the suffix stripped above, so the returned url is
					// the full domain name.
					ddnsDevice = jsonToDDNSDevice(jsonObj, type);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ddnsDevice;
	}

	/**
	 * 通过devSequence获得设备
	 */
	public DDNSDevice getDeviceBySequence(int type, String devSequence) {
		DDNSDevice ddnsDevice = null;
		String methodName = "getDeviceByDevSequence";
		String param1 = "devSequence";
		String param2 = "userName";
		// The envelope is built once and reused for each host tried below; each call replaces its
		// bodyIn.
		SoapObject rpc1 = new SoapObject(NAMESPACE, methodName);
		rpc1.addProperty(param1, devSequence);
		rpc1.addProperty(param2, null);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc1;

		// Both P2P hosts are tried, the one matching type first. Example: DEVICE_P2P queries the
		// P2P host, and only if that gives null, the overseas one.
		String[] urls = new String[2];
		int[] types = new int[2];
		switch (type) {
		case DEVICE_P2P_OVERSEAS:
			urls[0] = getDeviceURL(DEVICE_P2P_OVERSEAS);
			types[0] = DEVICE_P2P_OVERSEAS;

			urls[1] = getDeviceURL(DEVICE_P2P);
			types[1] = DEVICE_P2P;

			break;

		case DEVICE_P2P:
			urls[0] = getDeviceURL(DEVICE_P2P);
			types[0] = DEVICE_P2P;

			urls[1] = getDeviceURL(DEVICE_P2P_OVERSEAS);
			types[1] = DEVICE_P2P_OVERSEAS;

			break;

		default:
			break;
		}

		// Stops at the first non-null device; the type of the host that answered is passed on, so
		// jsonToDDNSDevice sets p2pType for that host.
		for (int i = 0; i < urls.length; i++) {
			ddnsDevice = getDeviceBySequence(types[i], envelope, urls[i]);
			if (ddnsDevice != null)
				break;
		}

		return ddnsDevice;
	}

	/**
	 * Sends the prepared envelope to one host and returns null for an empty reply, an "anyType{}"
	 * return, a JSON error or any exception.
	 */
	private DDNSDevice getDeviceBySequence(int type,
			SoapSerializationEnvelope envelope, String url) {
		DDNSDevice ddnsDevice = null;
		HttpTransportSE ht = new HttpTransportSE(url, TIME_OUT);
		try {
			ht.call(null, envelope);
			SoapObject obj = (SoapObject) envelope.bodyIn;
			if (obj != null) {
				String returnValue = obj.getPropertyAsString("return");
				if (returnValue.equals("anyType{}")) {
					ddnsDevice = null;
				} else {
					JSONObject jsonObj = new JSONObject(returnValue);
					ddnsDevice = jsonToDDNSDevice(jsonObj, type);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ddnsDevice;
	}

	/**
	 * devname, ipAddress, domainName and validdays are required and throw JSONException when
	 * missing; httpport, port and rtspport fall back to 0 and devSequence and p2ptype to "".
	 */
	private DDNSDevice jsonToDDNSDevice(JSONObject jsonObj, int type)
			throws JSONException {
		// 转化为DDNSDevice
		DDNSDevice ddnsDevice = new DDNSDevice();
		ddnsDevice.devname = jsonObj.getString("devname");
		ddnsDevice.httpport = jsonObj.optInt("httpport");
		ddnsDevice.ip = jsonObj.getString("ipAddress");
		ddnsDevice.port = jsonObj.optInt("port");
		ddnsDevice.rtspport = jsonObj.optInt("rtspport");
		ddnsDevice.url = jsonObj.getString("domainName");
		ddnsDevice.validdays = jsonObj.getLong("validdays");

		ddnsDevice.devSequence = jsonObj.optString("devSequence");

		String p2pTypeStr = jsonObj.optString("p2ptype");

		// VVP2P 为 0；DHP2P 按服务器类型区分：海外为 1，国内为 2
		if ("VVP2P".compareToIgnoreCase(p2pTypeStr) == 0) {
			ddnsDevice.p2pType = 0;
		} else if ("DHP2P".compareToIgnoreCase(p2pTypeStr) == 0) {
			if (type == DEVICE_P2P_OVERSEAS) {
				ddnsDevice.p2pType = 1;
			} else if (type == DEVICE_P2P) {
				ddnsDevice.p2pType = 2;
			}
		}

		// Only DAHUA and QUICK urls get a suffix; P2P domain names are kept as the server sent
		// them.
		switch (type) {
		case DEVICE_DAHUA:
			if (!(ddnsDevice.url.endsWith(DAHUASTR))) {
				ddnsDevice.url += DAHUASTR;
			}
			break;
		case DEVICE_QUICK:
			if (!(ddnsDevice.url.endsWith(QUICKSTR))) {
				ddnsDevice.url += QUICKSTR;
			}
			break;

		default:
			break;
		}
		return ddnsDevice;
	}

	/**
	 * 根据类型返回设备服务地址
	 */

	private String getDeviceURL(int type) {

		// The chosen host fills the %s of a fixed GetDeviceInterface path; for example
		// DEVICE_DAHUA puts DAHUAURL there.
		String realURL = "http://%s/webservice/GetDeviceInterface?wsdl";
		// 返回真实的DeviceURL
		switch (type) {
		case DEVICE_P2P_OVERSEAS:
			realURL = String.format(realURL, P2PURL_OVERSEAS);
			break;
		case DEVICE_QUICK:
			realURL = String.format(realURL, QUICKURL);
			break;
		case DEVICE_DAHUA:
			realURL = String.format(realURL, DAHUAURL);
			break;
		case DEVICE_P2P:
			realURL = String.format(realURL, P2PURL);
			break;
		default:
			break;
		}
		return realURL;
	}

	private String getUserURL(int type) {

		// Same host choice as getDeviceURL, but for the RegisterInterface service used by the
		// three account methods.
		String realURL = "http://%s/webservice/RegisterInterface?wsdl";
		// 返回真实的UserURL
		switch (type) {
		case DEVICE_P2P_OVERSEAS:
			realURL = String.format(realURL, P2PURL_OVERSEAS);
			break;
		case DEVICE_QUICK:
			realURL = String.format(realURL, QUICKURL);
			break;
		case DEVICE_DAHUA:
			realURL = String.format(realURL, DAHUAURL);
			break;
		case DEVICE_P2P:
			realURL = String.format(realURL, P2PURL);
			break;
		default:
			break;
		}
		return realURL;
	}
}
