// Stand-in: the data store of the app's back-end (/scserver/), in memory, for the replacement in SCServer.
// Tables are lists of beans (com.brasarel.bean.<Table>) or of Map<String,String> rows, loaded from
// stubs/scserver/seed*.txt at start (format: see the first lines of seed.txt).
package scserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.brasarel.bean.SCOperatorInfo;
import com.brasarel.bean.SCRealAttachBmp;
import com.brasarel.bean.SCUserBaseInfo;
import com.soldafen.dayuan.utils.AndroidHashUtil;

public class Store
{
	// 账号密码的哈希键（与 DYLoginView / DYRegisterView / DYSetNewPasswordView 相同）
	public static final String ACCOUNT_HASH_KEY = "HASH_KEY_PLACEHOLDER";

	private static final Map<String, List<Object>> m_mapTables = new HashMap<String, List<Object>>();
	private static final Map<String, Long> m_mapSessions = new HashMap<String, Long>();
	// 手机号 -> 最近一次发出的短信验证码（明文）
	private static final Map<String, String> m_mapVerifyCodes = new HashMap<String, String>();
	private static long m_nNextID = 100000;

	// 工程根目录（系统属性 scserver.base，缺省为当前目录）
	public static File baseDir()
	{
		return new File(System.getProperty("scserver.base", System.getProperty("user.dir")));
	}

	// 构建目录 (property scserver.build, default target)
	public static File buildDir()
	{
		return new File(System.getProperty("scserver.build", new File(baseDir(), "target").getPath()));
	}

	// 上传及生成的文件所在目录，对应 GET /scserver/<path>
	public static File filesDir()
	{
		return new File(buildDir(), "scserver-files");
	}

	public static int nz(Integer n)
	{
		return n == null ? 0 : n;
	}

	public static long ms(Date d)
	{
		return d == null ? 0 : d.getTime();
	}

	public static synchronized long nextId()
	{
		return m_nNextID++;
	}

