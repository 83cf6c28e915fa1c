/*
 * Helpers for an XmlPullParser: reading an element's text and leaving the parser on the end tag,
 * and finding an attribute value by name without regard to case.
 */
package com.mivorio.dev260045.app448077;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
	public static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
		final String result = parser.nextText();
		// If nextText has not left the parser on END_TAG, nextTag advances it to the next tag.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}
	
	public static String readAttribute(final XmlPullParser parser, final String attributeName) {
		String result = "";
		// A null or empty name, or no matching attribute, yields the empty string; among matches,
		// the lowest index wins.
		if (null != attributeName && !"".equals(attributeName)) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String currentAttributeName = parser.getAttributeName(i);
				if (attributeName.equalsIgnoreCase(currentAttributeName)) {
					return parser.getAttributeValue(i);
				}
			}
		}
		return result;
	}
}
