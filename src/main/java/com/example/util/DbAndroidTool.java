/*
 * Wraps the SOAP web service. Each query builds a SoapObject in a single namespace, names its
 * arguments arg0, arg1 and so on, and posts it synchronously. The response text comes back, or ""
 * on any failure. dom4j parsers then turn that XML into the row maps the grids use or into string
 * arrays for the lists. The calls block on the network; WebServiceTask runs one of them on a
 * background thread. rtCollection fetches, parses and downloads each cover in one pass.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.example.entity.ALLVARIABLE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用webService并解析返回的XML
 */
public class DbAndroidTool {
	/**
	 * Namespace of every SoapObject built by call.
	 */
	private static final String NAMESPACE = "http://service.example/";

	// 调用webService，返回结果字符串，失败时返回""
	public static String webServiceXmlStr(SoapObject object) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// SOAP 1.1 envelope. getResponse returns the first response property, and its toString is
		// the XML the parsers read.
		envelope.setOutputSoapObject(object);
		HttpTransportSE ht = new HttpTransportSE(ALLVARIABLE.getUrl());
		try {
			ht.call(null, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 在后台线程调用webService，结果在主线程交给onPostExecute
	public static abstract class WebServiceTask extends AsyncTask<SoapObject, Void, String> {
		@Override
		protected String doInBackground(SoapObject... objects) {
			// execute must receive at least one SoapObject; only the first one is sent.
			return webServiceXmlStr(objects[0]);
		}
	}

	// 以arg0、arg1……为参数调用webService方法
	private static String call(String method, Object... args) {
		SoapObject object = new SoapObject(NAMESPACE, method);
		// Names are positional. call("login", a, b) sends arg0=a and arg1=b, so the argument order
		// must match the server method's parameter order.
		for (int i = 0; i < args.length; i++) {
			object.addProperty("arg" + i, args[i]);
		}
		return webServiceXmlStr(object);
	}

	// 登录
	public static String returnloginStr(String method, String uname,
			String password) {
		return call(method, uname, password);
	}

	// 将登录信息存入本地配置文件config
	public static void saveLoginInfo(Context context, String username,
			String password, String jgStr) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE).edit();
		// Only username and jgStr are stored; the password argument is not written. commit writes
		// synchronously.
		editor.putString("username", username);
		editor.putString("jgStr", jgStr);
		editor.commit();
	}

	// 首页或按分类查询，classify为null时查询全部
	public static String returnSoapObject(String method, String type, int num,
			String classify) {
		// With classify null it sends arg0=type and arg1=num; otherwise classify goes out as arg2.
		if (classify == null) {
			return call(method, type, num);
		}
		return call(method, type, num, classify);
	}

	// 解析XML中的data，得到gridview的数据
	public static ArrayList<HashMap<String, Object>> returnGridview(
			String xmlStr) throws DocumentException {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Each <data> child of the root becomes one map. paperid must be an integer string, or
		// Integer.valueOf throws a NumberFormatException that reaches the caller.
		for (Element et : DocumentHelper.parseText(xmlStr).getRootElement()
				.elements("data")) {
			// The keys papername, ItemTime and picUrl are the ones LoadImagesAdapter reads.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemPaperId", Integer.valueOf(et.elementText("paperid")));
			map.put("papername", et.elementText("paperName"));
			map.put("ItemTime", et.elementText("paperUpdateTime"));
			map.put("dbname", et.elementText("paperTbName"));
			map.put("picUrl", et.elementText("paperFirstPic"));
			list.add(map);
		}
		return list;
	}

	// 解析分类，第0项为全部
	public static String[] returnClassifies(String xmlStr)
			throws DocumentException {
		return returnList(xmlStr, "classify");
	}

	private static String[] returnList(String xmlStr, String tag)
			throws DocumentException {
		List<Element> elements = DocumentHelper.parseText(xmlStr)
				.getRootElement().elements(tag);
		// One extra slot holds the "all" label at index 0. Three matching elements give an array
		// of length 4, with element i stored at index i+1.
		String[] list = new String[elements.size() + 1];
		list[0] = "全部";
		for (int i = 0; i < elements.size(); i++) {
			list[i + 1] = elements.get(i).getText();
		}
		return list;
	}

	// 往期回顾：按报纸名称和年份查询，年份为""时查询全部
	public static String returnReXmlStr(String papername, String classify,
			String type) {
		return call("selReviewPaper", papername, classify, type);
	}

	/**
	 * Parses the same way as returnGridview, but malformed XML, including the "" failure result,
	 * gives an empty list.
	 */
	public static ArrayList<HashMap<String, Object>> returnReGridview(
			String xmlStr) {
		try {
			return returnGridview(xmlStr);
		} catch (DocumentException e) {
			e.printStackTrace();
			return new ArrayList<HashMap<String, Object>>();
		}
	}

	// 解析年份，第0项为全部
	public static String[] returnYears(String xmlStr) {
		try {
			// On bad XML the result is an empty array rather than an array holding only the "all"
			// label.
			return returnList(xmlStr, "year");
		} catch (DocumentException e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	// 按关键字搜索
	public static String renturnSearchXml(String method, String keyword,
			String type) {
		return call(method, keyword, type);
	}

	public static ArrayList<HashMap<String, Object>> returnSearchGridview(
			String xmlStr) {
		return returnReGridview(xmlStr);
	}

	// 我的收藏：listTag为列表节点名，itemTag为记录节点名
	public static ArrayList<HashMap<String, Object>> rtCollection(
			String listTag, String itemTag, String uname) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			// Fetches and parses in one step. If the root has no listTag child, element() returns
			// null and the loop throws. Any failure, such as a network error or a non-numeric id,
			// stops the loop and returns the rows built so far.
			Element root = DocumentHelper.parseText(call("selCollection", uname))
					.getRootElement();
			for (Element et : root.element(listTag).elements(itemTag)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemId", Integer.valueOf(et.elementText("id")));
				map.put("ItemPaperId", Integer.valueOf(et.elementText("paperid")));
				map.put("papername", et.elementText("papername"));
				map.put("ItemTime", et.elementText("updateTime"));
				map.put("dbname", et.elementText("tbname"));
				map.put("picUrl", et.elementText("picUrl"));
				// Each cover is downloaded synchronously inside the loop, so N rows mean one SOAP
				// call plus N image downloads.
				map.put("ItemImage", TitleBar.getBitmap(et.elementText("picUrl")));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
