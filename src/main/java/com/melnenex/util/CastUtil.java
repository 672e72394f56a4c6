/*
 * Static conversion helpers between strings, integers, longs, timestamps and JSON arrays. Each
 * catches any exception and returns a fallback instead of throwing: null for parsed numbers,
 * timestamps and the JSON array, and an empty string for number-to-text conversions.
 */
package com.melnenex.util;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;

public class CastUtil {
	/**
	 * 将List<String>转化为Array
	 * @param list
	 * @return
	 */
	static public JSONArray stringList2Ary(ArrayList<String> list){
		try{
			JSONArray jary = new JSONArray();
			for (String s : list) {
	            jary.put(s);
	        }
			return jary;
		}catch(Exception e){
			// A null list makes the for-each throw, so null is returned here.
			return null;
		}
	}
	
	/**
	 * 字符串转整型
	 * @param str
	 * @return
	 */
	static public Integer Str2Int(String str){
		Integer re = null;
		try{
			// Non-numeric, overflowing or null input, e.g. "12a" or "3000000000", leaves re null.
			re = Integer.parseInt(str);
		}catch(Exception e){}
		return re;
	}
	
	/**
	 * 整型转字符串
	 * @param i
	 * @return
	 */
	static public String Int2Str(Integer i){
		String re = "";
		try{
			// A null Integer throws on unboxing, so the empty string is returned.
			re = Integer.toString(i);
		}catch(Exception e){}
		return re;
	}
	
	/**
	 * 时间戳转字符串
	 * @param timestamp
	 * @return
	 */
	static public String StampToStr(Timestamp timestamp){
		String re = null;
		try{
			// Gives epoch milliseconds as text; a null timestamp gives null.
			re = Long.toString(timestamp.getTime());			
		}catch(Exception e){}
		return re;
	}
	
	/**
	 * 字符串转时间戳
	 * @param str
	 * @return
	 */
	static public Timestamp LongToStamp(String str){
		Timestamp re = null;
		try{
			// The text must be whole epoch milliseconds; "abc" gives null.
			Long t = Long.parseLong(str);
			re = new Timestamp(t);
		}catch(Exception e){}
		return re;
	}
	
	/**
	 * Long转时间戳
	 * @param t
	 * @return
	 */
	static public Timestamp LongToStamp(Long t){
		Timestamp re = null;
		try{
			re = new Timestamp(t);
		}catch(Exception e){}
		return re;
	}
	
	/**
	 * 字符串转Long
	 * @param str
	 * @return
	 */
	static public Long StrToLong(String str){
		Long i = null;
		try{
			 i = Long.parseLong(str);	
		}catch(Exception e){}
		return i;
	}
	
	/**
	 * Long转字符串
	 * @param l
	 * @return
	 */
	static public String LongToStr(Long l){
		String str = "";
		try{
			 str = Long.toString(l);	
		}catch(Exception e){}
		return str;
	}
}
