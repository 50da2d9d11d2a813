/*
 * Runs the web app from src/main/webapp in embedded Jetty at "/", on a free loopback port that all
 * instances share. The server starts once per JVM on first construction. Each instance is one
 * browser with its own cookies and extra headers. `get`, `post` and `postMultipart` build bodies
 * and decode UTF-8 replies through `send`. `send` records status and content type and follows 302
 * redirects itself.
 */
package com.bridelin.webui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

//
// WebuiTestServer - the web app in embedded Jetty on a free loopback port, and a browser-like
// client with a cookie jar for the tests
//
public class WebuiTestServer
{
	/**
	 * Static, so every client talks to the same server and port.
	 */
	private static Server m_server;
	private static int m_port;

	/**
	 * Synchronized with the null check, so concurrent constructors start only one server;
	 * `m_server` is set last, after a successful start.
	 */
	public static synchronized void start() throws Exception
	{
		if (m_server != null)
			return;
		Server l_server = new Server();
		ServerConnector l_connector = new ServerConnector(l_server);
		l_connector.setHost("127.0.0.1");
		// Port 0 asks for any free port; the real one is read back after `start()`.
		l_connector.setPort(0);
		l_server.addConnector(l_connector);
		WebAppContext l_webapp = new WebAppContext("src/main/webapp", "/");
		// The web app loads classes from the test classpath first; the instance manager and the
		// Jasper initializer let JSPs compile and run.
		l_webapp.setParentLoaderPriority(true);
		l_webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		// The pattern "^$" matches only an empty name, so no container jar is scanned.
		l_webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", "^$");
		l_webapp.addBean(new ServletContextHandler.Initializer(l_webapp, new JettyJasperInitializer()), true);
		l_server.setHandler(l_webapp);
		l_server.start();
		m_port = l_connector.getLocalPort();
		m_server = l_server;
	}

	/**
	 * Before `start()` has run, `m_port` is 0, so the URL is unusable.
	 */
	public static String url(String p_path)
	{
		return "http://127.0.0.1:" + m_port + p_path;
	}

	// One browser: its own cookies
	private final CookieManager m_cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/**
	 * Overwritten by every `send`, including a followed redirect, so it holds the last response's
	 * values.
	 */
	public int status;
	public String contentType;
	/** Request headers sent with every request */
	public final java.util.Map<String, String> headers = new java.util.HashMap<String, String>();

	public WebuiTestServer() throws Exception
	{
		start();
	}

	/** Logs in through the public navigation's form. */
	public WebuiTestServer login(String p_user, String p_password) throws Exception
	{
		// Posted to the public "/webui" path, and `this` is returned so the constructor and login
		// can be chained.
		post("/webui?action=login&subaction=login", "XY_username", p_user, "XY_password", p_password);
		return this;
	}

	public String get(String p_path) throws Exception
	{
		return new String(getBytes(p_path), StandardCharsets.UTF_8);
	}

	public byte[] getBytes(String p_path) throws Exception
	{
		return send("GET", p_path, null, null);
	}

	/** POSTs a form: name, value, name, value... */
	public String post(String p_path, String... p_fields) throws Exception
	{
		StringBuilder l_body = new StringBuilder();
		// Fields are name/value pairs, encoded with `URLEncoder`, so a space becomes "+"; an odd
		// count throws.
		for (int i = 0; i < p_fields.length; i += 2)
		{
			if (l_body.length() > 0)
				l_body.append('&');
			l_body.append(URLEncoder.encode(p_fields[i], "UTF-8")).append('=').append(URLEncoder.encode(p_fields[i+1], "UTF-8"));
		}
		return new String(send("POST", p_path, "application/x-www-form-urlencoded", l_body.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	/** POSTs multipart/form-data: name, value pairs; a name "file:<field>" takes value "<filename>:<content>". */
	public String postMultipart(String p_path, String... p_fields) throws Exception
	{
		// `nanoTime` makes a boundary that the field text is unlikely to contain.
		String l_boundary = "----webuitest" + System.nanoTime();
		StringBuilder l_body = new StringBuilder();
		for (int i = 0; i < p_fields.length; i += 2)
		{
			l_body.append("--").append(l_boundary).append("\r\n");
			if (p_fields[i].startsWith("file:"))
			{
				// "file:doc" with "a.txt:hi" gives field "doc", filename "a.txt" and content "hi";
				// splitting is at the first colon, so the filename cannot contain one.
				int l_colon = p_fields[i+1].indexOf(':');
				l_body.append("Content-Disposition: form-data; name=\"").append(p_fields[i].substring(5))
					.append("\"; filename=\"").append(p_fields[i+1].substring(0, l_colon)).append("\"\r\n")
					.append("Content-Type: text/plain\r\n\r\n").append(p_fields[i+1].substring(l_colon + 1)).append("\r\n");
			}
			else
				l_body.append("Content-Disposition: form-data; name=\"").append(p_fields[i]).append("\"\r\n\r\n").append(p_fields[i+1]).append("\r\n");
		}
		// The closing boundary ends with "--", which marks the body's end.
		l_body.append("--").append(l_boundary).append("--\r\n");
		return new String(send("POST", p_path, "multipart/form-data; boundary=" + l_boundary, l_body.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	public byte[] send(String p_method, String p_path, String p_contentType, byte[] p_body) throws Exception
	{
		URL l_url = new URL(url(p_path));
		HttpURLConnection l_con = (HttpURLConnection)l_url.openConnection();
		// Redirects are followed by hand, so cookies set on the 302 are stored before the next
		// request.
		l_con.setInstanceFollowRedirects(false);
		l_con.setRequestMethod(p_method);
		// `CookieManager` returns the matching cookies as a "Cookie" header map, added here.
		java.util.Map<String, java.util.List<String>> l_cookies = m_cookies.get(l_url.toURI(), new java.util.HashMap<String, java.util.List<String>>());
		for (String l_name : l_cookies.keySet())
			for (String l_value : l_cookies.get(l_name))
				l_con.addRequestProperty(l_name, l_value);
		for (String l_name : headers.keySet())
			l_con.setRequestProperty(l_name, headers.get(l_name));
		if (p_body != null)
		{
			l_con.setDoOutput(true);
			l_con.setRequestProperty("Content-Type", p_contentType);
			OutputStream l_out = l_con.getOutputStream();
			l_out.write(p_body);
			l_out.close();
		}
		status = l_con.getResponseCode();
		contentType = l_con.getContentType();
		// Stores any Set-Cookie headers for later requests to the same host.
		m_cookies.put(l_url.toURI(), l_con.getHeaderFields());
		// From 400 up, the body is in the error stream, which can be null, hence the check below.
		InputStream l_in = status >= 400 ? l_con.getErrorStream() : l_con.getInputStream();
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		if (l_in != null)
		{
			byte[] l_buffer = new byte[8192];
			// The loop stops at end of stream (-1).
			for (int l_read; (l_read = l_in.read(l_buffer)) > 0; )
				l_bytes.write(l_buffer, 0, l_read);
			l_in.close();
		}
		// Only 302 is followed, always as a GET without a body; an absolute Location is cut to
		// path and query, so it is replayed against the loopback server.
		if (status == 302 && l_con.getHeaderField("Location") != null)
		{
			String l_location = l_con.getHeaderField("Location");
			return send("GET", l_location.startsWith("http") ? new URL(l_location).getFile() : l_location, null, null);
		}
		return l_bytes.toByteArray();
	}
}
