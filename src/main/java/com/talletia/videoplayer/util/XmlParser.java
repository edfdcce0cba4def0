/*
 * Reads a flat XML feature file into a map. Each element that closes right after its text, such as
 * <a>x</a>, adds its name with that text as the value, and the root element is skipped. A parse or
 * read error stops parsing and prints a stack trace; entries added before the error stay in the
 * map.
 */
package com.talletia.videoplayer.util;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class XmlParser {
    static final String TAG = "VideoFeature";

    public static void parse(InputStream inputStream, Map<String, String> featureMap) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            // key is the most recently opened element and value the most recent text event; both
            // carry across events.
            String key = null;
            String value = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.w(TAG, "START_DOCUMENT");

                        break;
                    case XmlPullParser.START_TAG:
                        key = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        value = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        String endKey = parser.getName();
                        // A closing tag counts only if it matches the last opened element, so a
                        // parent that closes after its children adds nothing.
                        if (!endKey.equals(key)) {
                            Log.e(TAG, "key  is  error");
                            break;
                        }
                        if (!"root".equals(endKey)) {
                            featureMap.put(key, value);
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
