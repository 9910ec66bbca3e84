/*
 * Static helpers for checking phone numbers, passwords and nicknames, formatting and parsing
 * dates, MD5 hashing, making random codes, and converting text between a display form and a #-code
 * escaped storage form. The escaping methods depend on each other most: TransDisplayStringToDB
 * turns special characters into codes such as #R# or #J#, and TransDBStringToDisplay turns them
 * back. GetSummaryByContent strips emoticon markers with replaceEmotionSignToEmpty and uses
 * IsSharpSignPairCount so that it does not cut a code in half. CutStringByLength counts characters
 * accepted by IsChinese as two width units. The methods keep no mutable state, and each one builds
 * its own SimpleDateFormat, Pattern or Random per call.
 */
package com.brasarel.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtil {
	
	public static final long MAX_TIMESTAMP = 0x7FFFFFFF;
	public static final int HOST_CONTENT_LENGTH = 100;
	public static final int SUMMARY_LENGTH = 200;
	public static final int REPLACE_SIGN_MAX_LENGTH = 4;
	
	/**
	 * 手机号码效验
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// Tries three whole-string patterns in turn and skips the rest once one matches. They are
		// an 11-digit mobile number starting with 1 and then 3, 5, 7 or 8; an 11- or 12-digit
		// landline starting with 0 and a non-zero digit; or a 10-digit number starting with 400 or
		// 800.
		boolean isValid = false;
		if (phoneNumber == null) {
			return false;
		}
		
		// The trimmed value is assigned back, so surrounding spaces don't fail the match, and an
		// all-space input becomes empty and is rejected.
		phoneNumber = phoneNumber.trim();
		if (phoneNumber.isEmpty()) {
			return false;
		}
		
		// 手机号码
		String expression = "1[3578][0-9]{9,9}";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		
		if (isValid == false) {
			// 固话
			expression = "0[1-9][0-9]{9,10}";
			inputStr = phoneNumber;
			pattern = Pattern.compile(expression);
			matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				isValid = true;
			}
		}
		
		if (isValid == false) {
			// 400或800电话
			expression = "[48]00[0-9]{7}";
			inputStr = phoneNumber;
			pattern = Pattern.compile(expression);
			matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	/**
	 * Accepts only 6 to 20 ASCII letters or digits across the whole string, so any punctuation or
	 * space makes it invalid.
	 */
	public static boolean isPasswordValid(String password) {
		boolean isValid = false;
		if (password == null) {
			return false;
		}
		
		password.trim();
		if (password.isEmpty()) {
			return false;
		}
		
		// 密码格式
		String expression = "[a-zA-Z\\d]{6,20}";
		CharSequence inputStr = password;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		
		return isValid;
	}
	
	// 时间戳->Date
	public static Date TranslateTimeStampStrToDate(String strSrc) {
		// Reads the string as milliseconds since the epoch, unlike TranslateTimeStampStrToDateStr,
		// which reads seconds. The literal text "null" is treated like a null reference.
		// Non-numeric text makes Long.parseLong throw NumberFormatException, which is not caught
		// here.
		Date date = null;
		if (strSrc == null || strSrc.equals("null")) {
			return null;
		}
		
		long lTimeStamp = Long.parseLong(strSrc);
		date = new Date(lTimeStamp);
		return date;
	}
	
	public static String TranslateTimeStampToDateTimeStr(long lTimeStamp) {
		// Writes a four-digit year, two-digit month and day with Chinese markers, and a 24-hour
		// time, all in the JVM default time zone.
		Date date = new Date(lTimeStamp);
		SimpleDateFormat myFmt=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String str = myFmt.format(date);
		
		return str;
	}
	
	static public String TranslateDateToStr(Date date) {
		// Uses a two-digit year, so the century is dropped and TranslateStrToDateTime cannot parse
		// this output back.
		String str = "";
		if (date == null) {
			return str;
		}
		
		SimpleDateFormat myFmt=new SimpleDateFormat("yy年MM月dd日");
		str = myFmt.format(date);
		
		return str;
	}
	
	static public String TranslateDateToShortStr(Date date) {
		String str = "";
		if (date == null) {
			return str;
		}
		
		// The single-letter M and d drop leading zeros, so month and day each take one or two
		// digits.
		SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-M-d");
		str = myFmt.format(date);
		
		return str;
	}
	
	static public String TranslateDateTimeToStr(Date date) {
		String str = "";
		if (date == null) {
			return str;
		}
		
		SimpleDateFormat myFmt=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		str = myFmt.format(date);
		
		return str;
	}
	
	static public String TranslateShortDateTimeToStr(Date date) {
		String str = "";
		if (date == null) {
			return str;
		}
		// Leaves out the year and the seconds.
		SimpleDateFormat myFmt = new SimpleDateFormat("MM月dd日 HH:mm");
		str = myFmt.format(date);
		
		return str;
	}
	
	public static Date TranslateStrToDateTime(String strDate) {
		Date date = null;
		// Parses the same pattern that TranslateDateTimeToStr and GetCurDateTime write. On a
		// ParseException it prints the trace and returns null, so callers must check for null.
		SimpleDateFormat myFmt=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		try {
			date = myFmt.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String TranslateTimeStampStrToDateStr(String strDate) {
		String str = "";
		try {
			// This input is in seconds and is multiplied by 1000, so "1" becomes 1000 ms after the
			// epoch. Any exception, such as non-numeric text, gives an empty string.
			long lTimeStamp = Long.valueOf(strDate);
			Date date = new Date(lTimeStamp * 1000);
			str = TranslateDateToStr(date);
		}
		catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}
	
	
	public static String GetCurDateTime() {
		// Uses the same pattern as TranslateDateTimeToStr, applied to the current time.
		Date date = new Date();
		SimpleDateFormat myFmt=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String str = myFmt.format(date);
		
		return str;
	}
	
	public static String Md5(String pSourceStr) {
		try {
			// getBytes() uses the platform default charset, so the same text can hash differently
			// on JVMs whose defaults differ.
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.update(pSourceStr.getBytes());
			byte b[] = md.digest();
			
			int i;
			StringBuffer buf =new StringBuffer( "" );
			
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example,
				// byte -1 becomes 255 and is written as ff. Values below 16 get a leading zero, so
				// each byte adds exactly two hex digits and the result is 32 lowercase characters.
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append( "0" );
				}
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Reached only when MD5 is unavailable, in which case callers get null.
		return null;
	}
	
	public static String TranslateISOToUTF8(String pText) {
		if (pText != null) {
			try {
				// Re-encoding as ISO-8859-1 gives back one byte per char, which recovers UTF-8
				// bytes that were decoded as ISO-8859-1; those bytes are then decoded as UTF-8.
				// Null input returns an empty string, not null.
				return new String(pText.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	
	public static String CreateRandomVerifyCode(int nBitCount) {
		
		// Each character comes from SecureRandom: values under 10 become digits and the rest
		// become uppercase letters counted from A, so 10 gives A and 12 gives C. A count of zero
		// or less returns an empty string.
		Random ran = new SecureRandom();
		
		StringBuffer strTmp = new StringBuffer();
		for (int i = 0; i < nBitCount; i++) {
			int nTmp = ran.nextInt(35);
			char c;
			if (nTmp < 10) {
				c = (char)(nTmp + '0');
			}
			else {
				c = (char)(nTmp + 'A' - 10);
			}
			strTmp.append(c);
		}
		
		return strTmp.toString();
		
	}
	
	public static String CreateRandomNumberCode(int nBitCount) {
		Random ran = new SecureRandom();
		
		StringBuffer strTmp = new StringBuffer();
		// A count of zero or less skips the loop and returns an empty string.
		for (int i = 0; i < nBitCount; i++) {
			char c = (char)(ran.nextInt(9) + '0');
			strTmp.append(c);
		}
		
		return strTmp.toString();
	}
	
	public static int CreateRandomNumber(int nMaxVal) {
		// The result is nextInt(nMaxVal - 1) plus one, so it lies in 1..nMaxVal-1; for example,
		// nMaxVal 10 gives 1 through 9. nMaxVal must be at least 2, because nextInt throws
		// IllegalArgumentException for a bound of zero or less.
		Random ran = new Random(new Date().getTime());
		
		return ran.nextInt(nMaxVal - 1) + 1;
		
	}
	
	// #R# -> 换行
	// #N# -> 回车
	// #S# -> 空格
	// #L# -> 左斜杠
	// #Q# -> 双引号
	// #B# -> 右斜杠
	// #H# -> 中划线
	// #LB# -> 左括号
	// #RB# -> 右括号
	// #LZ# -> 左中括号
	// #RZ# -> 右中括号
	// #LD# -> 左大括号
	// #RD# -> 右大括号
	// #A# -> "&" 符号
	// #W# -> "?" 符号
	// #E# -> "=" 符号
	// #C# -> "," 符号
	// #T# -> @ 符号
	// #P# -> 百分号
	// #PS# ->加号
	// #J# -> "#" 符号
	public static String TransDBStringToDisplay(String strSrc) {
		// Reverses TransDisplayStringToDB. The matcher scans the unchanged input for # followed by
		// one or two non-space characters and another #. For each known code, the first remaining
		// occurrence of that code in strRet is replaced. Unknown candidates are left as they are.
		String strRet = strSrc;
		if (strSrc == null) {
			strRet = null;
		}
		else {
			Matcher mc1 = Pattern.compile("(?:#\\S{1,2}?#)").matcher(strSrc);

		    while(mc1.find()) {
		    	// The pattern has only a non-capturing group, so groupCount is 0 and the inner
		    	// loop sees just group 0, the whole match.
		    	int nCount = mc1.groupCount();
		    	for (int i = 0; i <= nCount; i++) {
		    		String strMatched = mc1.group(i);
			    	if (strMatched.equals("#R#")) {
			    		strRet = strRet.replaceFirst("#R#", "\n");
			    	}
			    	else if (strMatched.equals("#N#")) {
			    		strRet = strRet.replaceFirst("#N#", "\r");
			    	}
			    	else if (strMatched.equals("#S#")) {
			    		strRet = strRet.replaceFirst("#S#", " ");
			    	}
			    	else if (strMatched.equals("#Q#")) {
			    		strRet = strRet.replaceFirst("#Q#", "\"");
			    	}
			    	else if (strMatched.equals("#L#")) {
			    		// replaceFirst reads this two-character Java string as an escaped
			    		// backslash, so a single backslash is inserted.
			    		strRet = strRet.replaceFirst("#L#", "\\\\");
			    	}
			    	else if (strMatched.equals("#B#")) {
			    		strRet = strRet.replaceFirst("#B#", "/");
			    	}
			    	else if (strMatched.equals("#H#")) {
			    		strRet = strRet.replaceFirst("#H#", "-");
			    	}
			    	else if (strMatched.equals("#LB#")) {
			    		strRet = strRet.replaceFirst("#LB#", "(");
			    	}
			    	else if (strMatched.equals("#RB#")) {
			    		strRet = strRet.replaceFirst("#RB#", ")");
			    	}
			    	else if (strMatched.equals("#LZ#")) {
			    		strRet = strRet.replaceFirst("#LZ#", "[");
			    	}
			    	else if (strMatched.equals("#RZ#")) {
			    		strRet = strRet.replaceFirst("#RZ#", "]");
			    	}
			    	else if (strMatched.equals("#LD#")) {
			    		strRet = strRet.replaceFirst("#LD#", "{");
			    	}
			    	else if (strMatched.equals("#RD#")) {
			    		strRet = strRet.replaceFirst("#RD#", "}");
			    	}
			    	else if (strMatched.equals("#A#")) {
			    		strRet = strRet.replaceFirst("#A#", "&");
			    	}
			    	else if (strMatched.equals("#W#")) {
			    		strRet = strRet.replaceFirst("#W#", "?");
			    	}
			    	else if (strMatched.equals("#E#")) {
			    		strRet = strRet.replaceFirst("#E#", "=");
			    	}
			    	else if (strMatched.equals("#C#")) {
			    		strRet = strRet.replaceFirst("#C#", ",");
			    	}
			    	else if (strMatched.equals("#T#")) {
			    		strRet = strRet.replaceFirst("#T#", "@");
			    	}
			    	else if (strMatched.equals("#P#")) {
			    		strRet = strRet.replaceFirst("#P#", "%");
			    	}
			    	else if (strMatched.equals("#PS#")) {
			    		strRet = strRet.replaceFirst("#PS#", "+");
			    	}
			    	else if (strMatched.equals("#J#")) {
			    		strRet = strRet.replaceFirst("#J#", "#");
			    	}
		    	}
		    }
		}
		
		return strRet;
	}
	
	// 将显示用字串中的特殊字符替换为存储用的转义码，"#"最先转义
	public static String TransDisplayStringToDB(String strSrc) {
		// '#' has to be escaped before any other character, because each later code contains '#'
		// and would otherwise be escaped again. For example, "a#b" becomes "a#J#b" and "a b"
		// becomes "a#S#b". Both the ASCII and the full-width space map to #S#, so decoding always
		// gives back an ASCII space.
		String strRet = strSrc;
		
		if (strSrc == null) {
			strRet = null;
		}
		else {
			strRet = strRet.replace("#", "#J#");
			strRet = strRet.replace("\n", "#R#");
			strRet = strRet.replace("\r", "#N#");
			
			strRet = strRet.replace(" ", "#S#");
			// 全角空格 unicode
			strRet = strRet.replace("　", "#S#");
			
			strRet = strRet.replace("\"", "#Q#");
			
			strRet = strRet.replace("/", "#B#");
			strRet = strRet.replace("\\", "#L#");
			strRet = strRet.replace("-", "#H#");
			strRet = strRet.replace("(", "#LB#");
			strRet = strRet.replace(")", "#RB#");
			strRet = strRet.replace("[", "#LZ#");
			strRet = strRet.replace("]", "#RZ#");
			strRet = strRet.replace("{", "#LD#");
			strRet = strRet.replace("}", "#RD#");
			strRet = strRet.replace("&", "#A#");
			strRet = strRet.replace("?", "#W#");
			strRet = strRet.replace("=", "#E#");
			strRet = strRet.replace(",", "#C#");
			strRet = strRet.replace("@", "#T#");
			strRet = strRet.replace("%", "#P#");
			strRet = strRet.replace("+", "#PS#");
		}
		
		return strRet;
	}
	
	/**
	 * Counts every '#' and returns true for an even count, including zero. GetSummaryByContent
	 * uses this to judge that the prefix ends outside a #-code.
	 */
	public static boolean IsSharpSignPairCount(String strSrc) {
		boolean bRet = false;
		
	    Matcher mc = Pattern.compile("#").matcher(strSrc);
	    int nCount = 0;
	    while(mc.find()) {
	    	nCount++;
	    }
	    if (nCount % 2 == 0) {
	    	bRet = true;
	    }
		
		return bRet;
	}
	
	/**
	 * Adds the separator only when both parts are non-empty. For example, ("a","b","-") gives
	 * "a-b" and ("a","","-") gives "a". A null or empty first part gives an empty string even when
	 * the second part is set.
	 */
	public static String ConcatString(String strSrc1, String strSrc2, String strSplit) {
		String strRet = "";
		
		if (strSrc1 == null || strSrc1.isEmpty()) {
			strRet = "";
		}
		else {
			if (strSrc2 == null || strSrc2.isEmpty()) {
				strRet = strSrc1;
			}
			else {
				strRet = String.format("%s%s%s", strSrc1, strSplit, strSrc2);
			}
		}

		return strRet;
	}

	/**
	 * A string made only of ASCII spaces, full-width spaces, line feeds and carriage returns
	 * counts as empty. Tabs and other whitespace count as content.
	 */
	public static boolean IsEmptyString(String strSrc) {
		if (strSrc == null || strSrc.isEmpty()) {
			return true;
		}

		// 去掉半角、全角空格、换行符、回车字符等空格符
		String strDest = strSrc.replace(" ", "");
		strDest = strDest.replace("　", "");
		strDest = strDest.replace("\n", "");
		strDest = strDest.replace("\r", "");
		if (strDest.isEmpty()) {
			return true;
		}
		else {
			return false;
		}
	}

	// 使用正则表达式去掉表情符号
	public static String replaceEmotionSignToEmpty(String strWholeText) {
		// Removes each emoticon marker of the form #B#:digits:#B#, so "hi#B#:12:#B#" becomes "hi".
		// Null or empty input gives an empty string.
		String strRet = "";
		if (strWholeText != null && strWholeText.isEmpty() == false) {
			strRet = strWholeText.replaceAll("\\#B\\#\\:(\\d+)\\:\\#B\\#", "");
		}

		return strRet;
	}

	/**
	 * 截取字串生成摘要出于支持多语言，不建议按照数据长度截取字串，而应该按照像素截取
	 * 传入文本必须已经过转义！否则会截到转移字符的一半（如#R#），导致
	 * 显示出问题！！！
	 * @param strContent
	 * @param nNeedLength
	 * @return
	 */
	public static String GetSummaryByContent(String strContent, int nNeedLength) {
		// Null gives an empty string. Markers are removed before the length is checked, so they
		// don't count toward it. Text shorter than nNeedLength - 4 is returned whole. Otherwise
		// the method takes a prefix of nNeedLength - 4 characters and grows it one character at a
		// time until it holds an even number of '#'. It returns null if none of the four lengths
		// qualifies; with nNeedLength 200, it tries lengths 196 to 199.
		String strSummary = null;
		if (strContent == null) {
			strSummary = "";
		}
		else {
			// 摘要去掉表情符号
			String strTransedContent = replaceEmotionSignToEmpty(strContent);

			if (strTransedContent.length() < (nNeedLength - 4)) {
				// 长度不足时直接用来做摘要
				strSummary = strTransedContent;
			}
			else {
				// 截取的子串中"#"数量为偶数时才接受，否则逐字加长，直到nNeedLength为止
				int nSummaryCount = nNeedLength - 4;
				strSummary = strTransedContent.substring(0, nSummaryCount);
				
				while (nSummaryCount < nNeedLength) {
					if (IsSharpSignPairCount(strSummary) == true) {
						return strSummary;
					}
					
					nSummaryCount++;
					strSummary = strTransedContent.substring(0, nSummaryCount);
				}
				
				// 找不到"#"配对的截取位置
				return null;
			}
		}
		
		return strSummary;
	}
	
	/**
	 * 判断用户昵称有效性<br>
	 * 不能有空格<br>
	 * 不能有其标点符号（逗号，句号，括号，各式括号等）<br>
	 * 不能为“匿名”<br>
	 * 不能包含“管理员”<br>
	 * 
	 */
	public static boolean isValidNickname(String strNickname) {
		// Null or empty names are invalid. The banned characters are found by substring search:
		// ASCII and full-width spaces, line breaks, and the ASCII , . { } [ ] ( ) : @. 匿名 is
		// rejected only as the entire name, while 管理员 is rejected anywhere in it.
		boolean bResult = false;
		if (strNickname != null && strNickname.isEmpty() == false) {
			if (strNickname.indexOf(" ") < 0 &&
					strNickname.indexOf("　") < 0 &&
					strNickname.indexOf("\n") < 0 &&
					strNickname.indexOf("\r") < 0 &&
					strNickname.indexOf(",") < 0 &&
					strNickname.indexOf(".") < 0 &&
					strNickname.indexOf("{") < 0 &&
					strNickname.indexOf("}") < 0 &&
					strNickname.indexOf("[") < 0 &&
					strNickname.indexOf("]") < 0 &&
					strNickname.indexOf("(") < 0 &&
					strNickname.indexOf(")") < 0 &&
					strNickname.indexOf(":") < 0 &&
					strNickname.indexOf("@") < 0 &&
					(strNickname.equals("匿名") == false) &&
					strNickname.indexOf("管理员") < 0) {
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	public static int getMonthNumber(Date dt) {
		// Calendar.MONTH is zero-based, so January returns 0 and December returns 11. The default
		// time zone decides which month a Date falls in.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		return calendar.get(Calendar.MONTH);
	}
	
	public static int getYearNumber(Date dt) {
		// The year comes from the default time zone, so a Date near the turn of a year can give
		// different years on servers in different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		return calendar.get(Calendar.YEAR);
	}
	
	public static String GetServiceStatusDesc(int nStatus) {
		
		String strStatus = "";
		
		return strStatus;
	}
	
	
	/**
	 * Replaces the text after the last dot, ignoring case: png, bmp and gif become scp, scb and
	 * scg. Any other extension, including an empty one after a trailing dot, becomes scj. A name
	 * with no dot is returned unchanged. For example, photo.JPEG becomes photo.scj.
	 */
	public static String ConvertPicExtToLIFormat(String strSrcFile) {
		String strRet;
		
		if (strSrcFile == null || strSrcFile.isEmpty()) {
			strRet = "";
		}
		else {
			strRet = strSrcFile;
			int nPos = strSrcFile.lastIndexOf(".");
			if (nPos >= 0) {
			    String strRet1 = strSrcFile.substring(0, nPos);
			    String strExt = strSrcFile.substring(nPos + 1);
			    strExt = strExt.toLowerCase();
			    if (strExt.equals("png")) {
				    strRet = strRet1 + ".scp";
			    }
			    else if (strExt.equals("bmp")) {
			    	strRet = strRet1 + ".scb";
			    }
			    else if (strExt.equals("gif")) {
			    	strRet = strRet1 + ".scg";
			    }
			    else {
				    strRet = strRet1 + ".scj";
			    }
			}
		}
	    
	    return strRet;
	}
	
	/**
	 * The inverse mapping: scp, scb and scg give png, bmp and gif, and any other extension after
	 * the last dot gives jpg, so photo.scj becomes photo.jpg.
	 */
	public static String ConvertLIFormatExtToPic(String strSrcFile) {
		String strRet;
		
		if (strSrcFile == null || strSrcFile.isEmpty()) {
			strRet = "";
		}
		else {
			strRet = strSrcFile;
			int nPos = strSrcFile.lastIndexOf(".");
			if (nPos >= 0) {
			    String strRet1 = strSrcFile.substring(0, nPos);
			    String strExt = strSrcFile.substring(nPos + 1);
			    strExt = strExt.toLowerCase();
			    if (strExt.equals("scp")) {
				    strRet = strRet1 + ".png";
			    }
			    else if (strExt.equals("scb")) {
			    	strRet = strRet1 + ".bmp";
			    }
			    else if (strExt.equals("scg")) {
			    	strRet = strRet1 + ".gif";
			    }
			    else {
				    strRet = strRet1 + ".jpg";
			    }
			}
		}
	    
	    return strRet;
	}
	
	public static boolean IsChinese(char c) {
		// 判断字符是否属于汉字或东亚标点所在的Unicode区块
	      Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
	      if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
	      || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	      || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
	      || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
	      || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
	      || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){
	          return true;
	      } 
	      return false;
	}
	
	/**
	 * Returns the longest prefix that fits within nMaxLength, counting IsChinese characters as 2
	 * and all others as 1. A two-unit character with only 1 unit left ends the cut. For example,
	 * "中a文" with limit 3 gives "中a", and with limit 2 gives "中". A limit of zero or less gives an
	 * empty string, and null stays null.
	 */
	public static String CutStringByLength(String strSrc, int nMaxLength) {
		String strRet = null;
		
		if (strSrc == null) {
			strRet = null;
		}
		else if (strSrc.isEmpty()) {
			strRet = "";
		}
		else {
			int nLength = strSrc.length();
			int nRemainLength = nMaxLength;
			int nNeedLength;
			for (nNeedLength = 0; nNeedLength < nLength; nNeedLength++) {
				if (nRemainLength <= 0) {
					break;
				}
				
				if (IsChinese(strSrc.charAt(nNeedLength)) == true) {
					if (nRemainLength >= 2) {
						nRemainLength -= 2;
					}
					else {
						break;
					}
				}
				else {
					nRemainLength -= 1;
				}
			}
			
			// nNeedLength stops at the first index not taken, whether through break or by reaching
			// the end, so it equals the prefix length.
			strRet = strSrc.substring(0, nNeedLength);
		}
		
		return strRet;

	}

}
