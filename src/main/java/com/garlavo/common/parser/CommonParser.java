/*
 * Fetches text from a URL or HTTP task through HttpDataService and fills a caller-supplied object
 * from it. JSON, XML or custom parsing is picked by which marker interface the object implements.
 * The parse overloads differ only in how the remote data is fetched (cache flag, cache mode,
 * request parameters). All of them funnel into parseFromString, which returns the same object it
 * was given.
 */
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.JSONAutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.StringUtil;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;

public class CommonParser {

	public interface IParsableObject {}

	public interface IJSONObject extends IParsableObject {}

	public interface IXMLObject extends IParsableObject {}

	/**
	 * Implemented by objects that read the raw text themselves instead of being filled by
	 * reflection.
	 */
	public interface ISpecialObject extends IParsableObject {

		public void parse(String str) throws NotFoundException, ParserException;
	}

	public static <T extends IParsableObject> T parse(String url, T po) {
		return (T)parseFromString(HttpDataService.getRemoteData(url, null), po);
	}

	@Deprecated
	public static <T extends IParsableObject> T parse(String url, T po, boolean cache) {
		return (T)parseFromString(HttpDataService.getRemoteData(url, null, cache), po);
	}

	public static <T extends IParsableObject> T parse(String url, boolean useCache, T po) {
		return (T)parseFromString(HttpDataService.getRemoteData(url, useCache), po);
	}

	public static <T extends IParsableObject> T parse(String url, HttpDataTask.CacheMode cacheMode, T po) {
		return (T)parseFromString(HttpDataService.getRemoteData(url, null, cacheMode), po);
	}

	public static <T extends IParsableObject> T parse(String url, List<NameValuePair> params, T po) {
		return (T)parseFromString(HttpDataService.getRemoteData(url, params), po);
	}

	public static <T extends IParsableObject> T parse(HttpDataTask task, T po) {
		return (T)parseFromString(HttpDataService.getRemoteData(task), po);
	}

	/**
	 * Deprecated: get cache data of http data task based on url.
	 * */
	@Deprecated
	public static <T extends IParsableObject> T parseCache(String url, T po) {
		return (T)parseFromString(HttpDataService.getCacheData(url), po);
	}

	/**
	 * NotFoundException and ParserException are unchecked and pass to the caller. Blank data, or a
	 * null po, ends in NotFoundException.
	 */
	@SneakyThrows
	public static <T extends IParsableObject> T parseFromString(String data, T po) {
		if(!StringUtil.isBlankSpace(data)) {
			po = innerParseFromString(data, po);
			if(po != null) return po;
		}
		throw new NotFoundException("There are no data available.");
	}

	/**
	 * The checks run in order, so an object that is both an ISpecialObject and an IJSONObject is
	 * parsed by its own parse method. An object matching none of the three is returned untouched.
	 */
	private static <T extends IParsableObject> T innerParseFromString(String data, T po) throws NotFoundException, ParserException {
		if(po instanceof ISpecialObject) {
			((ISpecialObject)po).parse(data);
		} else if(po instanceof IJSONObject) {
			// Expects a JSON object at the top level. A JS assignment such as "var x={...};" is
			// also accepted, because parseObjectFromJSON strips that prefix and trailing semicolon
			// first.
			JSONAutoFill.fill(po, JSONParser.parseObjectFromJSON(data));
		} else if(po instanceof IXMLObject) {
			XMLAutoFill.fill(po, DOMParser.parseFromXml(data).getDocumentElement());
		}
		return po;
	}
}
