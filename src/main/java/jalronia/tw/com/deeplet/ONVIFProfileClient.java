package jalronia.tw.com.deeplet;

import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an ONVIF camera's media profiles over SOAP (GetCapabilities for the media address,
 * GetProfiles, GetStreamUri per profile) with a WS-Security UsernameToken digest, and stores them
 * with ONVIFDeviceProfileList.saveProfileInfo. A refused login throws SecurityException.
 */
class ONVIFProfileClient {

	/** The stored profile URL nearest width x height, fetching the profiles first when none is stored. */
	static synchronized String getStreamUrl(DeviceData dev, String ip, int width, int height) throws Exception {
		String url = ONVIFDeviceProfileList.getProfileStreamInfo(dev.m_dev_name, width, height);
		if (url.isEmpty()) {
			fetchProfiles(dev, ip);
			url = ONVIFDeviceProfileList.getProfileStreamInfo(dev.m_dev_name, width, height);
		}
		return url;
	}

	private static void fetchProfiles(DeviceData dev, String ip) throws Exception {
		String host = "http://" + ip + ":" + (dev.m_onvif_port > 0 ? dev.m_onvif_port : 80);
		String media = host + "/onvif/device_service";
		try {
			Document caps = soap(media, dev, "<tds:GetCapabilities><tds:Category>Media</tds:Category></tds:GetCapabilities>");
			NodeList list = caps.getElementsByTagNameNS("*", "Media");
			String xaddr = list.getLength() > 0 ? text((Element) list.item(0), "XAddr") : null;
			if (xaddr != null) {
				// Only the path is taken: the record's address is the one that reaches the camera.
				media = host + new URL(xaddr).getFile();
			}
		} catch (IOException e) {
			// no GetCapabilities: many cameras answer the media calls at the device address
		}
		NodeList profiles = soap(media, dev, "<trt:GetProfiles/>").getElementsByTagNameNS("*", "Profiles");
		int count = profiles.getLength();
		int[] width = new int[count], height = new int[count];
		String[] urls = new String[count];
		for (int i = 0; i < count; i++) {
			Element profile = (Element) profiles.item(i);
			NodeList res = profile.getElementsByTagNameNS("*", "Resolution");
			if (res.getLength() > 0) {
				width[i] = Integer.parseInt(text((Element) res.item(0), "Width"));
				height[i] = Integer.parseInt(text((Element) res.item(0), "Height"));
			}
			Document uri = soap(media, dev, "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream>"
					+ "<tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport></trt:StreamSetup><trt:ProfileToken>"
					+ escape(profile.getAttribute("token")) + "</trt:ProfileToken></trt:GetStreamUri>");
			urls[i] = text(uri.getDocumentElement(), "Uri");
		}
		ONVIFDeviceProfileList.saveProfileInfo(dev.m_dev_name, width, height, count, urls);
	}

	private static Document soap(String url, DeviceData dev, String body) throws Exception {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String created = format.format(new Date());
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(nonce);
		sha.update(created.getBytes(StandardCharsets.UTF_8));
		sha.update(dev.m_password.getBytes(StandardCharsets.UTF_8));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
				+ " xmlns:tt=\"http://www.onvif.org/ver10/schema\"><s:Header>"
				+ "<wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\""
				+ " xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><wsse:UsernameToken>"
				+ "<wsse:Username>" + escape(dev.m_username) + "</wsse:Username>"
				+ "<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">"
				+ Base64.encodeToString(sha.digest(), Base64.NO_WRAP) + "</wsse:Password>"
				+ "<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
				+ Base64.encodeToString(nonce, Base64.NO_WRAP) + "</wsse:Nonce><wsu:Created>" + created + "</wsu:Created>"
				+ "</wsse:UsernameToken></wsse:Security></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		int code;
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			OutputStream out = conn.getOutputStream();
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.close();
			code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; ) {
				reply.write(buf, 0, n);
			}
		} finally {
			conn.disconnect();
		}
		String text = reply.toString("UTF-8");
		if (code == 401 || text.contains("NotAuthorized")) {
			throw new SecurityException("ONVIF login refused");
		}
		if (code != 200) {
			throw new IOException("ONVIF HTTP " + code);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// a parser without the feature reads no external entities anyway
		}
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply.toByteArray()));
	}

	private static String text(Element parent, String name) {
		NodeList list = parent.getElementsByTagNameNS("*", name);
		return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
