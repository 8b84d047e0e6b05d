package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {

	public static Object parseFromUrl(String url) throws ParserException {
		validateUrl(url);
		String data = HttpDataService.getRemoteData(url);
		return parseFromJSON(data);
	}

	/**
	 * Only an object or an array is accepted at the top level. A bare string, number or literal
	 * raises ParserException.
	 */
	public static Object parseFromJSON(String jsonData) throws ParserException {
		try {
			String formatted = formatJSJSON(jsonData);
			Object value = (new JSONTokener(formatted)).nextValue();
			if(value instanceof JSONObject || value instanceof JSONArray) {
				return value;
			} else {
				throw new ParserException("Error JSON format: " + jsonData);
			}
		} catch(JSONException e) {
			throw new ParserException("Error JSON format: " + jsonData, e);
		}
	}

	public static JSONObject parseObjectFromUrl(String url) throws ParserException {
		validateUrl(url);
		String data = HttpDataService.getRemoteData(url);
		return parseObjectFromJSON(data);
	}

	public static JSONObject parseObjectFromJSON(String jsonData) throws ParserException {
		try {
			return new JSONObject(formatJSJSON(jsonData));
		} catch(JSONException e) {
			throw new ParserException(e);
		}
	}

	public static JSONArray parseArrayFromUrl(String url) throws ParserException {
		validateUrl(url);
		String data = HttpDataService.getRemoteData(url);
		return parseArrayFromJSON(data);
	}

	public static JSONArray parseArrayFromJSON(String jsonData) throws ParserException {
		try {
			return new JSONArray(formatJSJSON(jsonData));
		} catch(JSONException e) {
			throw new ParserException(e);
		}
	}

	/**
	 * <p/>
	 * This formatter transforms a strict JS-JSON-formatted data to a standard JSON-qualified
	 * format.
	 * <p/>
	 * <p/>
	 * For example, below formats get formatted correctly:
	 * <ol>
	 * <li>"variable={JsonData}"</li>
	 * <li>"variable={JsonData};"</li>
	 * <li>"var variable={JsonData}"</li>
	 * <li>"var variable={JsonData};"</li>
	 * </ol>
	 * <p/>
	 * <p/>
	 * NOTE, it does basic verification as the limitation of the algorithm.
	 */
	public static String formatJSJSON(String jsData) throws ParserException {
		if(jsData == null) {
			throw new ParserException("JSON data cannot be null.");
		}
		jsData = jsData.trim();
		final int len = jsData.length();
		if(len <= 0) {
			throw new ParserException("JSON data cannot be empty.");
		}
		// The scan stops at the first '=', or at the first '{' or quote, whichever comes first. So
		// an '=' inside the JSON body is not taken as an assignment. Example: "var x = {"a":1};"
		// becomes "{"a":1}", while "{"k":"a=b"}" is left unchanged.
		int jsonStart = -1;
		char ch;
		for(int i = 0; i < len; i++) {
			ch = jsData.charAt(i);
			if(ch == '=') {
				jsonStart = i;
				break;
			} else if(ch == '{' || ch == '\'' || ch == '"') {
				// NOTE, it does not consider some extreme cases, for examples:
				// '{' exists in a statement
				// '"', '\'' exists in a statement
				break;
			}
		}
		if(jsonStart >= 0) {
			jsData = jsData.substring(jsonStart + 1).trim();
			// Only one trailing semicolon is removed.
			if(jsData.endsWith(";")) {
				jsData = jsData.substring(0, jsData.length() - 1).trim();
			}
		}
		return jsData;
	}

	/**
	 * Checks only for null or empty, not for URL syntax.
	 */
	private static void validateUrl(String url) throws ParserException {
		if(url == null || url.length() == 0) {
			throw new ParserException("URL cannot be null or empty.");
		}
	}
}
