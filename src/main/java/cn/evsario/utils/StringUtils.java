/*
 * Static string helpers for emptiness checks, format checks by regular expression, simple parsing
 * of URL-like strings and small conversions. Most helpers fall back to a default instead of
 * throwing. optValue and emptyDefault treat blank text as empty through isEmpty, and asIntegerFrom
 * and getInteger return a default when parsing fails. The only mutable static state is a shared
 * DecimalFormat and a lazily compiled comment pattern.
 */
package cn.evsario.utils;

import android.content.Context;
import android.util.Log;

import cn.evsario.wifi.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
	
	private static final String TAG = "StringUtils";
	
	/**
	 * <p>
	 * 判断是否为空
	 * </p>
	 * 如果传入的参数是null或<code>trim()</code>后的字符串空，则返回<code>true</code>，否则返回<code>false</code>。
	 * 
	 * @param str
	 *            传入的字符串
	 * @return 如果传入的参数是null或问空字符串，则返回<code>true</code>，否则返回<code>false</code>。
	 */
	public static boolean isEmpty(String str) {
		return (str == null || "".equals(str.trim()));
	}

	/**
	 * Matches null or a String equal to "", but unlike isEmpty it does not treat whitespace-only
	 * text as empty.
	 */
	public static boolean isNull(Object obj) {
		return (obj == null || obj == "" || obj.equals(""));
	}

	public static boolean isEmail(String str) {
		Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(str);
		return mc.matches();
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches eleven digits starting with 13x, 15x except 154, or 180 or 185 to 189; e.g.
		// 13812345678 matches and 15412345678 does not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static String trimDoubleQuote(String param) {
		// Null or blank input becomes ""; otherwise one leading and one trailing double quote are
		// removed.
		return optValue(param, "").replaceAll("^\"|\"$", "");
	}

	/**
	 * 判断一个字符串包含中文或英文字母
	 * 
	 * @return
	 */
	public static boolean isStrAndLetter(String str) {
		// An empty string returns true because the loop never runs; every character must be in the
		// CJK range given or be an ASCII letter.
		boolean flag = true;
		for (int i = 0; i < str.length(); i++) {
			if (!(str.substring(i, i + 1).matches("[\\u4e00-\\u9fbf]+") || str
					.substring(i, i + 1).matches("[a-zA-Z]"))) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	public static String stringIntercept(String intercept) {
		// Drops the last character, so "abc" gives "ab", and an empty string stays empty.
		return intercept.substring(0,
				(intercept.length() - 1) < 0 ? 0 : intercept.length() - 1);

	}

	/**
	 * 将数组中的数据转换成字符串
	 * 
	 * @param arry
	 * @param split
	 * @return
	 */
	public static String arryToString(String[] arry, String split) {
		String str = "";
		if (arry != null) {
			for (int i = 0; i < arry.length; i++) {
				// The separator follows every element, including the last, so {"a","b"} with ","
				// gives "a,b,"; a null array gives "".
				str = str + arry[i] + split;
			}
		}

		return str;
	}

	static DecimalFormat df = null;

	/**
	 * double型数据格式化
	 * 
	 * @param value
	 *            double型值
	 * @param pattern
	 *            转换格式
	 * @return
	 */
	public static String doubleFormat(double value, String pattern) {
		// All calls share one DecimalFormat and reapply the pattern each time, e.g. 3.14159 with
		// "0.00" gives 3.14.
		if (df == null)
			df = new DecimalFormat(pattern);
		df.applyPattern(pattern);
		return df.format(value);
	}

	/**
	 * 将符合格式的字符串按分隔符进行分解，并按下标索引得到返回的值
	 * 
	 * @param str
	 *            要分解的字符串
	 * @param sep
	 *            分隔符
	 * @param index
	 *            序号（从0开始）
	 * @return
	 */
	public static String getStringAt(String str, String sep, int index) {
		// sep is a regular expression, and an index past the last piece throws
		// ArrayIndexOutOfBoundsException.
		String[] strs = str.split(sep);
		return strs[index];
	}

	public static Map<String, String> getParamaterFromProtocol(String protocol) {
		Map<String, String> map = new HashMap<String, String>();
		if (!isEmpty(protocol)) {
			if (!protocol.contains("?")) {
				map.put("arg0", protocol);
			} else {
				map.put("arg0", getStringAt(protocol, "\\?", 0));
				String param = getStringAt(protocol, "\\?", 1);
				if (param.contains("&")) {
					String[] pairParams = param.split("&");
					for (String pairParam : pairParams) {
						if (pairParam.contains("=")) {
							String[] pairs = pairParam.split("=");
							if (pairs.length == 1) {
								map.put(pairs[0], null);
							} else {
								map.put(pairs[0], pairs[1]);
							}
						}
					}
				} else if (param.contains("=")) {
					String[] pairs = param.split("=");
					map.put(pairs[0], pairs.length == 1 ? null : pairs[1]);
				}
			}
		}
		return map;
	}

	public static boolean isCDMA(String phone) {
		// Allows an optional +country prefix followed by spaces, dots or dashes, then 180, 181,
		// 189, 133 or 153 and eight more digits.
		Pattern PHONE = Pattern
				.compile("^(\\+[0-9]+[\\- \\.]*)?(18[019]|1[35]3)\\d{8}$");

		Matcher m = PHONE.matcher(phone);
		return m.matches();
	}
	
	public static boolean isNum(String str) {
		// Accepts an optional sign with digits and an optional fraction, or a fraction alone, e.g.
		// -12.5 and .5.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}
	//
	// 定长工具方法
	//
	public static String cutFixedLength(String src, int fixedLen) {
		// Null becomes "", and longer text is cut to its first fixedLen characters.
		if (src == null) {
			src = "";
		} else if (src.length() > fixedLen) {
			src = src.substring(0, fixedLen);
		}
		return src;
	}
	
	public static CharSequence getLastChar(String s) {
		int len = (s == null ? 0 : s.length());
		CharSequence chs = s;
		if(len == 0) {
			chs = "";
		} else if(len == 1) {
			// 只有一个字符时原样返回
		} else {
			chs = s.subSequence(len - 1, len);
		}
		return chs;
	}
	
	/**
	 * Null or unparsable input returns defaultNum, and parse failures are also printed.
	 */
	public static int asIntegerFrom(String strNum, int defaultNum) {
		int num = defaultNum;
		if(strNum != null) {
			try{
				num = Integer.parseInt(strNum);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return num;
	}
	
	/**
	 * 给空字符串赋默认值
	 * 
	 * @param content
	 * @param defaultContent
	 * @return
	 */
	public static String emptyDefault(String content, String defaultContent) {
		if(!isEmpty(content)) {
			return content;
		}
		return defaultContent;
	}
	
	/**
	 * 数字转换
	 * @param num
	 * @param mContext
	 */
	public static String numberLowerToUpper(int num, Context mContext) {
		// Maps 0 to 4 onto five string resources; any other value falls back to the resource used
		// for 0.
		switch (num) {
		case 0:
			return mContext.getResources().getString(R.string.memo_week_one);
		case 1:
			return mContext.getResources().getString(R.string.memo_week_two);
		case 2:
			return mContext.getResources().getString(R.string.memo_week_three);
		case 3:
			return mContext.getResources().getString(R.string.memo_week_four);
		case 4:
			return mContext.getResources().getString(R.string.memo_week_five);
		default:
			return mContext.getResources().getString(R.string.memo_week_one);
		}
	}
	
	/**
	 * 是否是网址
	 * @param url
	 * @return 当为true时，表示url是网址
	 */
	public static boolean isURL(String url) {
		boolean valid = false;
		try {
			// Counts as valid when java.net.URL accepts it, which needs a known protocol such as
			// http; host and path are not checked.
			new URL(url);
			valid = true;
		} catch (MalformedURLException e) {
		}
		return valid;
	}
	
	/**
	 * 过滤空值字符串
	 * @param value
	 * @param defVal
	 * @return
	 */
	public static String optValue(String value, String defVal) {
		return !isEmpty(value) ? value : defVal;
	}
	
	/**
	 * 是否有空串
	 * @return true如果有一个参数为空的话
	 */
	public static boolean maybeEmpty(String... values) {
		// With no arguments the result is false.
		for (String v : values) {
			if (isEmpty(v)) return true;
		}
		return false;
	}
	
	/**
	 * 判断是否是数字字母组合 如abc123
	 * 
	 * @param str
	 * @return true:是；false:否
	 */
	public static boolean isLetterDigit(String str) {
		// Needs at least one ASCII letter and one digit in either order, and other characters may
		// appear, so a-1 matches.
		String regex = ".*[A-Za-z].*[0-9].*|.*[0-9].*[A-Za-z].*";
		return str.matches(regex);
	}
	
	/**
	 * 解码URL中的字符串
	 * @param val
	 * @return
	 */
	public static String decodeURL(String val) {
		try {
			// '+' decodes to a space; a malformed percent escape throws IllegalArgumentException,
			// which is not caught here.
			val = URLDecoder.decode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "解码URL出现异常", e);
		}
		return val;
	}
	
	/**
	 * 基本的Base64解码
	 * @param val
	 * @return
	 */
	public static String decodeBase64(String val) {
		return Base64.decodeString(val);
	}
	
	/**
	 * 判断字符串中是否含有数字
	 * @param str
	 * @return
	 */
	public static boolean isHasNumber(String str) {
		String regex = "[0-9]+?";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**
	 * 判断字符串中是否含有特殊字符
	 * @param str
	 * @return
	 */
	public static boolean isHasSpecialCharacters(String str) {
		// Covers ASCII punctuation, full-width punctuation and any whitespace; find returns true
		// on the first match anywhere in the text.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\s]"; 
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**
	 * 判断字符串中是否包含了必须的数字和特殊字符
	 * @param str
	 * @return true值表示包含了必须的数字或特殊字符
	 */
	public static boolean isHasNumberSpecialCharacters(String str) {
		boolean result = isHasSpecialCharacters(str);
		if(result) {
			return true;
		} else {
			return isHasNumber(str);
		}
	}
	
	/**
	 * 返回字符串对应的Integer
	 * @param str
	 * @return
	 */
	public static Integer getInteger(String str) {
		Integer result;
		try {
			// Null or non-numeric input falls back to 9999, since Integer.valueOf throws
			// NumberFormatException in both cases.
			result = Integer.valueOf(str);
		} catch (NumberFormatException e) {
			result = 9999;
		}
		return result;
	}
	
	/**
	 * 判断是不是注释行
	 * @param line
	 * @return 如果返回是true表示是注释行
	 */
	public static boolean isComment(String line) {
		// A line is a comment when its first non-whitespace character is '#'; null returns false.
		return line == null ? false : getCommentPattern().matcher(line).find();
	}
	
	private static Pattern mCommentPattern = null;
	
	/**
	 * 取注释行表达式
	 * @return
	 */
	private synchronized static Pattern getCommentPattern() {
		// Compiled once on first use; the method is synchronized so concurrent first calls do not
		// both assign the field.
		if (mCommentPattern == null) {
			// 去掉空格及tab，以#开头的为注释
			mCommentPattern = Pattern.compile("^\\s*#");
		}
		return mCommentPattern;
	}

}
