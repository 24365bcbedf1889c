/*
 * Base class for the response parsers. parse() builds a DOM from an XML string and reads the first
 * result element into an XmlResult. Only when that result reports success does it pass the root
 * element to the subclass's parseBody. Subclasses add parsed objects to mData and may set
 * productNumber or isPage, which callers read through the getters. Call parse first, then read
 * getResult and getData.
 */
package cn.solderix.android.bjly.protocol.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XmlParser {
	private static final String TAG = "XmlParser";
	private static final String NODE_RESULT = "result";
	private static final String NODE_RESULT_SUCCESS = "isSuccess";
	private static final String NODE_RESULT_ERRCODE = "errorCode";
	private static final String NODE_RESULT_ERRMSG = "errorMsg";
	private static final String NODE_RESULT_DEALTIME = "dealTime";
	
	
	//用于存放解析的结果
	protected ArrayList<Object> mData;
	
	/**
	 * 当Product使用时，返回设置ProductNumber成员，这样外层可以调用getProductNumber来
	 * 获取到该xml文件中设置了多少个商品，比如ShoppingCart。
	 */
	protected int productNumber;
	
	/**
	 * 当使用时，返回推荐的catId，调用getRecommendationCarId函数
	 */
	protected int catId;
	
	/**
	 * 分页标记，通过getIsPage获取
	 */
	protected boolean isPage;
	
	/**
	 * Stays null until the first non-empty parse, then is replaced on each one.
	 */
	private XmlResult mResult;

	public XmlParser() {
		mData = new ArrayList<Object>();
	}
	
	public void parse(String xml) {
		// A null or empty string returns before mResult is replaced, so getResult still returns
		// the previous call's result, or null if none.
		if (TextUtils.isEmpty(xml)) {
			return;
		}
		
		// 解析失败时也要有结果对象可写
		mResult = new XmlResult();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止外部实体
		factory.setExpandEntityReferences(false);
		try {
			// With this feature on, a document containing a DOCTYPE declaration makes
			// builder.parse throw SAXException, which the handler below turns into isSuccess =
			// false.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The string is read as characters, so the encoding named in the XML declaration
			// does not re-decode it.
			Document document = builder.parse(new InputSource(new StringReader(xml)));
			Element root = document.getDocumentElement();
			
			// Matches result elements at any depth; parseHeader uses only the first.
			NodeList resultList = root.getElementsByTagName(NODE_RESULT); 
			parseHeader(resultList);
			
			// The header must be read first because it decides whether the body is parsed at all.
			// A response without a result element counts as a failure.
			if (mResult.isSuccess) {
				// Runtime exceptions from a subclass, such as NumberFormatException, are not
				// caught here and reach the caller of parse.
				parseBody(root);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// mResult was created before the try block, so it is non-null here.
			mResult.isSuccess = false;
		} catch (SAXException e) {
			e.printStackTrace();
			mResult.isSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			mResult.isSuccess = false;
		}
	}
	
	private void parseHeader(NodeList header) {
		// Starts from a fresh XmlResult with isSuccess false, replacing the one made in parse.
		mResult = new XmlResult();
		
		int size = header.getLength();
		if (size > 0) {
			Node result = header.item(0);
			
			NodeList results = result.getChildNodes();
			
			for (int i = 0, len = results.getLength(); i < len; i++) {
				Node node = results.item(i);
				String nodeName = node.getNodeName();
				String value = node.getTextContent();
				
				if (nodeName.equals(NODE_RESULT_SUCCESS)) {
					// Only the exact text "true" sets success; "True", "1" or a missing isSuccess
					// element leave it false.
					if (value != null && value.equals("true")) {
						mResult.isSuccess = true;
					}
				} else if (nodeName.equals(NODE_RESULT_ERRCODE)) {
					mResult.errCode = value;
				} else if (nodeName.equals(NODE_RESULT_ERRMSG)) {
					mResult.errMsg = value;
				} else if (nodeName.equals(NODE_RESULT_DEALTIME)) {
					mResult.dealTime = value;
				}
			}
		}
	}

	protected abstract void parseBody(Element body);
	
	public ArrayList<Object> getData() {
		return mData;
	}
	
	public XmlResult getResult() {
		return mResult;
	}
	
	public boolean getIsPage(){
		return isPage;
	}
	
	public int getProductNumber(){
		return productNumber;
	}
	
	public int getRecommendationCarId(){
		return catId;
	}
}
