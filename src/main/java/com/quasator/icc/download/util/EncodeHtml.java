/*
 * Escapes a string for HTML by replacing each entry of unsafe with the entry at the same index of
 * safe, so the two arrays must stay the same length and order.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.util.StringUtils;

/**
 *
 * 给输出到HTML页面的字串作基本的转义
 */
public class EncodeHtml {

	
	/** unsafe 需要转换的字符 */
	public static final String [] unsafe = {"&","<",">","\"","'","\\", " ", "/"};
	/** 转换后的安全字符 */
	public static final String [] safe = {"&amp;","&lt;","&gt;","&quot;","&#39;","&#92;","&nbsp;","&#x2F;"};

	public static String escape(String s){
		if (StringUtils.isBlank(s)) {
			return "";
		}
		
		// "&" must be replaced first, so "<" becomes "&lt;" rather than "&amp;lt;".
		for(int i=0;i < unsafe.length;i++){
			s = s.replace(unsafe[i], safe[i]);
		}
		return s;
	}
	
	/**
	 * Truncation happens before escaping, so an entity is never cut; e.g. "abcdef" with max 3
	 * gives "abc...", and a max of 0 or less never truncates.
	 */
	public static String escape(String s, int max){
	   if(max > 0 && s.length() > max){
		   return escape(s.substring(0, max))+"...";
	   }else{
	       return escape(s);
	   }

	}
	
}
