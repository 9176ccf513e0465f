/*
 * Static string helpers for left padding, null normalization, URL encoding and decoding,
 * formatting the current time, and stripping HTML tags before decoding hex character references.
 * Several swallow exceptions and return an empty or partly processed string instead of throwing.
 */
package com.sytalix.android.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	//空文字
	public static final String Empty = "";
	//改行コード
	public static final String Br = "\n";
	//Jsonのnull
	public static final String JsonNull = "null";

	public static String padLeft(String base , String character ,int digit) {
		// Concatenating with "" turns a null base into "null", which pads as four characters.
		String workbase = "" + base;
		int diff = digit - workbase.length();
		if (diff <= 0) {
			return workbase;
		} else {
			// Prepends diff copies of character, e.g. padLeft("7","0",3) gives diff 2 and "007"; a
			// multi-character pad overshoots digit.
			StringBuffer pad = new StringBuffer(diff);
			pad.append(character);
			for (int i = 1; i < diff; i++) {
				pad.append(character);
			}

			return pad + workbase;
		}
	}
	public static String null2string(String str){
		if(str==null){return Empty;}
		if(str.equals(JsonNull)){return Empty;}
		return str;
	}
	public static String url2encode(String str)
	{
		try{
			return URLEncoder.encode(str, "UTF-8");
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public static String url2decode(String str)
	{
		try{
			// Decoding as ISO-8859-1 maps each escaped byte to one char, and re-encoding those
			// bytes as UTF-8 joins multi-byte sequences into single characters.
			final String dec = URLDecoder.decode(str, "ISO-8859-1");
			return new String(dec.getBytes("ISO-8859-1"),"UTF-8");
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public static String date2string(String format){
		long systemTime = System.currentTimeMillis();
		Date date = new Date(systemTime);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	public static String htmlTagRemover(String htmlStr){
		// Non-greedy with DOTALL, so each match ends at the first > and tags spanning line breaks
		// are removed too.
		String REGEX_TAG = "<.+?>";

		Pattern p = Pattern.compile(REGEX_TAG,Pattern.DOTALL);
		Matcher m = p.matcher(htmlStr);
		htmlStr = m.replaceAll("");
		try{
			htmlStr = htmlconvert(htmlStr);
		}catch(Exception e){}
		return htmlStr;
	}
	// "&#xXXXX;" 形式の文字参照を文字に変換する
	private static String htmlconvert(String str){
		String[] replace_str = str.split("&#x");
		String result = Empty;
		for(int i =0;i < replace_str.length ;i++){
			int end = replace_str[i].indexOf(";");
			// Pieces without ';' are copied unchanged; a non-hex body throws, which htmlTagRemover
			// catches, returning the tag-stripped text undecoded.
			if(i > 0 && end != -1){
				String replace = replace_str[i].substring(0, end).trim();
				String rest = replace_str[i].substring(end + 1);
				if(replace.length() > 4){
					// Only the first four hex digits of a longer reference are taken.
					String add_char =replace.substring(0, 4);
					result += String.valueOf((char)Integer.parseInt(add_char,16))+replace.substring(4)+rest;
				}else{
					result += String.valueOf((char)Integer.parseInt(replace,16))+rest;
				}
			}else{
				result += replace_str[i];
			}
		}
		return result;
	}
	public static String singlequote(String str){
		return "'"+str+"'";
	}
}
