/*
 * Client for a set of DDNS SOAP web services: it looks up devices by domain name or serial
 * sequence, lists an account's devices, and registers users or changes and recovers their
 * passwords. Each public call builds a SOAP 1.1 request in NAMESPACE, picks a host from the
 * integer device type via getDeviceURL or getUserURL, and makes one blocking HTTP call. Device
 * lookups return JSON text, which jsonToDDNSDevice maps and completes by restoring the domain
 * suffix stripped before the lookup. Failures are caught and become a null device or a return code
 * of -1, and the only object kept between calls is the lazily created instance.
 */
package com.mm.android.ddns;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * DDNS帮助类.</br> DDNS用户注册、登录、获取设备等操作.
 * 
 */
public class DDNSHelper {

	/**
	 * Region names handed out by getCountrys, in this order.
	 */
	private static final String[] COUNTRYS = { "China", "US", "Spain", "UK", "Russia", "Canada",
			"Afghanistan", "Bangladesh", "Bhutan", "Burma", "Cambodia", "India", "Indonesia",
			"Japan", "Laos", "Malaysia", "Maldives", "Mongolia", "Nepal", "NorthKorea", "Pakistan",
			"Philippines", "Singapore", "SouthKorea", "SriLanka", "Thailand", "Turkey", "Vietnam",
			"Brunei", "Palestine", "Sikkim", "Albania", "Austria", "Belgium", "Bulgaria",
			"Croatia", "Cyprus", "Denmark", "Finland", "France", "Germany", "Greece", "Hungary",
			"Iceland", "Ireland", "Italy", "Liechtenstein", "Luxembourg", "Macedonia", "Malta",
			"Monaco", "Netherlands", "Norway", "Poland", "Portugal", "Romania", "SanMarino",
			"Slovenia", "Sweden", "Switzerland", "Yugoslavia", "Australien", "Fidschi", "Kiribati",
			"Nauru", "Neuseeland", "PapuaNeuguinea", "Salomonen", "Tonga", "Vanuatu", "Westsamoa",
			"Anguilla", "Argentina", "TheBahamas", "Barbados", "Belize", "Bermuda", "Bolivia",
			"Brazil", "BritishVirginIslands", "Canada", "Chile", "Colombia", "CostaRica", "Cuba",
			"DominicanRepublic", "Ecuador", "ElSalvador", "GreenlandNuuk", "Grenada", "Guadeloupe",
			"Guatemala", "Guyana", "Haiti", "Honduras", "Jamaica", "Martinique", "Mexico",
			"Montserrat", "Nicaragua", "Panama", "Paraguay", "Peru", "PuertoRico", "StLucia",
			"StVincentandtheGrenadines", "Suriname", "TrinidadandTobago", "Uruguay", "Venezuela",
			"VirginIslands", "Algeria", "Angola", "Benin", "Botswana", "Burundi", "Cameroon",
			"CentralAfricanRepublic", "Chad", "CongoRep", "Djibouti", "Egypt",
			"EquatorialGuinea", "Eritrea", "Ethiopia", "Gabon", "TheGambia", "Ghana", "Guinea",
			"GuineaBissau", "Kenya", "Lesotho", "Liberia", "Libya", "Madagasca", "Malawi", "Mali",
			"Mauritius", "Mauritania", "Morocco", "Mozambique", "Namibia", "Niger", "Nigeria",
			"Reunion", "RepublicoftheCongo", "Rwanda", "SaoTomeandPrincipe", "Senegal",
			"Seychelles", "SierraLeone", "Somalia", "SouthAfrica", "Sudan", "Swaziland",
			"Tanzania", "Togo", "Tunisia", "Uganda", "WesternSahara", "Zambia", "Zimbabwe" };

	/**
	 * Suffix that marks a DEVICE_DAHUA domain: getDeviceByDomainName strips it before the lookup,
	 * and jsonToDDNSDevice and getDDNSDeviceList add it back when a returned domain lacks it.
	 */
	public static final String DAHUASTR = ".ddns-a.example";
	/**
	 * Default host for DEVICE_DAHUA requests; server() replaces it when the ddns.server property
	 * is set.
	 */
	private static final String DAHUAURL = "www.ddns-a.example";

	/**
	 * 设备类型-国内P2P.
	 */
	private static final int DEVICE_P2P_IP = 3;

