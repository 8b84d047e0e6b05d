/*
 * Reads XML config files from the app's assets into a ContainerConfig. The root element may hold
 * params, pages and tabs sections and may name another asset in its next attribute, which is
 * parsed into the same object, so a chain of files merges with later files overwriting earlier
 * keys. Attribute values starting with @string/ are replaced with the app's string resource of
 * that name, found by reflection on the generated R$string class.
 */
package com.garlavo.framework.application.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("unused")
public class ContainerConfigParser {

	private static final String I18N_PREFIX = "@string/";

	private static final int I18N_LENGTH = I18N_PREFIX.length();

	private final Context mContext;

	private final AssetManager mAssetManager;

	private final Class<?> mRStringClass;

	private final DocumentBuilder mDocumentBuilder;

	/**
	 * Throws IllegalStateException at construction when the package has no R$string class, since
	 * i18n depends on it.
	 */
	public ContainerConfigParser(Context context) {
		mContext = context;
		mAssetManager = context.getAssets();
		String name = context.getPackageName() + ".R$string";
		try {
			mRStringClass = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Failed to load class: " + name, e);
		}

		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setCoalescing(true);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		try {
			mDocumentBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Failed to create document builder.", e);
		}
	}

	public void parse(String config, ContainerConfig out) {
		if (config != null) {
			try {
				// The one DocumentBuilder is reused across files, so it is reset before each
				// parse.
				mDocumentBuilder.reset();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
			InputStream inputStream = null;
			try {
				inputStream = mAssetManager.open(config);
				final String next = parse(mDocumentBuilder.parse(inputStream), out);
				// Follows the next attribute; a null name ends the chain.
				parse(next, out);
			} catch (IOException e) {
				throw new IllegalStateException("Failed to parse config.", e);
			} catch (SAXException e) {
				throw new IllegalStateException("Failed to parse config.", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignore) {
						ignore.printStackTrace();
					}
				}
			}
		}
	}

	private String parse(Document document, ContainerConfig out) {
		String next = null;
		final Element container = document.getDocumentElement();
		if (container != null) {
			// use="false" skips this file's sections, but its next link is still followed.
			if (getBoolenAttribute(container, "use", true)) {
				final NodeList nodes = container.getChildNodes();
				final int size = nodes.getLength();
				Node node;
				String nodeName;
				for (int i = 0; i < size; i++) {
					node = nodes.item(i);
					if (node instanceof Element) {
						nodeName = node.getNodeName();
						if ("params".equals(nodeName)) {
							parseParams((Element) node, out);
						} else if ("pages".equals(nodeName)) {
							parsePages((Element) node, out);
						} else if ("tabs".equals(nodeName)) {
							parseTabs((Element) node, out);
						}
					}
				}
			}
			// DOM getAttribute returns an empty string for a missing attribute, so a blank or
			// absent next becomes null.
			final String n = container.getAttribute("next");
			if (n != null) {
				next = n.trim();
				if (next.length() <= 0) {
					next = null;
				}
			}
		}
		return next;
	}

	private void parseParams(Element params, ContainerConfig out) {
		out.params = parseParams(params, out.params);
	}

	private void parsePages(Element pages, ContainerConfig out) {
		// getElementsByTagName searches all descendants, so nested page elements are also found.
		// Pages without a non-blank id are skipped; a repeated id replaces the earlier page.
		final NodeList ps = pages.getElementsByTagName("page");
		final int s = ps.getLength();
		if (s > 0) {
			Node node;
			Element e;
			for (int i = 0; i < s; i++) {
				node = ps.item(i);
				if (node instanceof Element) {
					e = (Element) node;
					final Page page = new Page();
					page.id = e.getAttribute("id");
					if (page.id != null) {
						page.id = page.id.trim();
						if (page.id.length() > 0) {
							page.className = e.getAttribute("className");
							page.name = i18n(e.getAttribute("name"));
							page.blank = getBoolenAttribute(e, "blank", false);
							// Collects every param under the page into a new map for it.
							page.params = parseParams(e, page.params);
							if (out.pages == null) {
								out.pages = new HashMap<String, Page>();
							}
							out.pages.put(page.id, page);
						}
					}
				}
			}
		}
	}

