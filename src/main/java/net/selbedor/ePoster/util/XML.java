/*
 * Reads an XML string with Android's pull parser and copies the text of each ip, port and errno
 * element into a JSONObject keyed by the tag name. Null or empty input returns an empty object. On
 * a parse error the exception is printed and the object built so far is returned.
 */
package net.selbedor.ePoster.util;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XML {
    public static JSONObject xmlElements(String xmlDoc){
        JSONObject json = new JSONObject();
        try{
            if(xmlDoc!=null&&!"".equals(xmlDoc)){
                StringReader read = new StringReader(xmlDoc);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(read);
                int event = parser.getEventType();
                while(event!=XmlPullParser.END_DOCUMENT){
                    switch (event){
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String nodeName = parser.getName();
                            String nodeValue = "";
                            // For the three wanted tags, next() moves onto the element's text and
                            // getText reads it; the loop's own next() then steps past that text.
                            // Other tags keep nodeValue empty and are not stored.
                            if("ip".equals(nodeName)) {
                                event = parser.next();
                                nodeValue = parser.getText();
                            } else if("port".equals(nodeName)) {
                                event = parser.next();
                                nodeValue = parser.getText();
                            } else if("errno".equals(nodeName)) {
                                event = parser.next();
                                nodeValue = parser.getText();
                            }
                            if(!"".equals(nodeValue)) {
                                // A tag that appears more than once keeps its last value, since
                                // put replaces the earlier entry.
                                json.put(nodeName, nodeValue);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String name = parser.getName();
                            if(name.equals("book")){
                                //找到一个book
                            }
                            break;
                    }
                    event = parser.next();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return json;
    }
}