	/**
	 * 设备类型-国外P2P.
	 */
	public static final int DEVICE_P2P_OVERSEAS = 0;

	/**
	 * 设备类型-国内P2P.
	 */
	public static final int DEVICE_P2P = 4;
	/**
	 * 代理服务器连接状态-失败/未知错误.
	 */
	public static final int DH_PROXYCLIENT_FAILED = 0;
	/**
	 * 代理服务器连接状态-操作失败.
	 */
	public static final int DH_PROXYCLIENT_OPERATEFAILED = 1;
	/**
	 * 代理服务器连接状态-设备离线.
	 */
	public static final int DH_PROXYCLIENT_OFFLINE = 2;
	/**
	 * 代理服务器连接状态-连接成功.
	 */
	public static final int DH_PROXYCLIENT_ONLINE = 3;

	/**
	 * 设备类型-快速P2P
	 */
	public static final int DEVICE_QUICK = 1;

	/**
	 * 设备类型-DDNS3.0
	 */
	public static final int DEVICE_DAHUA = 2;

	/**
	 * 连接过程-已创建连接
	 */
	public static final int DH_CONNECTSTATE_CREATE = 0;

	/**
	 * 连接过程-连接成功
	 */
	public static final int DH_CONNECTSTATE_SUCCESS = 1;

	/**
	 * 连接过程-连接失败/取消连接
	 */
	public static final int DH_CONNECTSTATE_FAILED = 2;

	/**
	 * P2P设备在线
	 */
	public static final int DH_DEVICEONLINE = 1;

	/**
	 * P2P设备离线
	 */
	public static final int DH_DEVICEOFFLINE = 0;

	/**
	 * 域名后缀
	 */
	public static final String QUICKSTR = ".ddns-b.example";

	private static final String QUICKURL = "www.ddns-b.example";

	/**
	 * Default hosts for the two P2P types; like the other hosts, each is passed through server(),
	 * so one ddns.server property redirects all of them at once.
	 */
	private static final String P2PURL_OVERSEAS = "www.p2p-overseas.example";

	private static final String P2PURL = "www.p2p-home.example";

	/**
	 * Sent as superName with every userRegister request.
	 */
	private static final String SUPERUSER = "admin@ddns-a.example";

	private static final String NAMESPACE = "http://webservice.ddns-a.example/";

	/**
	 * Per-request timeout in milliseconds, handed to each HttpTransportSE.
	 */
	private static final int TIME_OUT = 5000;

	private static DDNSHelper mInstance = null;

	/**
	 * Protected so that the instance normally comes from getInstance, while subclasses stay
	 * possible.
	 */
	protected DDNSHelper() {
	}

	/**
	 * 获取单例.
	 * 
	 * @return {@link DDNSHelper}
	 */
	public static DDNSHelper getInstance() {
		// Created on the first call; later calls return the same object.
		if (null == mInstance) {
			mInstance = new DDNSHelper();
		}
		return mInstance;
	}

	/**
	 * The DDNS host to call for a given server name: the system property "ddns.server" (host or
	 * host:port) replaces all of them when it is set.
	 */
	private static String server(String host) {
		return System.getProperty("ddns.server", host);
	}

