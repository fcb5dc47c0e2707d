/*
 * Stand-in for the app's SOAP web service, which can't be had here: a JDK-only program that
 * listens on localhost:18080 (the address ALLVARIABLE holds) and answers each operation that
 * DbAndroidTool and the activities call, from data.xml, keeping users and favourites while it
 * runs, and serves the pictures in pics/. Start it from the project root:
 *   java stubs/dbserver/DbServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DbServer {
	static final int PORT = 18080;
	static final File DIR = new File("stubs/dbserver");
	// 每条记录按此顺序输出实体Data的字段
	static final String[] FIELDS = { "paperid", "paperName", "paperUpdateTime", "paperTbName",
			"paperFirstPic", "paperAllPage", "paperType", "paperInfo", "paperClassify", "paperArea",
			"paperIsNowTime" };

	private static Document db;
	private static int nextId = 1;

	public static void main(String[] args) throws Exception {
		db = parse(Files.readAllBytes(new File(DIR, "data.xml").toPath()));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/dbserver", DbServer::soap);
		server.createContext("/pic/", DbServer::picture);
		server.start();
		System.out.println("DbServer on http://localhost:" + PORT + "/dbserver");
	}

	static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
	}

	// /pic/<paperid>/<文件名>：pics/下的图片
	static void picture(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File file = new File(DIR, "pics/" + path.substring(path.lastIndexOf('/') + 1));
		if (file.isFile()) {
			ex.getResponseHeaders().set("Content-Type", "image/png");
			send(ex, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	static void soap(HttpExchange ex) throws IOException {
		String op = "", ret;
		int code = 200;
		try {
			Element body = (Element) parse(ex.getRequestBody().readAllBytes())
					.getElementsByTagNameNS("*", "Body").item(0);
			Element call = children(body, null).get(0);
			op = call.getLocalName();
			Map<String, String> a = new HashMap<>();
			for (Element arg : children(call, null)) {
				a.put(arg.getLocalName(), arg.getTextContent());
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			ret = answer(op, a, base);
		} catch (Exception e) {
			ret = null;
			code = 500;
			e.printStackTrace();
		}
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ (ret == null ? "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + esc(op)
						+ "</faultstring></S:Fault>"
						: "<ns2:" + op + "Response xmlns:ns2=\"http://service.example/\"><return>" + esc(ret)
								+ "</return></ns2:" + op + "Response>")
				+ "</S:Body></S:Envelope>";
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		send(ex, code, env.getBytes(StandardCharsets.UTF_8));
	}

	static String answer(String op, Map<String, String> a, String base) throws Exception {
		String arg0 = a.get("arg0"), arg1 = a.get("arg1"), arg2 = a.get("arg2"), arg3 = a.get("arg3");
		switch (op) {
		case "login": {
			Element u = user(arg0);
			if (u == null || !u.getAttribute("password").equals(arg1)) {
				return "Fail";
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			return "<user>" + tag("id", String.valueOf(all("user").indexOf(u) + 1)) + tag("uname", arg0)
					+ tag("phone", u.getAttribute("phone")) + tag("logintime", now)
					+ tag("deadlin", u.getAttribute("deadlin")) + tag("pageVal", u.getAttribute("pageVal"))
					+ tag("jigou", u.getAttribute("jigou")) + "</user>";
		}
		case "reg": {
			Element r = parse(arg0.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
			String name = text(r, "username");
			if (user(name) != null) {
				return "Fail userExist";
			}
			add("user", "username", name, "password", text(r, "userpassword"), "phone", text(r, "phone"),
					"jigou", "暂无信息", "deadlin", "", "pageVal", "0");
			return "Success";
		}
		case "enterIndex":
		case "selIndexByClassify": {
			// 该类型各报刊的当期，按日期从新到旧，最多num条；分类取自该类型的所有记录
			List<Element> now = new ArrayList<>();
			Set<String> classifies = new LinkedHashSet<>();
			for (Element d : all("data")) {
				if (d.getAttribute("paperType").equals(arg0)) {
					classifies.add(d.getAttribute("paperClassify"));
					if (d.getAttribute("paperIsNowTime").equals("1")
							&& (arg2 == null || d.getAttribute("paperClassify").equals(arg2))) {
						now.add(d);
					}
				}
			}
			now.sort((x, y) -> y.getAttribute("paperUpdateTime").compareTo(x.getAttribute("paperUpdateTime")));
			return list(now.subList(0, Math.min(now.size(), Integer.parseInt(arg1))),
					arg2 == null ? "classify" : null, classifies, base);
		}
		case "searchAppPaper": {
			List<Element> found = new ArrayList<>();
			for (Element d : all("data")) {
				if (d.getAttribute("paperType").equals(arg1) && d.getAttribute("paperName").contains(arg0)) {
					found.add(d);
				}
			}
			return list(found, null, null, base);
		}
		case "selReviewPaper": {
			// 同名报刊的各期，arg1为年份，""为全部
			List<Element> issues = new ArrayList<>();
			Set<String> years = new LinkedHashSet<>();
			for (Element d : all("data")) {
				if (d.getAttribute("paperType").equals(arg2) && d.getAttribute("paperName").equals(arg0)) {
					String year = d.getAttribute("paperUpdateTime").substring(0, 4);
					years.add(year);
					if (arg1.isEmpty() || year.equals(arg1)) {
						issues.add(d);
					}
				}
			}
			return list(issues, "year", years, base);
		}
		case "selAppPaperPic": {
			for (Element d : all("data")) {
				if (d.getAttribute("paperid").equals(arg0) && d.getAttribute("paperType").equals(arg2)) {
					Element f = fav(arg3, arg0, arg2);
					StringBuilder sb = new StringBuilder("<paper>")
							.append(tag("paperIsSc", f == null ? "0" : f.getAttribute("id")))
							.append(tag("papername", d.getAttribute("paperName")));
					for (Element p : children(d, "page")) {
						sb.append("<paperPic>").append(tag("paperPicUrl", pic(base, d, p.getTextContent())))
								.append("</paperPic>");
					}
					return sb.append("</paper>").toString();
				}
			}
			return "Fail";
		}
		case "collection": {
			if (user(arg0) == null || fav(arg0, arg1, a.get("arg5")) != null) {
				return "0";
			}
			return add("fav", "id", String.valueOf(nextId++), "user", arg0, "paperid", arg1, "papername", arg2,
					"tbname", arg3, "picUrl", a.get("arg4"), "type", a.get("arg5"), "updateTime", a.get("arg6"))
					.getAttribute("id");
		}
		case "delOneCollection": {
			Element f = fav(arg1, arg2, arg3);
			if (f == null || !f.getAttribute("id").equals(arg0)) {
				return "Fail";
			}
			f.getParentNode().removeChild(f);
			return "Success";
		}
		case "delCollection": {
			if (user(arg0) == null) {
				return "Fail";
			}
			for (Element f : all("fav")) {
				if (f.getAttribute("user").equals(arg0) && f.getAttribute("type").equals(arg1)) {
					f.getParentNode().removeChild(f);
				}
			}
			return "Success";
		}
		case "selCollection":
			// 收藏的报纸列在Papers下，杂志列在Mazs下
			return "<Collections>" + favs(arg0, "paper", "Papers", "Paper") + favs(arg0, "mgz", "Mazs", "Mgz")
					+ "</Collections>";
		case "sysPicUrl":
			return base + "/pic/0/erweima.png";
		default:
			throw new IllegalArgumentException("no operation " + op);
		}
	}

	// 列表XML：分类或年份，再是每条记录的Data字段
	static String list(List<Element> datas, String tag, Set<String> names, String base) {
		StringBuilder sb = new StringBuilder("<list>");
		if (tag != null) {
			for (String name : names) {
				sb.append(tag(tag, name));
			}
		}
		for (Element d : datas) {
			sb.append("<data>");
			for (String field : FIELDS) {
				String value = field.equals("paperAllPage") ? String.valueOf(children(d, "page").size())
						: field.equals("paperFirstPic") ? pic(base, d, d.getAttribute(field)) : d.getAttribute(field);
				sb.append(tag(field, value));
			}
			sb.append("</data>");
		}
		return sb.append("</list>").toString();
	}

	static String favs(String user, String type, String listTag, String itemTag) {
		StringBuilder sb = new StringBuilder("<" + listTag + ">");
		for (Element f : all("fav")) {
			if (f.getAttribute("user").equals(user) && f.getAttribute("type").equals(type)) {
				sb.append("<" + itemTag + ">");
				for (String field : new String[] { "id", "paperid", "papername", "tbname", "picUrl", "updateTime" }) {
					sb.append(tag(field, f.getAttribute(field)));
				}
				sb.append("</" + itemTag + ">");
			}
		}
		return sb.append("</" + listTag + ">").toString();
	}

	static String pic(String base, Element data, String file) {
		return base + "/pic/" + data.getAttribute("paperid") + "/" + file;
	}

	static Element user(String name) {
		for (Element u : all("user")) {
			if (u.getAttribute("username").equals(name)) {
				return u;
			}
		}
		return null;
	}

	static Element fav(String user, String paperid, String type) {
		for (Element f : all("fav")) {
			if (f.getAttribute("user").equals(user) && f.getAttribute("paperid").equals(paperid)
					&& f.getAttribute("type").equals(type)) {
				return f;
			}
		}
		return null;
	}

	static Element add(String name, String... attrs) {
		Element e = db.createElement(name);
		for (int i = 0; i < attrs.length; i += 2) {
			e.setAttribute(attrs[i], attrs[i + 1] == null ? "" : attrs[i + 1]);
		}
		db.getDocumentElement().appendChild(e);
		return e;
	}

	static List<Element> all(String name) {
		return children(db.getDocumentElement(), name);
	}

	static List<Element> children(Node parent, String name) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element
					&& (name == null || name.equals(((Element) nodes.item(i)).getTagName()))) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	static String text(Element parent, String name) {
		return children(parent, name).get(0).getTextContent();
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
