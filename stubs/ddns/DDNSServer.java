/*
 * Stands in for the DDNS web service (SOAP 1.1 over HTTP, as DDNSHelper calls it through ksoap2):
 * /webservice/RegisterInterface (userRegister, forgetPassword, updatePassword) and
 * /webservice/GetDeviceInterface (getDeviceList, getDeviceByDomainName, getDeviceByDevSequence).
 * Accounts and devices are its own in-memory state. It listens on 127.0.0.1; point the app at it
 * with the system property ddns.server=127.0.0.1:<port>.
 */
package ddns;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class DDNSServer implements Runnable {

	/** A device as the service keeps it; domainName is without the service's suffix. */
	public static class Device {
		public String owner, devname, domainName, ipAddress, devSequence, loginUserName, loginUserPassword;
		public int port, httpport = 80, rtspport = 554;
		public long validdays = 365;
		public String p2ptype = "DHP2P";
	}

	private final ServerSocket socket;
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final List<Device> devices = new ArrayList<Device>();
	/** Every request body received, for inspection. */
	public final List<String> requests = new ArrayList<String>();

	public DDNSServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "ddns-server");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	public synchronized void addUser(String email, String password) {
		passwords.put(email, password);
	}

	public synchronized String getPassword(String email) {
		return passwords.get(email);
	}

	public synchronized void addDevice(Device device) {
		devices.add(device);
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				try {
					serve(client);
				} finally {
					client.close();
				}
			} catch (IOException e) {
				// closed, or one bad request
			}
		}
	}

	private void serve(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			head.write(c);
			byte[] h = head.toByteArray();
			int n = h.length;
			if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
				break;
			}
		}
		int length = 0;
		for (String line : head.toString("ISO-8859-1").split("\r\n")) {
			if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		int read = 0;
		while (read < length && (c = in.read(body, read, length - read)) > 0) {
			read += c;
		}
		String reply;
		int status = 200;
		try {
			reply = handle(body);
		} catch (Exception e) {
			status = 500;
			reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e + "</faultstring></soap:Fault>");
		}
		byte[] out = reply.getBytes("UTF-8");
		OutputStream os = client.getOutputStream();
		os.write(("HTTP/1.1 " + status + " OK\r\nContent-Type: text/xml;charset=utf-8\r\nContent-Length: " + out.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		os.write(out);
		os.flush();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	synchronized String handle(byte[] body) throws Exception {
		requests.add(new String(body, "UTF-8"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element op = null;
		for (Node n = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0)
				.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				op = (Element) n;
				break;
			}
		}
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) n;
				args.put(e.getLocalName(), "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent());
			}
		}
		String name = op.getLocalName();
		String result = call(name, args);
		return envelope("<ns2:" + name + "Response xmlns:ns2=\"" + op.getNamespaceURI() + "\">" + result + "</ns2:" + name + "Response>");
	}

	private String call(String name, Map<String, String> args) throws Exception {
		if (name.equals("userRegister")) {
			JSONObject user = new JSONObject(args.get("gsonStr"));
			String userName = user.optString("userName");
			String password = user.optString("password");
			int code = userName.length() == 0 ? 1 : passwords.containsKey(userName) ? 2 : password.length() == 0 ? 4 : 0;
			if (code == 0) {
				passwords.put(userName, password);
			}
			return "<return>" + code + "</return>";
		} else if (name.equals("forgetPassword")) {
			return "<return>" + (passwords.containsKey(args.get("userName")) ? 0 : 2) + "</return>";
		} else if (name.equals("updatePassword")) {
			String user = args.get("userName");
			String old = passwords.get(user);
			if (old == null || !old.equals(args.get("oldPassword"))) {
				return "<return>1</return>";
			}
			passwords.put(user, args.get("newPassword"));
			return "<return>0</return>";
		} else if (name.equals("getDeviceList")) {
			String email = args.get("email");
			String password = passwords.get(email);
			if (password == null || !password.equals(args.get("password"))) {
				return "<return><errorCode>2</errorCode></return>";
			}
			StringBuilder sb = new StringBuilder();
			for (Device d : devices) {
				if (email.equals(d.owner)) {
					sb.append("<item><devname>").append(text(d.devname)).append("</devname><domainName>").append(text(d.domainName))
							.append("</domainName><port>").append(d.port).append("</port>");
					if (d.devSequence != null) {
						sb.append("<devSequence>").append(text(d.devSequence)).append("</devSequence>");
					}
					sb.append("<loginUserName>").append(text(String.valueOf(d.loginUserName))).append("</loginUserName><loginUserPassword>")
							.append(text(String.valueOf(d.loginUserPassword))).append("</loginUserPassword></item>");
				}
			}
			return "<return><errorCode>" + (sb.length() == 0 ? 1 : 0) + "</errorCode>" + sb + "</return>";
		} else if (name.equals("getDeviceByDomainName") || name.equals("getDeviceByDevSequence")) {
			for (Device d : devices) {
				if (name.equals("getDeviceByDomainName") ? args.get("domainName").equalsIgnoreCase(d.domainName)
						: args.get("devSequence").equals(d.devSequence)) {
					JSONObject json = new JSONObject();
					json.put("devname", d.devname).put("ipAddress", d.ipAddress).put("domainName", d.domainName)
							.put("validdays", d.validdays).put("httpport", d.httpport).put("port", d.port)
							.put("rtspport", d.rtspport).put("p2ptype", d.p2ptype);
					if (d.devSequence != null) {
						json.put("devSequence", d.devSequence);
					}
					return "<return>" + text(json.toString()) + "</return>";
				}
			}
			return "<return/>";
		}
		throw new IllegalArgumentException("unknown operation " + name);
	}

	/** Runs the service on the given port (default 8081) until killed. */
	public static void main(String[] argv) throws Exception {
		DDNSServer server = new DDNSServer(argv.length > 0 ? Integer.parseInt(argv[0]) : 8081);
		System.out.println("DDNS stand-in on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
