package com.garlavo.common.parser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * This class parses a string that contains attributes data with a specific format and provides
 * utility methods to access it.
 * <p/>
 * <p/>
 * Acceptable attribute name pattern is: [<i>attr_name</i>]<br/>
 * Acceptable symbol pattern is: "<i>any symbol</i>"
 * <p/>
 * <p/>
 * The acceptable format of attribute data are: <br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * [<i>attr_name</i>] <i>symbol</i> [<i>attr_value</i>] (i.e. name_1 = val_1)<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * [<i>attr_name</i>] <i>symbol</i> "<i>attr_value</i>" (i.e. name_1 = "val_1")<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * "<i>attr_name</i>" <i>symbol</i> [<i>attr_value</i>] (i.e. "name_1" = val_1)<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * "<i>attr_name</i>" <i>symbol</i> "<i>attr_value</i>" (i.e. "name_1" = "val_1")
 * <p/>
 * <p/>
 * <p/>
 * In a string, multiple attributes data are allowed to use below separators: <ul> <li>Comma
 * character: i.e. 'name1=val1, name2=val2'</li> <li>Semicolon character: i.e. 'name1=val1;
 * name2=val2; name3=100'</li> <li>Space character: i.e. 'name1=val1 name2=val2'</li> <ul/></p>
 */
public class AttributesParser {

	/**
	 * Stays null when no source regex is given; parse then works on the whole input string.
	 */
	private final Pattern sourcePattern;

	private final Pattern attributePattern;

	/**
	 * One map, reused by every parse call. The map returned by parse is this same instance, so the
	 * next parse clears and overwrites it.
	 */
	private final HashMap<String, String> attributes;

	public AttributesParser(String excludedChars, String symbol) {
		this(excludedChars, symbol, null);
	}

	public AttributesParser(String excludedChars, String symbol, String sourceRegex) {
		sourcePattern = generatePattern(sourceRegex);
		attributePattern = generatePattern(excludedChars, symbol);
		attributes = new HashMap<String, String>();
	}

	/**
	 * Synchronized because the shared map is cleared and refilled in place. Unquoted pairs are
	 * split only by the characters in excludedChars.
	 */
	public synchronized HashMap<String, String> parse(String attrStr) {
		attributes.clear();

		if (sourcePattern != null) {
			Matcher sourceMatcher = sourcePattern.matcher(attrStr);
			// The input is narrowed to group 1 only when the whole string matches and the regex
			// has exactly one group. Otherwise the full input is parsed.
			if (sourceMatcher.matches() && sourceMatcher.groupCount() == 1) {
				attrStr = sourceMatcher.group(1);
			}
		}

		Matcher matcher = attributePattern.matcher(attrStr);
		String attr;
		String val;
		while (matcher.find()) {
			attr = matcher.group(1);
			// Group 1 is set for a quoted name and group 2 for an unquoted one. A match with
			// neither is skipped.
			if (attr == null) {
				attr = matcher.group(2);
				if (attr == null) {
					continue;
				}
			}
			val = matcher.group(3);
			if (val == null) {
				val = matcher.group(4);
			}
			if (val != null) {
				val = val.trim();
				// A blank value is stored as null, but the name is still added as a key.
				if (val.length() == 0) {
					val = null;
				}
			}
			// Names are trimmed. A repeated name keeps the last value found.
			attributes.put(attr.trim(), val);
		}
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	private Pattern generatePattern(String sourceRegex) {
		return (sourceRegex == null) ? null : Pattern.compile(sourceRegex);
	}

	/**
	 * excludedChars is pasted unescaped inside a character class and symbol is pasted as raw
	 * regex. Characters that are special in either position must be escaped by the caller.
	 */
	private Pattern generatePattern(String excludedChars, String symbol) {
		// name and value are each either a quoted string or a run of characters not in excludedChars
		StringBuffer sb = new StringBuffer(82);
		sb.append("(?:\"((?:\\\\.|[^\"\\\\])+)\"|((?:\\\\.|[^").append(excludedChars).append("\"\\\\])+))\\s*")
				.append(symbol).append("\\s*(?:\"((?:\\\\.|[^\"\\\\])+)\"|((?:\\\\.|[^").append(excludedChars).
				append("\"\\\\])+))");
		return Pattern.compile(sb.toString());
	}
}
