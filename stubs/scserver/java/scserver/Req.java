// Stand-in: one request to the app's back-end replacement (SCServer): path arguments,
// form fields (query and x-www-form-urlencoded body), multipart files, headers and session.
package scserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brasarel.util.GeneralUtil;
import com.sun.net.httpserver.Headers;

public class Req
{
	// 路由前缀之后的各段（已 URL 解码）
	public List<String> m_listArgs = new ArrayList<String>();
	public Map<String, String> m_mapForm = new HashMap<String, String>();
	public Map<String, byte[]> m_mapFiles = new HashMap<String, byte[]>();
	public Map<String, String> m_mapFileNames = new HashMap<String, String>();
	public Headers m_headers;

	public int argCount()
	{
		return m_listArgs.size();
	}

	public String arg(int nIndex)
	{
		return nIndex < m_listArgs.size() ? m_listArgs.get(nIndex) : null;
	}

	public long argLong(int nIndex)
	{
		return Long.parseLong(arg(nIndex).trim());
	}

	public int argInt(int nIndex)
	{
		return Integer.parseInt(arg(nIndex).trim());
	}

	// 表单字段原文
	public String str(String strName)
	{
		return m_mapForm.get(strName);
	}

	// 表单字段，app 用 TransDisplayStringToDB 转义过的文本还原为显示文本
	public String text(String strName)
	{
		return GeneralUtil.TransDBStringToDisplay(m_mapForm.get(strName));
	}

	public long lng(String strName, long nDefault)
	{
		String str = m_mapForm.get(strName);
		try
		{
			return str == null || str.isEmpty() ? nDefault : Long.parseLong(str.trim());
		}
		catch (NumberFormatException e)
		{
			return nDefault;
		}
	}

	public int num(String strName, int nDefault)
	{
		return (int)lng(strName, nDefault);
	}

	public byte[] file(String strName)
	{
		return m_mapFiles.get(strName);
	}

	// Cookie: JSESSIONID=<id>; Path=/ 的会话号，无则 null
	public String sessionID()
	{
		String strCookie = m_headers == null ? null : m_headers.getFirst("Cookie");
		if (strCookie == null)
			return null;
		for (String s : strCookie.split(";"))
		{
			s = s.trim();
			if (s.startsWith("JSESSIONID="))
				return s.substring("JSESSIONID=".length());
		}
		return null;
	}

	// 会话对应的用户，无则 null
	public Long sessionUser()
	{
		return Store.sessionUser(sessionID());
	}

	public static String decode(String str)
	{
		try
		{
			return URLDecoder.decode(str, "UTF-8");
		}
		catch (Exception e)
		{
			return str;
		}
	}

	void parseQuery(String strQuery)
	{
		if (strQuery == null || strQuery.isEmpty())
			return;
		for (String s : strQuery.split("&"))
		{
			int nPos = s.indexOf('=');
			if (nPos < 0)
				m_mapForm.put(decode(s), "");
			else
				m_mapForm.put(decode(s.substring(0, nPos)), decode(s.substring(nPos + 1)));
		}
	}

	void parseBody(String strContentType, InputStream is) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		byte[] body = bos.toByteArray();
		if (body.length == 0)
			return;
		String strType = strContentType == null ? "" : strContentType.toLowerCase();
		if (strType.startsWith("multipart/"))
		{
			int nPos = strType.indexOf("boundary=");
			parseMultipart(body, strContentType.substring(nPos + "boundary=".length()).replace("\"", "").trim());
		}
		else
			parseQuery(new String(body, StandardCharsets.UTF_8));
	}

	// multipart/form-data：各段按 name 存放，有 filename 的存为文件
	private void parseMultipart(byte[] body, String strBoundary)
	{
		byte[] delim = ("--" + strBoundary).getBytes(StandardCharsets.ISO_8859_1);
		int nStart = indexOf(body, delim, 0);
		while (nStart >= 0)
		{
			int nHead = nStart + delim.length;
			if (nHead + 2 > body.length || (body[nHead] == '-' && body[nHead + 1] == '-'))
				break;
			nHead += 2;
			int nHeadEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), nHead);
			if (nHeadEnd < 0)
				break;
			int nNext = indexOf(body, ("\r\n--" + strBoundary).getBytes(StandardCharsets.ISO_8859_1), nHeadEnd + 4);
			if (nNext < 0)
				break;
			String strHead = new String(body, nHead, nHeadEnd - nHead, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, nHeadEnd + 4, nNext);
			String strName = headParam(strHead, "name");
			String strFileName = headParam(strHead, "filename");
			if (strName != null)
			{
				if (strFileName != null)
				{
					m_mapFiles.put(strName, data);
					m_mapFileNames.put(strName, strFileName);
				}
				else
					m_mapForm.put(strName, new String(data, StandardCharsets.UTF_8));
			}
			nStart = nNext + 2;
		}
	}

	private static String headParam(String strHead, String strParam)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + strParam + "=\"([^\"]*)\"").matcher(strHead);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int nFrom)
	{
		outer:
		for (int i = nFrom; i <= data.length - pat.length; i++)
		{
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
