/*
 * Keeps the service endpoint, the operation names, the three content-type codes and a page size as
 * private constants that are read only through static getters. DbAndroidTool builds its HTTP
 * transport from getUrl() on every SOAP call.
 */
package com.example.entity;

/**
 * 全局变量：webService地址、方法名、类型和每页数量
 */
public class ALLVARIABLE {
	// webService地址（本机）
	private static final String URL = "http://localhost:18080/dbserver";
	/**
	 * Operation names in the form a SoapObject takes as its method name.
	 */
	private static final String SYSPICURL = "sysPicUrl";
	private static final String LOGIN = "login";
	private static final String ENTERINDEX = "enterIndex";
	private static final String SELINDEXBYCLASSIFY = "selIndexByClassify";
	private static final String SEARCHAPPPAPER = "searchAppPaper";
	private static final String DELCOLLECTION = "delCollection";
	private static final String DELONECOLLECTION = "delOneCollection";
	// 报纸、杂志、书的类型
	private static final String PTYPE = "paper";
	/**
	 * The tests see these codes as the "type" extra passed to the reader and as the "searchPage"
	 * extra passed to search.
	 */
	private static final String MTYPE = "mgz";
	private static final String BTYPE = "book";
	// 每页显示的数量
	private static final int NUM = 20;

	/**
	 * Changing URL redirects every call made through DbAndroidTool.webServiceXmlStr.
	 */
	public static String getUrl() {
		return URL;
	}

	public static String getSyspicurl() {
		return SYSPICURL;
	}

	public static String getLogin() {
		return LOGIN;
	}

	public static String getEnterindex() {
		return ENTERINDEX;
	}

	public static String getSelindexbyclassify() {
		return SELINDEXBYCLASSIFY;
	}

	public static String getSearchapppaper() {
		return SEARCHAPPPAPER;
	}

	public static String getDelcollection() {
		return DELCOLLECTION;
	}

	public static String getDelonecollection() {
		return DELONECOLLECTION;
	}

	public static String getPtype() {
		return PTYPE;
	}

	public static String getMtype() {
		return MTYPE;
	}

	public static String getBtype() {
		return BTYPE;
	}

	/**
	 * Returns the page size of 20 items.
	 */
	public static int getNum() {
		return NUM;
	}

}
