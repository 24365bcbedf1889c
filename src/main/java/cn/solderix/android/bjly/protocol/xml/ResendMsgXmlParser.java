/*
 * Accepts a resend-message response without reading anything from its body, since parseBody is
 * empty.
 */
package cn.solderix.android.bjly.protocol.xml;

import org.w3c.dom.Element;

public class ResendMsgXmlParser extends XmlParser {
    //Logger
    private static final String TAG = "ResendMsgXmlParser";

    public ResendMsgXmlParser(){
    }

    protected void parseBody(Element root) {


    }
}
