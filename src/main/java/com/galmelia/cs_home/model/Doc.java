/*
 * One record as a String-to-String HashMap, keyed by column name.
 */
package com.galmelia.cs_home.model;

import java.util.HashMap;

/**
 * 列表中的一条记录(键值均为字符串),如航班的 flight、starttime、endtime
 * 
 */
public class Doc extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