	/**
	 * Maps a device type to the device-lookup service, filling the %s with the chosen host;
	 * example: DEVICE_P2P uses server(P2PURL).
	 */
	private String getDeviceURL(final int type) {
		String url = "http://%s/webservice/GetDeviceInterface?wsdl";
		switch (type) {
		case DEVICE_DAHUA:
			url = String.format(Locale.US, url, server(DAHUAURL));
			break;
		case DEVICE_QUICK:
			url = String.format(Locale.US, url, server(QUICKURL));
			break;
		case DEVICE_P2P_OVERSEAS:
			url = String.format(Locale.US, url, server(P2PURL_OVERSEAS));
			break;
		case DEVICE_P2P:
			url = String.format(Locale.US, url, server(P2PURL));
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * Same host choice as getDeviceURL, but for the RegisterInterface service used by
	 * userRegister, forgetPassword and updatePassword.
	 */
	private String getUserURL(int type) {
		String url = "http://%s/webservice/RegisterInterface?wsdl";
		switch (type) {
		case DEVICE_DAHUA:
			url = String.format(Locale.US, url, server(DAHUAURL));
			break;
		case DEVICE_QUICK:
			url = String.format(Locale.US, url, server(QUICKURL));
			break;
		case DEVICE_P2P_OVERSEAS:
			url = String.format(Locale.US, url, server(P2PURL_OVERSEAS));
			break;
		case DEVICE_P2P:
			url = String.format(Locale.US, url, server(P2PURL));
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * 根据域名获取设备信息.
	 * @param domainName 域名
	 * @return {@link DDNSDevice}
	 */
	public DDNSDevice getDeviceByDomainName(String domainName) {
		// Domains with neither known suffix are looked up as DEVICE_QUICK with the name unchanged.
		int type = DEVICE_QUICK;
		// Lower-casing first makes the suffix match ignore case; example: Cam1.DDNS-A.example
		// becomes cam1.ddns-a.example, matches DAHUASTR, and is sent as cam1 to the DEVICE_DAHUA
		// host. replace removes every occurrence of the suffix, not only a trailing one.
		domainName = domainName.toLowerCase(Locale.US);
		if (domainName.contains(DAHUASTR)) {
			type = DEVICE_DAHUA;
			domainName = domainName.replace(DAHUASTR, "");
		} else if (domainName.contains(QUICKSTR)) {
			type = DEVICE_QUICK;
			domainName = domainName.replace(QUICKSTR, "");
		}
		SoapObject soapObject = new SoapObject(NAMESPACE, "getDeviceByDomainName");
		soapObject.addProperty("domainName", domainName);
		// userName goes out as a null property; getDeviceBySequence does the same.
		soapObject.addProperty("userName", null);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		String url = getDeviceURL(type);
		DDNSDevice device = null;
		HttpTransportSE httpTransportSE = new HttpTransportSE(url, TIME_OUT);
		try {
			// Blocking call; afterwards the parsed reply is read from envelope.bodyIn.
			httpTransportSE.call(null, envelope);
			SoapObject o = (SoapObject) envelope.bodyIn;
			if (null != o) {
				String string = o.getPropertyAsString("return");
				// The empty reply anyType{} means no match and leaves device null; any other text
				// must be a JSON object, otherwise the parse throws and null is returned.
				if (!string.equals("anyType{}")) {
					JSONObject jsonObject = new JSONObject(string);
					device = jsonToDDNSDevice(jsonObject, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * Builds a DDNSDevice from one lookup reply. devname, ipAddress, domainName and validdays are
	 * required, so a missing one throws JSONException to the caller, while the ports default to 0
	 * and devSequence to an empty string through the opt getters.
	 */
	private DDNSDevice jsonToDDNSDevice(JSONObject object, int type)
			throws JSONException {
		DDNSDevice device = new DDNSDevice();
		device.devname = object.getString("devname");
		device.httpport = object.optInt("httpport");
		device.ip = object.getString("ipAddress");
		device.port = object.optInt("port");
		device.rtspport = object.optInt("rtspport");
		device.url = object.getString("domainName");
		device.validdays = object.getLong("validdays");
		device.devSequence = object.optString("devSequence");
		String p2pType = object.optString("p2ptype");

		// p2ptype is matched case-insensitively: VVP2P gives 0, and DHP2P gives 1 for
		// DEVICE_P2P_OVERSEAS or 2 for DEVICE_P2P; any other value, or DHP2P with another type,
		// leaves p2pType as DDNSDevice sets it.
		if ("VVP2P".compareToIgnoreCase(p2pType) == 0) {
			device.p2pType = 0;
		} else if ("DHP2P".compareToIgnoreCase(p2pType) == 0) {
			if (DEVICE_P2P_OVERSEAS == type) {
				device.p2pType = 1;
			} else if (DEVICE_P2P == type) {
				device.p2pType = 2;
			}
		}
		// Only the two domain-name types get their suffix restored, so a returned abc becomes
		// abc.ddns-b.example for DEVICE_QUICK; P2P domains are kept as returned.
		switch (type) {
		case DEVICE_DAHUA:
			if (!device.url.endsWith(DAHUASTR)) {
				device.url = device.url + DAHUASTR;
			}
			break;
		case DEVICE_QUICK:
			if (!device.url.endsWith(QUICKSTR)) {
				device.url = device.url + QUICKSTR;
			}
			break;
		default:
			break;
		}
		return device;
	}

	/**
	 * 根据序列号获取设备信息.
	 * @param type 设备类型
	 * @param sequence 序列号
	 * @return {@link DDNSDevice}
	 */
	public DDNSDevice getDeviceBySequence(int type, String sequence) {
		DDNSDevice device = null;
		SoapObject soapObject = new SoapObject(NAMESPACE, "getDeviceByDevSequence");
		soapObject.addProperty("devSequence", sequence);
		soapObject.addProperty("userName", null);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;

		// Holds the two hosts to try, the requested region first; example: DEVICE_P2P tries
		// P2PURL, then P2PURL_OVERSEAS, and each reply is mapped with the type of the host that
		// gave it, so a DHP2P device found on the second host gets p2pType 1.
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
		// Stops at the first host that returns a device; null from both means not found or failed.
		for (int i = 0; i < urls.length; i++) {
			// The same envelope is reused for both tries; each call replaces bodyIn with that
			// host's reply.
			device = getDeviceBySequence(types[i], envelope, urls[i]);
			if (null != device) {
				break;
			}
		}
		return device;
	}

	/**
	 * Sends an already built request to one host and maps the reply the same way
	 * getDeviceByDomainName does, returning null on an empty reply or on any exception.
	 */
	private DDNSDevice getDeviceBySequence(int type,
			SoapSerializationEnvelope envelope, String url) {
		DDNSDevice device = null;
		HttpTransportSE httpTransportSE = new HttpTransportSE(url, TIME_OUT);
		try {
			httpTransportSE.call(null, envelope);
			SoapObject o = (SoapObject) envelope.bodyIn;
			if (null != o) {
				String string = o.getPropertyAsString("return");
				if (!string.equals("anyType{}")) {
					JSONObject jsonObject = new JSONObject(string);
					device = jsonToDDNSDevice(jsonObject, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * 用户注册.
	 * @param user 注册的用户信息
	 * @param language 语言
	 * @param flag 注册标志
	 * @param type 设备类型
	 * @return 返回码
	 */
	public int userRegister(DDNSUser user, String language, int flag, int type) {
		SoapObject soapObject = new SoapObject(NAMESPACE, "userRegister");
		// The user's JSON text from DDNSUser.toString travels as a single gsonStr string.
		soapObject.addProperty("gsonStr", user.toString());
		soapObject.addProperty("superName", SUPERUSER);
		soapObject.addProperty("language", language);
		soapObject.addProperty("flag", flag);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		String url = getUserURL(type);
		// Holds the server's integer code; it stays 0 if no body came back, and becomes -1 on a
		// transport error or a non-numeric reply, since parseInt failures land in the same catch.
		int res = 0;
		HttpTransportSE httpTransportSE = new HttpTransportSE(url, TIME_OUT);
		try {
			httpTransportSE.call(null, envelope);
			SoapObject o = (SoapObject) envelope.bodyIn;
			if (null != o) {
				res = Integer.parseInt(o.getPropertyAsString("return"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
		return res;
	}

	/**
	 * 获取设备列表.
	 * 
	 * @param userName 用户名
	 * @param password 密码
	 * @param list 结果
	 * @param type 设备类型
	 * @return 返回码
	 */
	public int getDDNSDeviceList(String userName, String password,
			List<DDNSDevice> list, int type) {
		// Checked before any network traffic; a null list yields -1.
		if (null == list) {
			return -1;
		}
		SoapObject soapObject = new SoapObject(NAMESPACE, "getDeviceList");
		soapObject.addProperty("email", userName);
		soapObject.addProperty("password", password);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		String url = getDeviceURL(type);
		int res = 0;
		HttpTransportSE httpTransportSE = new HttpTransportSE(url, TIME_OUT);
		try {
			httpTransportSE.call(null, envelope);
			SoapObject o = (SoapObject) envelope.bodyIn;
			if (null != o) {
				// The first property of the reply wraps the result: an errorCode followed by one
				// child object per device.
				SoapObject o2 = (SoapObject) o.getProperty(0);
				if (null != o2) {
					res = Integer.parseInt(o2.getPropertyAsString("errorCode"));
					// Codes 1 and 2 pass through; any other code is reported as 0 with no devices
					// added.
					switch (res) {
					case 0:
						res = 0;
						int count = o2.getPropertyCount();
						// the first property holds the error code, devices follow
						for (int i = 1; i < count; i++) {
							SoapObject item = (SoapObject) o2.getProperty(i);
							String name = item.getPropertyAsString("devname");
							String url2 = item.getPropertyAsString("domainName");
							// A missing or non-numeric port throws, ending the call with -1;
							// devices added before that stay in the list, which is appended to and
							// never cleared.
							int port = Integer.parseInt(item.getPropertyAsString("port"));
							String devUser = "";
							String devPwd = "";
							// The safe getter does not fail when devSequence is absent.
							String sequence = item.getPropertySafelyAsString("devSequence");
							DDNSDevice device = new DDNSDevice();
							device.url = url2;
							// Domain-name types only get their suffix restored; the P2P types,
							// including DEVICE_P2P_IP, read the device login name and password
							// instead, which otherwise stay empty strings.
							switch (type) {
							case DEVICE_QUICK:
								if (!url2.endsWith(QUICKSTR)) {
									device.url = device.url + QUICKSTR;
								}
								break;
							case DEVICE_DAHUA:
								if (!url2.endsWith(DAHUASTR)) {
									device.url = device.url + DAHUASTR;
								}
								break;
							case DEVICE_P2P:
							case DEVICE_P2P_OVERSEAS:
							case DEVICE_P2P_IP:
								devUser = item.getPropertyAsString("loginUserName");
								devPwd = item.getPropertyAsString("loginUserPassword");
								break;
							default:
								break;
							}
							// An empty devname falls back to the device's domain, after any suffix
							// was added, as its display name.
							name = name.equals("anyType{}") ? device.url : name;
							device.devSequence = sequence;
							device.devname = name;
							device.port = port;
							device.loginUserName = devUser;
							device.loginUserPassword = devPwd;
							list.add(device);
						}
						break;
					case 1:
						res = 1;
						break;
					case 2:
						res = 2;
						break;
					default:
						res = 0;
						break;
					}
				}
			} else {
				// A missing body counts as failure here, while the other calls report 0 in that
				// case.
				res = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
		return res;
	}

	/**
	 * 忘记密码.
	 * @param userName 用户名
	 * @param language 语言
	 * @param type 设备类型
	 * @return 返回码
	 */
	public int forgetPassword(String userName, String language, int type) {
		SoapObject soapObject = new SoapObject(NAMESPACE, "forgetPassword");
		soapObject.addProperty("userName", userName);
		soapObject.addProperty("language", language);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		String url = getUserURL(type);
		// Same result rules as userRegister: 0 on an empty body, -1 on any exception or
		// non-numeric reply.
		int res = 0;
		HttpTransportSE httpTransportSE = new HttpTransportSE(url, TIME_OUT);
		try {
			httpTransportSE.call(null, envelope);
			SoapObject o = (SoapObject) envelope.bodyIn;
			if (null != o) {
				res = Integer.parseInt(o.getPropertyAsString("return"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
		return res;
	}

	/**
	 * 更新登录密码.
	 * @param oldPassword 旧密码
	 * @param userName 用户名
	 * @param newPassword 新密码
	 * @param type 设备类型
	 * @return 返回码
	 */
	public int updatePassword(String oldPassword, String userName,
			String newPassword, int type) {
		SoapObject soapObject = new SoapObject(NAMESPACE, "updatePassword");
		soapObject.addProperty("oldPassword", oldPassword);
		soapObject.addProperty("userName", userName);
		soapObject.addProperty("newPassword", newPassword);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		// Goes to the registration service host, like forgetPassword.
		String url = getUserURL(type);
		int res = 0;
		HttpTransportSE httpTransportSE = new HttpTransportSE(url, TIME_OUT);
		try {
			httpTransportSE.call(null, envelope);
			SoapObject o = (SoapObject) envelope.bodyIn;
			if (null != o) {
				res = Integer.parseInt(o.getPropertyAsString("return"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = -1;
		}
		return res;
	}

	/**
	 * 获取国家/地区列表.
	 * @return 国家/地区列表
	 */
	public String[] getCountrys() {
		// Returns the shared static array itself.
		return COUNTRYS;
	}

}