	/**
	 * A missing group attribute gives the empty-string group. The list for the group is created on
	 * the first tab and put into out.tabs, replacing any list stored for that group by an earlier
	 * tabs element.
	 */
	private void parseTabs(Element tabs, ContainerConfig out) {
		final NodeList ts = tabs.getElementsByTagName("tab");
		final int s = ts.getLength();
		if (s > 0) {
			final String group = tabs.getAttribute("group");
			ArrayList<Tab> list = null;
			Node node;
			Element e;
			Tab tab;
			for (int i = 0; i < s; i++) {
				node = ts.item(i);
				if (node instanceof Element) {
					e = (Element) node;
					tab = new Tab();
					tab.id = e.getAttribute("id");
					tab.text = i18n(e.getAttribute("text"));
					tab.style = e.getAttribute("style");
					tab.group = group;
					tab.options = i18n(e.getAttribute("options"));
					tab.params = parseParams(e, tab.params);
					final String pages = e.getAttribute("pages");
					if (pages != null) {
						// Example: pages="home, news,,list" gives pages [home, news, list] with
						// home as defaultPage; empty entries are skipped.
						final String[] ps = pages.split(",");
						for (String page : ps) {
							if (page != null) {
								page = page.trim();
								if (page.length() > 0) {
									if (tab.defaultPage == null) {
										tab.defaultPage = page;
									}
									if (tab.pages == null) {
										tab.pages = new ArrayList<String>();
									}
									tab.pages.add(page);
								}
							}
						}
					}
					if (list == null) {
						if (out.tabs == null) {
							out.tabs = new HashMap<String, ArrayList<Tab>>();
						}
						out.tabs.put(group, list = new ArrayList<Tab>());
					}
					list.add(tab);
				}
			}
		}
	}

	/**
	 * Adds each param with a non-blank key and a non-empty value to params, creating the map only
	 * when needed, so null comes back when there is nothing to add and params was null. Later
	 * params overwrite earlier ones with the same key.
	 */
	private HashMap<String, String> parseParams(Element parent, HashMap<String, String> params) {
		final NodeList els = parent.getElementsByTagName("param");
		final int s = els.getLength();
		HashMap<String, String> p = params;
		if (s > 0) {
			Node node;
			Element param;
			String key;
			String value;
			for (int i = 0; i < s; i++) {
				node = els.item(i);
				if (node instanceof Element) {
					param = (Element) node;
					key = param.getAttribute("key");
					if (key != null) {
						key = key.trim();
						if (key.length() > 0) {
							value = param.getAttribute("value");
							if (value != null && value.length() > 0) {
								if (p == null) {
									p = new HashMap<String, String>();
								}
								p.put(key, i18n(value));
							}
						}
					}
				}
			}
		}
		return p;
	}

	//
	// i18n ----------->
	//

	private String i18n(String value) {
		// Example: "@string/title" reads the static int field title of R$string and returns
		// getString for that id. An unknown name throws IllegalArgumentException; a
		// SecurityException becomes IllegalStateException.
		String result;
		if (value == null || !value.startsWith(I18N_PREFIX)) {
			result = value;
		} else {
			final String key = value.substring(I18N_LENGTH);
			try {
				int id = mRStringClass.getField(key).getInt(null);
				result = mContext.getString(id);
			} catch (SecurityException e) {
				throw new IllegalStateException(e);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		return result;
	}

	//
	// Tool ----------->
	//

	private static boolean getBoolenAttribute(Element e, String key, boolean defValue) {
		// Missing or blank attributes give defValue; any other text is false unless it equals true
		// ignoring case, so "yes" is false.
		boolean value = defValue;
		final String attr = e.getAttribute(key);
		if (attr != null) {
			final String trim = attr.trim();
			final int length = trim.length();
			if (length > 0) {
				value = Boolean.parseBoolean(trim);
			}
		}
		return value;
	}

}
