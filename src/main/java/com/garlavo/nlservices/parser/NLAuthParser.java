package com.garlavo.nlservices.parser;

import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.nlservices.bean.NLAuthentication;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NLAuthParser extends BaseResopnseParser{

	private NLAuthParser() {
		super();
	}

	/**
	 * <response>
	 * <error>
	 *     <code>1</code>
	 *     <message><![CDATA[success]]></message>
	 * </error>
	 * <data>
	 *     <accountid>...</accountid> 
	 *     <email>...</email> //用户邮箱 
	 *     <username>...</username> //返回用户名 
	 *     <token>...</token> //返回鉴权token
	 *     <timestamp>...</timestamp> //返回md5时间戳 
	 *     <flag>1</flag> //标识添加设备为新设备（1），更新设备最后登录时间为已存在旧设备（2）
	 * </data>
	 * </response>
	 * @param xml response xml
	 * @return the parsed authentication, or null if the xml can't be parsed
	 */
	public static NLAuthentication parse(String xml) {
		NLAuthentication auth = null;
		try {
			Document document = DOMParser.parseFromXml(xml);
			Element root = document.getDocumentElement();
			
			// The object is built even without a data element; then the data map is null.
			auth = new NLAuthentication();
			auth.setRawData(xml);
			
			Element eleData = (Element) DOMUtil.getChildNode(root, "data");
			HashMap<String, String> params = parseParams(eleData);
			auth.setDataMap(params);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		// Null only when the xml fails to parse.
		return auth;
	}
}
