// Stand-in: the reply format of the app's back-end (/scserver/), for the replacement in SCServer.
// Writes exactly what com.brasarel.util.JsonUtil parses: {"retcode":N,"label":payload}, no whitespace,
// bean strings escaped with GeneralUtil.TransDisplayStringToDB, dates as epoch ms, list elements
// starting with the bean's GetUniqueFiledName().
package scserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.brasarel.util.GeneralUtil;

public class Wire
{
	// 只有返回码
	public static String code(int nRetCode)
	{
		return "{\"retcode\":" + nRetCode + "}";
	}

	// 成功 + 单个对象，标签为 bean 的 GetJsonName()
	public static String ok(Object bean)
	{
		return env(1, label(bean.getClass(), "GetJsonName"), obj(bean, false));
	}

	// 成功 + 对象列表，标签为元素类的 GetListJsonName()
	public static String list(Class<?> clazz, Collection<?> beans)
	{
		return list(label(clazz, "GetListJsonName"), beans);
	}

	public static String list(String strLabel, Collection<?> beans)
	{
		StringBuilder sb = new StringBuilder("[");
		for (Object o : beans)
		{
			if (sb.length() > 1)
				sb.append(',');
			sb.append(obj(o, true));
		}
		return env(1, strLabel, sb.append(']').toString());
	}

	// 成功 + 字符串列表（如 buildinfos），原样输出，不转义
	public static String strs(String strLabel, Collection<String> strs)
	{
		StringBuilder sb = new StringBuilder("[");
		for (String s : strs)
		{
			if (sb.length() > 1)
				sb.append(',');
			sb.append('"').append(s).append('"');
		}
		return env(1, strLabel, sb.append(']').toString());
	}

	// 成功 + 标量（bigint/integer 为数字；picurl/headaddr/nickname/string 等为原样字符串）
	public static String val(String strLabel, Object val)
	{
		return env(1, strLabel, scalar(val));
	}

	// 不带 retcode 的标量，如上传图片的 {"picurl":"..."}
	public static String bare(String strLabel, Object val)
	{
		return "{\"" + strLabel + "\":" + scalar(val) + "}";
	}

	// 返回码 + 已成形的负载文本
	private static String env(int nRetCode, String strLabel, String strPayload)
	{
		return "{\"retcode\":" + nRetCode + ",\"" + strLabel + "\":" + strPayload + "}";
	}

	private static String scalar(Object val)
	{
		if (val == null)
			return "null";
		if (val instanceof Number)
			return val.toString();
		return "\"" + val + "\"";
	}

	// 字符串转义（GeneralUtil 之外再去掉其余空白，整个回复里不能有空白）
	public static String esc(String str)
	{
		return GeneralUtil.TransDisplayStringToDB(str).replace("\t", "#S#").replace("\u000B", "#S#").replace("\f", "#S#");
	}

	// 对象：{"唯一字段":..,"字段":值,...}，空值不输出；bInList 时不输出嵌套对象
	public static String obj(Object bean, boolean bInList)
	{
		StringBuilder sb = new StringBuilder("{");
		String strFirst = null;
		if (bInList && !(bean instanceof Map))
		{
			strFirst = label(bean.getClass(), "GetUniqueFiledName");
			field(sb, strFirst, Store.get(bean, strFirst), true);
		}
		if (bean instanceof Map)
		{
			for (Map.Entry<?, ?> e : ((Map<?, ?>)bean).entrySet())
				if (!e.getKey().equals(strFirst))
					field(sb, String.valueOf(e.getKey()), e.getValue(), bInList, true);
		}
		else
		{
			for (Field fi : bean.getClass().getDeclaredFields())
			{
				if (Modifier.isStatic(fi.getModifiers()) || Modifier.isTransient(fi.getModifiers()) || fi.getName().equals(strFirst))
					continue;
				field(sb, fi.getName(), Store.get(bean, fi.getName()), bInList);
			}
		}
		return sb.append('}').toString();
	}

	private static void field(StringBuilder sb, String strName, Object val, boolean bInList)
	{
		field(sb, strName, val, bInList, false);
	}

	// bMapRow：种子里的 Map 行，数字样的文本按数字输出
	private static void field(StringBuilder sb, String strName, Object val, boolean bInList, boolean bMapRow)
	{
		String strVal;
		if (val == null || val instanceof Collection || val instanceof Map || val.getClass().isArray())
			return;
		else if (val instanceof String && bMapRow && ((String)val).matches("-?[0-9]+(\\.[0-9]+)?"))
			strVal = (String)val;
		else if (val instanceof String)
			strVal = "\"" + esc((String)val) + "\"";
		else if (val instanceof Number || val instanceof Boolean)
			strVal = val.toString();
		else if (val instanceof Date)
			strVal = Long.toString(((Date)val).getTime());
		else if (bInList)
			return;
		else
			strVal = obj(val, false);
		if (sb.length() > 1)
			sb.append(',');
		sb.append('"').append(strName).append("\":").append(strVal);
	}

	// bean 的静态标签方法（GetJsonName / GetListJsonName / GetUniqueFiledName）
	private static String label(Class<?> clazz, String strMethod)
	{
		try
		{
			Method m = clazz.getMethod(strMethod);
			return (String)m.invoke(null);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(clazz.getName() + "." + strMethod + "()", e);
		}
	}
}
