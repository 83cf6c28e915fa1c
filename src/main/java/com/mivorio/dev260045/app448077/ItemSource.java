package com.mivorio.dev260045.app448077;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an RSS feed into ItemBuilders: one for the channel, whose entries hold one per item. An
 * item's link is the URL of its enclosure, the episode's audio; items without one keep an empty
 * link. Where a field comes twice (a channel's image has a title too) the first wins.
 */
final class ItemSource {

    ItemBuilder read(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        ItemBuilder channel = new ItemBuilder(this, (byte) 0);
        ItemBuilder item = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                ItemBuilder target = item != null ? item : channel;
                if ("item".equals(name)) {
                    item = new ItemBuilder(this, (byte) 0);
                    channel.entries.add(item);
                } else if ("enclosure".equals(name)) {
                    if (item != null && "".equals(item.link)) {
                        item.link = XmlParserUtils.readAttribute(parser, "url");
                    }
                } else if ("title".equals(name) && "".equals(target.title)) {
                    target.title = XmlParserUtils.readText(parser).trim();
                } else if ("description".equals(name) && "".equals(target.description)) {
                    target.description = XmlParserUtils.readText(parser).trim();
                } else if ("pubDate".equals(name) && "".equals(target.date)) {
                    target.date = XmlParserUtils.readText(parser).trim();
                } else if ("link".equals(name) && item == null && "".equals(channel.link)) {
                    channel.link = XmlParserUtils.readText(parser).trim();
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                item = null;
            }
            event = parser.next();
        }
        return channel;
    }
}