	// 表：bean 类的简单名，或种子文件中的其他表名（行为 Map<String,String>）
	public static synchronized List<Object> rows(String strTable)
	{
		List<Object> list = m_mapTables.get(strTable);
		if (list == null)
		{
			list = new ArrayList<Object>();
			m_mapTables.put(strTable, list);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> all(Class<T> clazz)
	{
		return (List<T>)(List<?>)rows(clazz.getSimpleName());
	}

	public static <T> T add(T bean)
	{
		rows(bean.getClass().getSimpleName()).add(bean);
		return bean;
	}

	public static <T> T find(Class<T> clazz, String strField, Object val)
	{
		for (T o : all(clazz))
			if (same(get(o, strField), val))
				return o;
		return null;
	}

	public static <T> List<T> where(Class<T> clazz, String strField, Object val)
	{
		List<T> list = new ArrayList<T>();
		for (T o : all(clazz))
			if (same(get(o, strField), val))
				list.add(o);
		return list;
	}

	// 数值按字符串比较（Long 1 与 Integer 1 相同）
	public static boolean same(Object a, Object b)
	{
		if (a == null || b == null)
			return a == b;
		return String.valueOf(a).equals(String.valueOf(b));
	}

	public static SCUserBaseInfo user(long nUserID)
	{
		return find(SCUserBaseInfo.class, "userid", nUserID);
	}

	public static SCUserBaseInfo userByPhone(String strPhone)
	{
		return find(SCUserBaseInfo.class, "phone", strPhone);
	}

	public static synchronized String newSession(long nUserID)
	{
		String strID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		m_mapSessions.put(strID, nUserID);
		return strID;
	}

	public static synchronized void endSession(String strSessionID)
	{
		m_mapSessions.remove(strSessionID);
	}

	public static synchronized Long sessionUser(String strSessionID)
	{
		return strSessionID == null ? null : m_mapSessions.get(strSessionID);
	}

	// 附件（SCRealAttachBmp，index 从 1 起），按种类和所属ID存放于表 "attach:<kind>:<ownID>"
	// kind: forum / annou / activity / shop / propactivity / market / qa / cheap / fix
	@SuppressWarnings("unchecked")
	public static List<SCRealAttachBmp> attachs(String strKind, long nOwnID)
	{
		return (List<SCRealAttachBmp>)(List<?>)rows("attach:" + strKind + ":" + nOwnID);
	}

	public static SCRealAttachBmp addAttach(String strKind, long nOwnID, String strAddr, int nWidth, int nHeight)
	{
		List<SCRealAttachBmp> list = attachs(strKind, nOwnID);
		SCRealAttachBmp atta = new SCRealAttachBmp();
		atta.setAttaID(nextId());
		atta.setOwnID(nOwnID);
		atta.setAttaAddr(strAddr);
		atta.setAttaWidth(nWidth);
		atta.setAttaHeight(nHeight);
		atta.setIndex(list.size() + 1);
		list.add(atta);
		return atta;
	}

	// 新帖表单里的 atta{n}addr / atta{n}width / atta{n}height（n = 1..5）存为附件
	public static List<SCRealAttachBmp> addAttachs(String strKind, long nOwnID, Req req)
	{
		for (int n = 1; n <= 5; n++)
		{
			String strAddr = req.str("atta" + n + "addr");
			if (strAddr != null && !strAddr.isEmpty())
				addAttach(strKind, nOwnID, strAddr, req.num("atta" + n + "width", 0), req.num("atta" + n + "height", 0));
		}
		return attachs(strKind, nOwnID);
	}

	// "p1@p2@..."
	public static String attachAddrs(List<SCRealAttachBmp> list)
	{
		StringBuilder sb = new StringBuilder();
		for (SCRealAttachBmp a : list)
			sb.append(sb.length() > 0 ? "@" : "").append(a.getAttaAddr());
		return sb.toString();
	}

	// "WxH@WxH@..."
	public static String attachSizes(List<SCRealAttachBmp> list)
	{
		StringBuilder sb = new StringBuilder();
		for (SCRealAttachBmp a : list)
			sb.append(sb.length() > 0 ? "@" : "").append(a.getAttaWidth()).append('X').append(a.getAttaHeight());
		return sb.toString();
	}

	// 把附件摘要写进 bean：<p>Count <p>Addr(第一张) <p>Index <p>Width <p>Height，以及 attaAddrs attaSizes（有该字段才写）
	public static void fillAttachs(Object bean, String strKind, long nOwnID, String strPrefix)
	{
		List<SCRealAttachBmp> list = attachs(strKind, nOwnID);
		SCRealAttachBmp first = list.isEmpty() ? null : list.get(0);
		setIf(bean, strPrefix + "Count", list.size());
		setIf(bean, strPrefix + "Addr", first == null ? "" : first.getAttaAddr());
		setIf(bean, strPrefix + "Index", first == null ? 0 : 1);
		setIf(bean, strPrefix + "Width", first == null ? 0 : first.getAttaWidth());
		setIf(bean, strPrefix + "Height", first == null ? 0 : first.getAttaHeight());
		setIf(bean, "attaAddrs", attachAddrs(list));
		setIf(bean, "attaSizes", attachSizes(list));
	}

	static void setIf(Object bean, String strField, Object val)
	{
		if (field(bean.getClass(), strField) != null)
			set(bean, strField, val);
	}

	// 点赞/报名等用户名单（SCOperatorInfo，新的在前），表 "oper:<kind>:<keyID>"
	// kind: forumpraise / annoupraise / activityapply / propactivitypraise / propactivityapply
	@SuppressWarnings("unchecked")
	public static List<SCOperatorInfo> operators(String strKind, long nKeyID)
	{
		return (List<SCOperatorInfo>)(List<?>)rows("oper:" + strKind + ":" + nKeyID);
	}

	public static boolean hasOperator(List<SCOperatorInfo> list, long nUserID)
	{
		for (SCOperatorInfo o : list)
			if (o.getUserID() == nUserID)
				return true;
		return false;
	}

	// 已在名单中则返回 false
	public static boolean addOperator(String strKind, long nKeyID, long nUserID)
	{
		List<SCOperatorInfo> list = operators(strKind, nKeyID);
		if (hasOperator(list, nUserID))
			return false;
		SCUserBaseInfo user = user(nUserID);
		SCOperatorInfo o = new SCOperatorInfo();
		o.setUserID(nUserID);
		if (user != null)
		{
			o.setUserAlias(user.getAlias());
			o.setUserGender(user.getGender());
			o.setUserHeadAddr(user.getHeadPath());
		}
		o.setOperateDate(new Date());
		list.add(0, o);
		return true;
	}

	// 名单摘要写进 bean：<p>Count，前两人的 <p>UserID1/2 与头像 <p><strHead>1/2，本用户在名单中时 strMe 为 1
	public static void fillOperators(Object bean, String strKind, long nKeyID, String strPrefix, String strHead, String strMe, long nUserID)
	{
		List<SCOperatorInfo> list = operators(strKind, nKeyID);
		set(bean, strPrefix + "Count", list.size());
		for (int i = 0; i < 2; i++)
		{
			set(bean, strPrefix + "UserID" + (i + 1), i < list.size() ? list.get(i).getUserID() : null);
			set(bean, strPrefix + strHead + (i + 1), i < list.size() ? list.get(i).getUserHeadAddr() : null);
		}
		set(bean, strMe, hasOperator(list, nUserID) ? 1 : 0);
	}

	// 分页：第 nPage 页（从 0 起），每页 nPerPage 条
	public static <T> List<T> page(List<T> list, int nPage, int nPerPage)
	{
		int nFrom = Math.min(list.size(), Math.max(0, nPage) * nPerPage);
		return new ArrayList<T>(list.subList(nFrom, Math.min(list.size(), nFrom + nPerPage)));
	}

	public static synchronized void setVerifyCode(String strPhone, String strCode)
	{
		m_mapVerifyCodes.put(strPhone, strCode);
	}

	public static synchronized String verifyCode(String strPhone)
	{
		return m_mapVerifyCodes.get(strPhone);
	}

	// 反射读写字段（Map 行按键读写）
	@SuppressWarnings("unchecked")
	public static Object get(Object o, String strField)
	{
		if (o instanceof Map)
			return ((Map<String, Object>)o).get(strField);
		try
		{
			Field fi = field(o.getClass(), strField);
			return fi == null ? null : fi.get(o);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static void set(Object o, String strField, Object val)
	{
		if (o instanceof Map)
		{
			((Map<String, Object>)o).put(strField, val);
			return;
		}
		try
		{
			Field fi = field(o.getClass(), strField);
			if (fi == null)
				throw new IllegalArgumentException(o.getClass().getSimpleName() + " has no field " + strField);
			fi.set(o, val instanceof String ? convert(fi.getType(), (String)val) : val);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Field field(Class<?> clazz, String strField)
	{
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
		{
			try
			{
				Field fi = c.getDeclaredField(strField);
				fi.setAccessible(true);
				return fi;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		return null;
	}

	// 文本 -> 字段类型；日期可写毫秒数，或 now / now-3d / now+2h / now-30m
	public static Object convert(Class<?> type, String str)
	{
		if (type == String.class)
			return str;
		if (str == null || str.isEmpty() || str.equals("null"))
			return null;
		if (type == Long.class || type == long.class)
			return Long.valueOf(str);
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(str);
		if (type == Double.class || type == double.class)
			return Double.valueOf(str);
		if (type == Date.class)
		{
			if (!str.startsWith("now"))
				return new Date(Long.parseLong(str));
			long nMs = System.currentTimeMillis();
			if (str.length() > 3)
			{
				char cUnit = str.charAt(str.length() - 1);
				long n = Long.parseLong(str.substring(3, str.length() - 1).replace("+", ""));
				nMs += n * (cUnit == 'd' ? 86400000L : cUnit == 'h' ? 3600000L : 60000L);
			}
			return new Date(nMs);
		}
		throw new IllegalArgumentException("cannot convert to " + type.getName());
	}

	// 读取 stubs/scserver/seed*.txt
	public static synchronized void load()
	{
		File dir = new File(baseDir(), "stubs/scserver");
		File[] arrFiles = dir.listFiles();
		if (arrFiles == null)
		{
			System.err.println("scserver: no seed folder " + dir);
			return;
		}
		java.util.Arrays.sort(arrFiles);
		for (File f : arrFiles)
			if (f.getName().startsWith("seed") && f.getName().endsWith(".txt"))
				loadFile(f);
		// 点赞/报名名单在读完所有种子之后加入（取用户的昵称和头像）
		for (Object o : rows("oper"))
			addOperator((String)get(o, "kind"), Long.parseLong((String)get(o, "keyID")), Long.parseLong((String)get(o, "userID")));
		m_mapTables.remove("oper");
	}

	private static void loadFile(File f)
	{
		int nLine = 0;
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)))
		{
			String strLine;
			while ((strLine = rd.readLine()) != null)
			{
				nLine++;
				strLine = strLine.trim();
				if (strLine.isEmpty() || strLine.startsWith("#"))
					continue;
				String[] arr = strLine.split("\\|");
				String strTable = arr[0].trim();
				Map<String, String> mapRow = new LinkedHashMap<String, String>();
				for (int i = 1; i < arr.length; i++)
				{
					int nPos = arr[i].indexOf('=');
					if (nPos > 0)
						mapRow.put(arr[i].substring(0, nPos).trim(), arr[i].substring(nPos + 1).replace("\\n", "\n"));
				}
				if (strTable.equals("file"))
				{
					makeFile(mapRow.get("path"));
					continue;
				}
				if (strTable.equals("attach"))
				{
					addAttach(mapRow.get("kind"), Long.parseLong(mapRow.get("ownID")), mapRow.get("attaAddr"),
							Integer.parseInt(mapRow.get("attaWidth")), Integer.parseInt(mapRow.get("attaHeight")));
					continue;
				}
				Class<?> clazz = null;
				try
				{
					// "SCGeneralTypeInfo:goods"：类名在冒号前，整个名字为表名
					clazz = Class.forName("com.brasarel.bean." + strTable.split(":")[0]);
				}
				catch (ClassNotFoundException e)
				{
				}
				if (clazz == null)
				{
					rows(strTable).add(new LinkedHashMap<String, Object>(mapRow));
					continue;
				}
				Object bean = clazz.getDeclaredConstructor().newInstance();
				for (Map.Entry<String, String> e : mapRow.entrySet())
				{
					// 用户的 password=<明文> 存为账号密码的哈希
					if (bean instanceof SCUserBaseInfo && e.getKey().equals("password"))
						set(bean, "psw", AndroidHashUtil.quickCreateHash(e.getValue(), ACCOUNT_HASH_KEY));
					else
						set(bean, e.getKey(), e.getValue());
				}
				rows(strTable).add(bean);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("scserver: seed " + f + " line " + nLine + ": " + e, e);
		}
	}

	// 种子引用的图片/安装包：不存在时生成一个占位文件（图片为 JPEG，其余为 zip）
	private static void makeFile(String strPath) throws Exception
	{
		File f = new File(filesDir(), strPath);
		if (f.exists())
			return;
		f.getParentFile().mkdirs();
		String strExt = strPath.substring(strPath.lastIndexOf('.') + 1).toLowerCase();
		if (strExt.equals("html") || strExt.equals("txt"))
		{
			Files.write(f.toPath(), ("<html><body><p>" + strPath + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (strExt.equals("apk") || strExt.equals("zip"))
		{
			try (java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(new FileOutputStream(f)))
			{
				zos.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
				zos.write(("placeholder " + strPath).getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
			return;
		}
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int nColor = strPath.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 160; x++)
				img.setRGB(x, y, ((x / 20 + y / 20) % 2 == 0) ? nColor : 0xFFFFFF);
		javax.imageio.ImageIO.write(img, strExt.equals("png") || strExt.equals("scp") ? "png" : "jpg", f);
	}
}
