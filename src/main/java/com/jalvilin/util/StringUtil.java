/*
 * Static string helpers that append the stored access token to a URL, test for blank text, cut
 * text around the first or last occurrence of a separator, and round a double to two decimals.
 * before, after and beforeLast return blank input unchanged through isEmpty, and between is built
 * by chaining after and then before.
 */
package com.jalvilin.util;

import android.content.Context;

import com.jalvilin.storage.preferences.SavePreferences;

import java.math.BigDecimal;

/**
 * 字符串处理工具类
 */
public class StringUtil {
	
	/**
	 * 给URL拼接accesstoken
	 * 
	 * @param path url
	 * @param context
	 * @return 返回最终的url
	 */
	public static String dealPath(String path, Context context) {
		// Uses & when the URL already has a query part and ? otherwise; e.g. "/a?x=1" becomes
		// "/a?x=1&accesstoken=" plus the token. The token is read through SavePreferences on every
		// call, and the context parameter is not used.
		if (path.contains("?")) {
			path += "&accesstoken="+SavePreferences.getString("accesstoken","UserInfo");
		} else {
			path += "?accesstoken="+SavePreferences.getString("accesstoken","UserInfo");
		}
		return path;
	}

	/**
	 * 判断字符串是否为空或是空字符串
	 * @param str 传入字符串
	 * @return 如果是空字符串或者Null就返回true
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings also count as empty, because trim removes every character up to
		// U+0020.
		return str == null || str.length() == 0 || str.trim().length() == 0;
	}

	/**
	 * 取出中间字符串之前的字符串；<br>
	 * StringUtil.before("abc", "a")  = ""<br>
	 * StringUtil.before("abcba", "b")  = "a"<br>
	 * StringUtil.before("abc", "c")  = "ab"<br>
	 * StringUtil.before("abc", "d")  = "abc"<br>
	 * 
	 * StringUtil.before(null, *)      = null<br>
	 * StringUtil.before(*, null)      = *<br>
	 * StringUtil.before("", *)        = ""<br>
	 * StringUtil.before(" ", " ")     = " "<br>
	 * 
	 * @param str    待操作字符串
	 * @param spr    分隔符
	 * @return 给定字符串在指定"分隔符之前"的字符集
	 */
	public static String before(String str, String spr){
		// A whitespace-only str is returned unchanged, which is why before(" ", " ") gives " "; an
		// empty separator yields "".
		if(!isEmpty(str)&&spr!=null){
			if(spr.length()==0)
				str = "";
			else{
				int pos = str.indexOf(spr);
				if(pos!=-1)
					str = str.substring(0,pos);
			}
		}
		return str;
	}

	/**
	 * 取出中间字符串之后的字符串；<br>
	 * StringUtil.after("abc", "a")  = "bc"<br>
	 * StringUtil.after("abcba", "b")  = "cba"<br>
	 * StringUtil.after("abc", "c")  = ""<br>
	 * StringUtil.after("abc", "d")  = "abc"<br>
	 * 
	 * StringUtil.after(null, *)      = null<br>
	 * StringUtil.after("", *)        = ""<br>
	 * StringUtil.after("abc", null)  = ""<br>
	 * 
	 * @param str    待操作字符串
	 * @param spr    分隔符
	 * @return 给定字符串在指定"分隔符之后"的字符集
	 */
	public static String after(String str, String spr){
		// A null separator yields "", a missing one returns str whole, and an empty separator
		// matches at index 0 and returns str unchanged.
		if(!isEmpty(str)){
			if(spr==null){
				str = "";
			}else{
				int pos = str.indexOf(spr);
				if(pos!=-1)
					str = str.substring(pos+spr.length());
			}
		}
		return str;
	}
	
	/**
	 * 取出两个分隔符之间的字符串；<br>
	 * StringUtil.between(null, * , *)                  = null<br>
	 * StringUtil.between("abc", "a", "c")              = "b"<br>
	 * StringUtil.between("abcbabe", "b", "b")  = "c"<br>
	 * 
	 * @param str    待操作字符串
	 * @param spr1    分隔符1
	 * @param spr2    分隔符2
	 * @return 给定字符串在指定"分隔符之间"的字符集
	 */
	public static String between(String str, String spr1, String spr2){
		// Takes the text after the first spr1, then cuts at the first spr2 in that remainder; e.g.
		// "abcbabe" with "b" and "b": after gives "cbabe", and before gives "c".
		return before(after(str,spr1),spr2);
	}


	/**
	 * 根据最后一个分隔符取出字符集之前的字符串；<br>
	 * StringUtil.beforeLast("abc/", "/")  = "abc"<br>
	 * StringUtil.beforeLast("a/b/c/d", "/")  = "a/b/c"<br>
	 * StringUtil.beforeLast("a/b/c", "0")  = "a/b/c"<br>
	 * 
	 * StringUtil.beforeLast(null, *)    = null<br>
	 * StringUtil.beforeLast(*, null)    = *<br>
	 * 
	 * StringUtil.beforeLast("", *)      = ""<br>
	 * StringUtil.beforeLast(*, "")      = *<br>
	 * <br>
	 * <b>定义：</b><br>
	 * 寻找字符串中分隔符在最后一次出现的位置，并取出其之前的字符串<br>
	 * "/"和"."常用于分隔URL和路径字符串来获取相关信息。
	 * 
	 * @param str    待操作字符串
	 * @param spr    分隔符
	 * @return 给定字符串在指定分隔符"之前"的字符串
	 */
	public static String beforeLast(String str, String spr){
		// Unlike before, an empty or blank separator leaves str unchanged.
		if(!isEmpty(str)&& !isEmpty(spr)){
			int  pos = str.lastIndexOf(spr);
			if(pos!=-1)
				str = str.substring(0,pos);
		}
		return str;
	}

	/**
	 * 取出最后一个分隔符之后字符集；<br>
	 * StringUtil.afterLast(null,     *) = null<br>
	 * StringUtil.afterLast("a/b/c", "/") = "c"<br>
	 * StringUtil.afterLast("a/b/c/", "/") = ""<br>
	 * StringUtil.afterLast("abc", "d") = ""<br>
	 * StringUtil.afterLast("ab", "")  = ""<br>
	 * StringUtil.afterLast("ab", null) = ""<br>
	 * <br>
	 * <b>定义：</b><br>
	 * 寻找字符串中分隔符在最后一次出现的位置，并取出其之后的字符串<br>
	 * "/"和"."常用于分隔URL和路径字符串来获取相关信息。
	 * 
	 * @param str    待操作字符串
	 * @param spr    分隔符
	 * @return 给定字符串在指定分隔符"之后"的字符串
	 */
	public static String afterLast(String str, String spr){
		if(!isEmpty(str)){
			if(isEmpty(spr))
				str = "";
			else{
				int pos = str.lastIndexOf(spr);
				// Returns "" when the separator is absent or ends the string; e.g. in "a/b/c/" the
				// last "/" is at 5, which equals 6 - 1, so the result is "".
				if(pos==-1||pos==str.length()-spr.length())
					str = "";
				else
					str = str.substring(pos+spr.length());
			}
		}
		return str;
	}


	/**
	 * Rounds half up to two places through the double's decimal string, e.g. 2.345 becomes 2.35,
	 * the same rounding NetworkUtil applies to traffic figures.
	 */
	public static double getFloatNumber(double param){
		BigDecimal b = BigDecimal.valueOf(param);
		return b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
