// Stand-in: the app's back-end (/scserver/). A small working replacement for runs and tests, on the
// JDK's com.sun.net.httpserver: HTTP :80 and HTTPS :8443 under /scserver/ (API calls "*.scdo", other
// GETs serve files from target/scserver-files), and the presence status on :9090
// (/plugins/presence/status, answered from prosody's webpresence). Everything it answers is computed
// from the in-memory Store, seeded from stubs/scserver/seed*.txt.
// Start: SCServer.start() from a test (idempotent, also across class loaders: system property
// "scserver.started"), or `java -cp target/classes:target/test-classes:<deps> scserver.SCServer`
// from the project root (root needed for port 80). Host: system property dy.server.host (default
// 127.0.0.1). HTTPS keystore target/scserver.jks (password "scserver"), made with keytool if missing.
// XMPP: start() also starts prosody from stubs/xmpp/prosody.cfg.lua (see there; needs Debian's prosody
// and prosody-modules) and registers the users' accounts.
package scserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SCServer
{
	public interface Handler
	{
		// 返回回复正文；null 则回 404
		String handle(Req req) throws Exception;
	}

	public static final String PREFIX = "/scserver/";
	public static final String KEYSTORE_PSW = "scserver";

	// "METHOD path" -> handler，path 为去掉 .scdo 的路由前缀，如 "GET user/login"
	private static final Map<String, Handler> m_mapRoutes = new HashMap<String, Handler>();
	private static final List<HttpServer> m_listServers = new ArrayList<HttpServer>();
	private static ExecutorService m_executor;

	public static void main(String[] args)
	{
		System.setProperty("scserver.verbose", System.getProperty("scserver.verbose", "1"));
		start();
	}

	public static String host()
	{
		return System.getProperty("dy.server.host", "127.0.0.1");
	}

	// 注册路由：SCServer.route("GET", "user/login", ApiUser::login)；路径段之后的部分作为参数
	public static void route(String strMethod, String strPath, Handler handler)
	{
		synchronized (m_mapRoutes)
		{
			if (m_mapRoutes.put(strMethod + " " + strPath, handler) != null)
				System.err.println("scserver: route registered twice, the later wins: " + strMethod + " " + strPath);
		}
	}

	public static synchronized void start()
	{
		if (System.getProperty("scserver.started") != null)
			return;
		System.setProperty("scserver.started", "1");
		try
		{
			Store.load();
			ApiUser.register();
			ApiCommu.register();
			ApiProperty.register();
			ApiForumReply.register();
			ApiNeighbour.register();
			ApiShop.register();
			ApiWallet.register();

			m_executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "scserver");
				t.setDaemon(true);
				return t;
			});
			String strHost = host();
			HttpServer http = HttpServer.create(new InetSocketAddress(strHost, 80), 50);
			http.createContext(PREFIX, SCServer::serve);
			startServer(http);

			File fKeyStore = new File(Store.buildDir(), "scserver.jks");
			if (!fKeyStore.exists())
				makeKeyStore(fKeyStore, strHost);
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream is = new FileInputStream(fKeyStore))
			{
				ks.load(is, KEYSTORE_PSW.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PSW.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(strHost, 8443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			https.createContext(PREFIX, SCServer::serve);
			startServer(https);

			HttpServer presence = HttpServer.create(new InetSocketAddress(strHost, 9090), 50);
			presence.createContext("/plugins/presence/status", SCServer::presence);
			startServer(presence);

			try
			{
				startXmpp();
			}
			catch (Exception e)
			{
				System.err.println("scserver: XMPP server not started (is prosody installed?): " + e);
			}
		}
		catch (Exception e)
		{
			stop();
			throw new RuntimeException("scserver: start failed: " + e, e);
		}
	}

	// 停止本类加载器中启动的服务
	public static synchronized void stop()
	{
		for (HttpServer s : m_listServers)
			s.stop(0);
		m_listServers.clear();
		if (m_executor != null)
			m_executor.shutdownNow();
		System.clearProperty("scserver.started");
	}

	private static void startServer(HttpServer s)
	{
		s.setExecutor(m_executor);
		s.start();
		m_listServers.add(s);
	}

	private static void makeKeyStore(File f, String strHost) throws Exception
	{
		f.getParentFile().mkdirs();
		String strSan = "ip:127.0.0.1" + (strHost.matches("[0-9.]+") && !strHost.equals("127.0.0.1") ? ",ip:" + strHost : "");
		File fTool = new File(System.getProperty("java.home"), "bin/keytool");
		Process p = new ProcessBuilder(fTool.exists() ? fTool.getPath() : "keytool", "-genkeypair", "-alias", "scserver",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + strHost,
				"-ext", "SAN=" + strSan, "-keystore", f.getPath(), "-storetype", "JKS",
				"-storepass", KEYSTORE_PSW, "-keypass", KEYSTORE_PSW).inheritIO().start();
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			throw new IllegalStateException("keytool failed");
	}

	private static void serve(HttpExchange ex)
	{
		try
		{
			String strRaw = ex.getRequestURI().getRawPath();
			String strRel = strRaw.substring(PREFIX.length());
			String strMethod = ex.getRequestMethod();
			boolean bApi = strRel.endsWith(".scdo");
			if (bApi)
				strRel = strRel.substring(0, strRel.length() - 5);
			String[] arrSegs = strRel.split("/");

			Handler handler = null;
			int nPrefix;
			for (nPrefix = arrSegs.length; nPrefix > 0 && handler == null; nPrefix--)
			{
				String strKey = String.join("/", java.util.Arrays.copyOfRange(arrSegs, 0, nPrefix));
				synchronized (m_mapRoutes)
				{
					handler = m_mapRoutes.get(strMethod + " " + strKey);
				}
				if (handler != null)
					break;
			}
			if (handler == null)
			{
				if (!bApi && strMethod.equals("GET"))
					sendFile(ex, strRel);
				else
				{
					System.err.println("scserver: no route for " + strMethod + " " + strRaw);
					send(ex, 404, "{\"retcode\":-1}".getBytes(StandardCharsets.UTF_8), "text/plain");
				}
				return;
			}

			Req req = new Req();
			req.m_headers = ex.getRequestHeaders();
			for (int i = nPrefix; i < arrSegs.length; i++)
				req.m_listArgs.add(Req.decode(arrSegs[i]));
			req.parseQuery(ex.getRequestURI().getRawQuery());
			req.parseBody(req.m_headers.getFirst("Content-Type"), ex.getRequestBody());

			String strReply;
			try
			{
				synchronized (Store.class)
				{
					strReply = handler.handle(req);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				strReply = Wire.code(-1);
			}
			if (System.getProperty("scserver.verbose") != null)
				System.out.println("scserver: " + strMethod + " " + strRaw + " " + req.m_mapForm.keySet() + " -> " + strReply);
			if (strReply == null)
				send(ex, 404, new byte[0], "text/plain");
			else
				send(ex, 200, strReply.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			try
			{
				send(ex, 500, new byte[0], "text/plain");
			}
			catch (Exception e1)
			{
			}
		}
	}

	private static void sendFile(HttpExchange ex, String strRel) throws Exception
	{
		String strPath = Req.decode(strRel);
		File f = new File(Store.filesDir(), strPath);
		if (strPath.contains("..") || !f.isFile())
		{
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()), strPath.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
	}

	private static void send(HttpExchange ex, int nStatus, byte[] data, String strType) throws Exception
	{
		ex.getResponseHeaders().set("Content-Type", strType);
		ex.sendResponseHeaders(nStatus, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(data);
		}
		ex.close();
	}

	// :9090/plugins/presence/status?jid=<id>@<host>&type=xml -> 在线时 <presence id=.. from=jid/res>，否则 type="unavailable"
	private static void presence(HttpExchange ex)
	{
		try
		{
			Req req = new Req();
			req.parseQuery(ex.getRequestURI().getRawQuery());
			String strJid = req.str("jid") == null ? "" : req.str("jid");
			String strShow = "offline";
			try
			{
				HttpURLConnection conn = (HttpURLConnection)new URL("http://127.0.0.1:5280/status/"
						+ java.net.URLEncoder.encode(strJid, "UTF-8").replace("%40", "@") + "/xml").openConnection();
				conn.setConnectTimeout(2000);
				conn.setReadTimeout(3000);
				if (conn.getResponseCode() == 200)
				{
					String strXml = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("<show>([^<]*)</show>").matcher(strXml);
					if (m.find())
						strShow = m.group(1).trim();
				}
				conn.disconnect();
			}
			catch (Exception e)
			{
				// prosody 不应答：离线
			}
			String strEsc = strJid.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
			String strXml = strShow.equals("offline") || strShow.isEmpty()
					? "<presence type=\"unavailable\" from=\"" + strEsc + "\"/>"
					: "<presence id=\"" + Long.toHexString(System.nanoTime()) + "\" from=\"" + strEsc + "/dayuan\"><show>"
						+ strShow + "</show><status>" + strShow + "</status></presence>";
			send(ex, 200, strXml.getBytes(StandardCharsets.UTF_8), "text/xml;charset=UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// <构建目录>/xmpp：由 stubs/xmpp/prosody.cfg.lua 生成的配置、prosody 的数据与日志
	private static File xmppDir()
	{
		return new File(Store.buildDir(), "xmpp");
	}

	// 写出 prosody 配置；HOST:5222 无人监听时启动 prosody（JVM 退出时停止），再注册（覆盖）种子用户的账号
	private static void startXmpp() throws Exception
	{
		File fTemplate = new File(Store.baseDir(), "stubs/xmpp/prosody.cfg.lua");
		if (!fTemplate.exists())
			return;
		File fDir = xmppDir();
		File fCfg = new File(fDir, "prosody.cfg.lua");
		fDir.mkdirs();
		Files.write(fCfg.toPath(), new String(Files.readAllBytes(fTemplate.toPath()), StandardCharsets.UTF_8)
				.replace("WORKDIR", fDir.getAbsolutePath()).replace("HOST", host()).getBytes(StandardCharsets.UTF_8));
		if (xmppListening())
			System.err.println("scserver: reusing the XMPP server on " + host() + ":5222");
		else
		{
			Process p = new ProcessBuilder("prosody", "-F", "--config", fCfg.getAbsolutePath()).redirectErrorStream(true)
					.redirectOutput(new File(fDir, "prosody.out")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				p.destroy();
				try
				{
					if (!p.waitFor(5, TimeUnit.SECONDS))
						p.destroyForcibly();
				}
				catch (InterruptedException e)
				{
				}
			}));
			for (int i = 0; i < 100 && p.isAlive() && !xmppListening(); i++)
				Thread.sleep(100);
			if (!xmppListening())
				System.err.println("scserver: prosody did not start, see " + fDir);
		}
		xmppRegisterSeedUsers();
	}

	private static boolean xmppListening()
	{
		try (java.net.Socket s = new java.net.Socket())
		{
			s.connect(new InetSocketAddress(host(), 5222), 500);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// 注册时建立 XMPP 账号（prosody 配置已生成时；已有则改密码），失败忽略
	public static void xmppRegister(long nUserID, String strPsw)
	{
		File fCfg = new File(xmppDir(), "prosody.cfg.lua");
		if (!fCfg.exists() || strPsw == null)
			return;
		try
		{
			Process p = new ProcessBuilder("prosodyctl", "--config", fCfg.getAbsolutePath(), "register",
					Long.toString(nUserID), host(), strPsw).redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (!p.waitFor(30, TimeUnit.SECONDS))
				p.destroy();
		}
		catch (Exception e)
		{
			System.err.println("scserver: prosodyctl register " + nUserID + ": " + e);
		}
	}

	private static void xmppRegisterSeedUsers()
	{
		List<com.brasarel.bean.SCUserBaseInfo> list;
		synchronized (Store.class)
		{
			list = new ArrayList<com.brasarel.bean.SCUserBaseInfo>(Store.all(com.brasarel.bean.SCUserBaseInfo.class));
		}
		for (com.brasarel.bean.SCUserBaseInfo user : list)
			xmppRegister(user.getUserid(), user.getPsw());
	}
}
