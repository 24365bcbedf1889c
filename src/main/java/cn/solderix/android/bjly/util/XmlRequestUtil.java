/*
 * Builds the XML request strings a client sends to a server, and reads fields back out of its XML
 * responses, using plain string concatenation rather than an XML library. A request is assembled
 * in three steps. First, buildXmlHeader makes a head carrying partner, proxy, timestamp and a
 * signature string; createSign turns any input into the Base64 of its MD5 digest. Second, one of
 * the build*Body or buildRequet* methods makes a body. Third, buildRequestXml places the head
 * before the body inside a request element. Free-text values pass through escapeXml or cdata,
 * while most numeric and identifier values are appended as they are. On the response side,
 * isSuccess, getErrorMessage, getFieldValue and getFieldValueArray locate tags with indexOf and
 * return the text between them.
 */
package cn.solderix.android.bjly.util;

import android.text.TextUtils;

import cn.solderix.android.bjly.model.Account;
import cn.solderix.android.bjly.model.ActivityInfoRequest;
import cn.solderix.android.bjly.model.Event;
import cn.solderix.android.bjly.model.FirstOrderInfo;
import cn.solderix.android.bjly.model.Lottery;
import cn.solderix.android.bjly.model.PromotionPackageInfoRequest;
import cn.solderix.android.bjly.model.PromotionPackageListRequest;
import cn.solderix.android.bjly.model.UserPrize;
import cn.solderix.android.bjly.model.WindfallReq;
import cn.solderix.android.bjly.model.XmlAccommodationBody;
import cn.solderix.android.bjly.model.XmlCommentBody;
import cn.solderix.android.bjly.model.XmlFeedbackBody;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.XmlOrderBody;
import cn.solderix.android.bjly.model.XmlPriceBody;
import cn.solderix.android.bjly.model.XmlShoppingCartBody;
import cn.solderix.android.bjly.model.XmlSightSignBody;
import cn.solderix.android.bjly.model.XmlSignBody;
import cn.solderix.android.bjly.model.XmlStatusBody;
import cn.solderix.android.bjly.model.xml.AssetsInfo;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class XmlRequestUtil{
	
	@SuppressWarnings("unused")
	private static final String TAG = "XmlRequestUtil";
	
	/**
	 * escapes a value for use as xml element text
	 * @param value
	 * @return String
	 */
	private static String escapeXml(Object value){
		// A null value returns null. Because StringBuilder.append of a null String writes the four
		// characters null, a null field still reaches the element as the text null, not as an
		// empty element.
		if(value == null){
			return null;
		}
		// String.valueOf lets callers pass numbers or other objects, whose toString decides the
		// text.
		String text = String.valueOf(value);
		// The builder is sized to the input length; each entity replacement only makes the result
		// longer, so the builder may grow.
		StringBuilder sb = new StringBuilder(text.length());
		// Each of the five characters with predefined XML entities is replaced and every other
		// character is copied, so Tom & Jerry's becomes Tom &amp; Jerry&apos;s. Control characters
		// and non-ASCII text pass through unchanged.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * wraps a value in a CDATA section
	 * @param value
	 * @return String
	 */
	private static String cdata(Object value){
		// A CDATA section ends at the first ]]>, so each such sequence inside the value is split
		// across two sections. For example, x]]>y becomes <![CDATA[x]]]]><![CDATA[>y]]>, which a
		// parser reads back as x]]>y. A null value goes through String.valueOf and is wrapped as
		// the text null.
		return "<![CDATA[" + String.valueOf(value).replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}
	
	/**
	 * MD5 digest of a string as lowercase hex, or null on failure
	 * @param messageDigest
	 * @return String
	 */
	public static final String MD5(String messageDigest){
		
		String retStr = null;
		// Any exception, including a NullPointerException from a null input or a missing MD5
		// algorithm, is caught and leaves retStr null, so callers get null instead of an
		// exception.
		try {
			// getBytes without an argument uses the platform default charset, so for non-ASCII
			// input the digest depends on that charset; on Android the default is UTF-8.
			byte[] bytes = messageDigest.getBytes();
			MessageDigest sig = MessageDigest.getInstance("MD5");
			sig.update(bytes);
			byte[] digest = sig.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff turns the signed byte into 0..255; without the mask, a byte of
				// -1 would print as ffffffff.
				int digestInt = digest[i] & 0xff;
				// A value below 16 gives a single hex digit, so the leading zero keeps every byte
				// at two characters: 10 becomes 0a, not a. The 16-byte digest therefore yields 32
				// lowercase hex characters.
				if (digestInt < 16){
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(digestInt));
			}
			retStr = hexString.toString();
		} catch (Exception ex){
			
		}
		
		return retStr;
	}
		
	/**
	 * builds the request sign: raw MD5 bytes of the input, base64 encoded
	 *
	 * @param signedTemp
	 * @return String
	 */
	public static String createSign(String signedTemp) {
		// The 32-character hex string from MD5 is turned back into its 16 raw bytes before
		// encoding, so the sign is the Base64 of the binary digest, not of its hex text. If MD5
		// returns null, signString.length() throws a NullPointerException here.
		String signString = MD5(signedTemp);
		byte[] byteArray = new byte[signString.length()/2];
		for (int i = 0; i < byteArray .length; i++) {
			// Each pair of hex digits is parsed in base 16 and narrowed to a byte. For example, ff
			// parses to 255 and the cast stores -1, the same bit pattern the digest held.
			byteArray[i] = (byte) Integer.parseInt(signString.substring(i * 2, i * 2 + 2),16);
		}

		// Sixteen bytes encode to 24 Base64 characters, the last two being = padding.
		return Base64.encode(byteArray);
	}
	
	/**
	 * build request head
	 * @param xmlHeader
	 * @return String
	 */
	public static String buildXmlHeader(XmlHeader xmlHeader, String signed){
		StringBuilder builder = new StringBuilder();
		
		// This overload writes the same fixed messageId for every request and places signed before
		// timeStamp. The three-argument overload takes the id from its caller and puts timeStamp
		// first. Header values are appended without escaping, and a null getter result appears as
		// the text null.
		builder.append("<head><version>1</version><messageId>updateproduct20120525165049665</messageId>");
		builder.append("<partnerCode>").append(xmlHeader.getPartnerCode()).append("</partnerCode>");
		builder.append("<proxyId>").append(xmlHeader.getProxyId()).append("</proxyId>");
		builder.append("<signed>").append(signed).append("</signed>");
		builder.append("<timeStamp>").append(xmlHeader.getTimeStamp()).append("</timeStamp></head>");
		
		return builder.toString();
	}
	
	/**
	 * build request head with a given message id
	 * @param xmlHeader
	 * @return String
	 */
	public static String buildXmlHeader(XmlHeader xmlHeader, String signed, String message_id){
		StringBuilder builder = new StringBuilder();
		
		// message_id is appended unescaped. Apart from the id, the only difference from the
		// two-argument overload is that timeStamp comes before signed here.
		builder.append("<head><version>1</version><messageId>").append(message_id).append("</messageId>");
		builder.append("<partnerCode>").append(xmlHeader.getPartnerCode()).append("</partnerCode>");
		builder.append("<proxyId>").append(xmlHeader.getProxyId()).append("</proxyId>");
		builder.append("<timeStamp>").append(xmlHeader.getTimeStamp()).append("</timeStamp>");
		builder.append("<signed>").append(signed).append("</signed>");
		builder.append("</head>");
		
		return builder.toString();
	}
	
	/**
	 * build price request body
	 * @param xmlPriceBody
	 * @return String
	 */
	public static String buildPriceBody(XmlPriceBody xmlPriceBody){
		
		StringBuilder builder = new StringBuilder();
		
		// productId and feature are appended without escaping, so the server receives them exactly
		// as the getters return them.
		builder.append("<body><product><productId>").append(xmlPriceBody.getProductId()).append("</productId>");
		builder.append("<feature>").append(xmlPriceBody.getFeature()).append("</feature></product></body>");
		
		return builder.toString();
	}
	
	/**
	 * build order request body
	 * @param xmlOrderBody
	 * @return String
	 */
	public static String buildOrderBody(XmlOrderBody xmlOrderBody){
		
		StringBuilder builder = new StringBuilder();
		
		// Order fields are appended as their getters return them, without escaping; only the
		// user's text fields below go through escapeXml.
		builder.append("<body><order><orderId>").append(xmlOrderBody.getOrderId()).append("</orderId>");
		builder.append("<agentOrderId>").append(xmlOrderBody.getAgentOrderId()).append("</agentOrderId>");
		builder.append("<count>").append(xmlOrderBody.getCount()).append("</count>");
		builder.append("<settlementPrice>").append(xmlOrderBody.getSettlementPrice()).append("</settlementPrice>");
		builder.append("<isSendSms>").append(xmlOrderBody.getIsSendSms()).append("</isSendSms>");
		// The productSn element is filled from getProductId.
		builder.append("<productSn>").append(xmlOrderBody.getProductId()).append("</productSn>");
		builder.append("<payType>").append(xmlOrderBody.getPayType()).append("</payType>");
		builder.append("<validTimeBegin>").append(xmlOrderBody.getValidTimeBegin()).append("</validTimeBegin>");
		builder.append("<validTimeEnd>").append(xmlOrderBody.getValidTimeEnd()).append("</validTimeEnd>");
		builder.append("<inDate>").append(xmlOrderBody.getInDate()).append("</inDate>");
		
		builder.append("<user>");
		// getXmlUser() is called again for each field, so a null user throws a
		// NullPointerException at this first use and no body is returned.
		builder.append("<uname>").append(escapeXml(xmlOrderBody.getXmlUser().getAccountName())).append("</uname>");
		builder.append("<uid>").append(escapeXml(xmlOrderBody.getXmlUser().getAccountID())).append("</uid>");
		builder.append("<name>").append(escapeXml(xmlOrderBody.getXmlUser().getName())).append("</name>");
		builder.append("<mobile>").append(escapeXml(xmlOrderBody.getXmlUser().getMobile())).append("</mobile>");
		builder.append("<sex>").append(escapeXml(xmlOrderBody.getXmlUser().getSex())).append("</sex>");
		builder.append("<address>").append(escapeXml(xmlOrderBody.getXmlUser().getAddress())).append("</address>");
		builder.append("<idCard>").append(escapeXml(xmlOrderBody.getXmlUser().getIdCard())).append("</idCard>");
		builder.append("</user>");
		
		// The pay block carries the bonus id and the two amounts taken from card money and user
		// money, in that order.
		builder.append("<pay>");
		builder.append("<bonusID>").append(xmlOrderBody.getBonusId()).append("</bonusID>");
		builder.append("<cardMoney>").append(xmlOrderBody.getUseCardMoney()).append("</cardMoney>");
		builder.append("<userMoney>").append(xmlOrderBody.getUseUserMoney()).append("</userMoney>");
		builder.append("</pay>");
		
		builder.append("<feature>").append(xmlOrderBody.getFeature()).append("</feature>");
		builder.append("<orderType>").append(xmlOrderBody.getOrderType()).append("</orderType>");
		builder.append("<activityId>").append(xmlOrderBody.getActivityId()).append("</activityId>");
		builder.append("<phoneId>").append(xmlOrderBody.getPhoneId()).append("</phoneId>");
		builder.append("</order></body>");
		
		return builder.toString();
	}
	
	/**
	 * build shopping cart order request body
	 * @param xmlOrderBody
	 * @return String
	 */
	public static String buildShoppingCartOrderBody(XmlShoppingCartBody xmlOrderBody){
		
		StringBuilder builder = new StringBuilder();
		
		// Unlike buildOrderBody, a cart order sends totalPrice and IdInCart in place of count,
		// price, product, dates and feature, and its user block has no address.
		builder.append("<body><order><orderId>").append(xmlOrderBody.getOrderId()).append("</orderId>");
		builder.append("<agentOrderId>").append(xmlOrderBody.getAgentOrderId()).append("</agentOrderId>");
		builder.append("<totalPrice>").append(xmlOrderBody.getTotalPrice()).append("</totalPrice>");
		builder.append("<isSendSms>").append(xmlOrderBody.getIsSendSms()).append("</isSendSms>");
		builder.append("<IdInCart>").append(xmlOrderBody.getIdInCart()).append("</IdInCart>");
	
		builder.append("<phoneId>").append(xmlOrderBody.getPhoneId()).append("</phoneId>");
		builder.append("<orderType>").append(xmlOrderBody.getOrderType()).append("</orderType>");
		builder.append("<activityId>").append(xmlOrderBody.getActivityId()).append("</activityId>");
		
		builder.append("<user>");
		builder.append("<name>").append(escapeXml(xmlOrderBody.getXmlUser().getName())).append("</name>");
		builder.append("<mobile>").append(escapeXml(xmlOrderBody.getXmlUser().getMobile())).append("</mobile>");
		builder.append("<sex>").append(escapeXml(xmlOrderBody.getXmlUser().getSex())).append("</sex>");
		builder.append("<idCard>").append(escapeXml(xmlOrderBody.getXmlUser().getIdCard())).append("</idCard>");
		builder.append("<uname>").append(escapeXml(xmlOrderBody.getXmlUser().getAccountName())).append("</uname>");
		builder.append("<uid>").append(escapeXml(xmlOrderBody.getXmlUser().getAccountID())).append("</uid>");
		builder.append("</user>");
		
		builder.append("<pay>");
		builder.append("<bonusID>").append(xmlOrderBody.getBonusId()).append("</bonusID>");
		builder.append("<cardMoney>").append(xmlOrderBody.getUseCardMoney()).append("</cardMoney>");
		builder.append("<userMoney>").append(xmlOrderBody.getUseUserMoney()).append("</userMoney>");
		builder.append("</pay>");
		
		builder.append("</order></body>");
		
		return builder.toString();
	}
	
	/**
	 * build hotel order request body
	 * @param xmlOrderBody
	 * @return String
	 */
	public static String buildHotelOrderBody(XmlAccommodationBody xmlOrderBody){
		
		StringBuilder builder = new StringBuilder();
		
		// A hotel order sends hotel and room ids in place of a product.
		builder.append("<body><order><orderId>").append(xmlOrderBody.getOrderId()).append("</orderId>");
		builder.append("<count>").append(xmlOrderBody.getCount()).append("</count>");
		
		builder.append("<isSendSms>").append(xmlOrderBody.getIsSendSms()).append("</isSendSms>");
		builder.append("<hotelId>").append(xmlOrderBody.getHotelId()).append("</hotelId>");
		builder.append("<roomId>").append(xmlOrderBody.getRoomId()).append("</roomId>");
		builder.append("<payType>").append(xmlOrderBody.getPayType()).append("</payType>");
		
		
		
		// getInDate and getOutDate fill elements named inTime and outTime.
		builder.append("<inTime>").append(xmlOrderBody.getInDate()).append("</inTime>");
		builder.append("<outTime>").append(xmlOrderBody.getOutDate()).append("</outTime>");
		
		// The hotel user block holds only mobile, uname and uid, and the pay block below holds
		// only userMoney.
		builder.append("<user>");
		builder.append("<mobile>").append(escapeXml(xmlOrderBody.getXmlUser().getMobile())).append("</mobile>");
		builder.append("<uname>").append(escapeXml(xmlOrderBody.getXmlUser().getAccountName())).append("</uname>");
		builder.append("<uid>").append(escapeXml(xmlOrderBody.getXmlUser().getAccountID())).append("</uid>");
		builder.append("</user>");
		
		builder.append("<pay>");
		builder.append("<userMoney>").append(xmlOrderBody.getUseUserMoney()).append("</userMoney>");
		builder.append("</pay>");
		
		builder.append("</order></body>");
		
		return builder.toString();
	}
	
	/**
	 * build comment request body
	 * @param xmlCommentBody
	 * @return String
	 */
	public static String buildCommentBody(XmlCommentBody xmlCommentBody){
		
		StringBuilder builder = new StringBuilder();
		
		// infoType is appended as is while every other comment field is escaped.
		// buildPostCommentXml differs: it wraps the longer text fields in CDATA instead.
		builder.append("<body><cmnt><infoType>").append(xmlCommentBody.getInfoType()).append("</infoType>");
		builder.append("<infoCont>").append(escapeXml(xmlCommentBody.getInfoCont())).append("</infoCont>");
		builder.append("<infoObjt>").append(escapeXml(xmlCommentBody.getInfoObjt())).append("</infoObjt>");		
		builder.append("<infoId>").append(escapeXml(xmlCommentBody.getInfoId())).append("</infoId>");
		builder.append("<infoTitle>").append(escapeXml(xmlCommentBody.getInfoTitle())).append("</infoTitle>");		
		builder.append("<infoUrl>").append(escapeXml(xmlCommentBody.getInfoUrl())).append("</infoUrl>");
		builder.append("<infoIp>").append(escapeXml(xmlCommentBody.getInfoIp())).append("</infoIp>");
		builder.append("</cmnt></body>");
		
		return builder.toString();
	}
	
	/**
	 * build sight sign request body
	 * @param xmlSightSignBody
	 * @return String
	 */
	public static String buildSignBody(XmlSightSignBody xmlSightSignBody){
		
		StringBuilder builder = new StringBuilder();
		
		// This overload and the XmlSignBody overload emit the same info element with sid and
		// feature; they differ only in parameter type.
		builder.append("<body><info><sid>").append(xmlSightSignBody.getSid()).append("</sid>");
		builder.append("<feature>").append(xmlSightSignBody.getFeature()).append("</feature>");
		builder.append("</info></body>");
		
		return builder.toString();
	}
	
	/**
	 * build feedback request body
	 * @param xmlFeedbackBody
	 * @return String
	 */
	public static String buildFeedbackBody(XmlFeedbackBody xmlFeedbackBody){
		
		StringBuilder builder = new StringBuilder();
		
		// All three feedback fields are user text and are escaped.
		builder.append("<body><info><content>").append(escapeXml(xmlFeedbackBody.getContent())).append("</content>");
		builder.append("<mobile>").append(escapeXml(xmlFeedbackBody.getMobile())).append("</mobile>");
		builder.append("<email>").append(escapeXml(xmlFeedbackBody.getEmail())).append("</email>");		
		builder.append("</info></body>");
		
		return builder.toString();
	}
	
	/**
	 * build order status request body
	 * @param xmlStatusBody
	 * @return String
	 */
	public static String buildStatusBody(XmlStatusBody xmlStatusBody){
		
		StringBuilder builder = new StringBuilder();
		
		// Only mobile is escaped; orderId and feature are appended as returned.
		builder.append("<body><order><orderId>").append(xmlStatusBody.getOrderId()).append("</orderId>");
		builder.append("<mobile>").append(escapeXml(xmlStatusBody.getMobile())).append("</mobile>");
		builder.append("<feature>").append(xmlStatusBody.getFeature()).append("</feature>");		
		builder.append("</order></body>");
		
		return builder.toString();
	}
	
	/**
	 * build sign request body
	 * @param xmlSignBody
	 * @return String
	 */
	public static String buildSignBody(XmlSignBody xmlSignBody){
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("<body><info><sid>").append(xmlSignBody.getSid()).append("</sid>");
		builder.append("<feature>").append(xmlSignBody.getFeature()).append("</feature>");	
		builder.append("</info></body>");
		
		return builder.toString();
	}
	

	/**
	 * build user prize list xml body
	 * @param user
	 * @return
	 */
	public static String buildPrizeBody(UserPrize user){
		StringBuilder builder = new StringBuilder();
		
		builder.append("<body><user>");
		// The public fields of UserPrize are read directly. userId and pageNo go in unescaped and
		// userName is escaped.
		builder.append("<userId>").append(user.userId).append("</userId>");
		builder.append("<userName>").append(escapeXml(user.userName)).append("</userName>");
		builder.append("<pageNo>").append(user.pageNo).append("</pageNo>");
		builder.append("</user></body>");
		
		return builder.toString();
	}
	
	/**
	 * build user account info
	 * @param account
	 * @return
	 */
	public static String buildAccountBody(Account account){
		StringBuilder builder = new StringBuilder();
		
		builder.append("<body><user>");
		// Each element is optional: numeric fields are written only when nonzero, and text fields
		// only when TextUtils.isEmpty reports them neither null nor empty. For example, userId 12,
		// name a and password b, with everything else empty, give
		// <body><user><userId>12</userId><userName>a</userName><password>b</password></user></body>.
		if(account.getUserID()!=0){
			builder.append("<userId>").append(account.getUserID()).append("</userId>");
		}
		if(!TextUtils.isEmpty(account.getName())){
			builder.append("<userName>").append(escapeXml(account.getName())).append("</userName>");
		}
		if(!TextUtils.isEmpty(account.getPassword())){
			builder.append("<password>").append(escapeXml(account.getPassword())).append("</password>");
		}
		if(!TextUtils.isEmpty(account.getNewPassword())){
			builder.append("<newPassword>").append(escapeXml(account.getNewPassword())).append("</newPassword>");
		}
		if(!TextUtils.isEmpty(account.getVerifyCode())){
			builder.append("<verifyCode>").append(escapeXml(account.getVerifyCode())).append("</verifyCode>");
		}
		// purpose and type need a positive value, so a negative one is dropped. A negative userId
		// above is still sent, because that test is only != 0.
		if(account.getPurpose()>0){
			builder.append("<purpose>").append(account.getPurpose()).append("</purpose>");
		}
		if(account.getType()>0){
			// The element name Type is capitalised, unlike the other tags in this body.
			builder.append("<Type>").append(account.getType()).append("</Type>");
		}
		builder.append("</user></body>");
		
		return builder.toString();
	}
	
	/**
	 * build user assets request xml
	 * @param assets
	 * @return
	 */
	public static String buildAssetsBody(AssetsInfo assets){
		StringBuilder builder = new StringBuilder();
		
		builder.append("<body><user>");
		// The omission rules match buildAccountBody: userId and bonusId are strings skipped when
		// empty, and infoType and pageNo are skipped when zero.
		if(!TextUtils.isEmpty(assets.getUserId())){
			builder.append("<userId>").append(escapeXml(assets.getUserId())).append("</userId>");
		}
		if(!TextUtils.isEmpty(assets.getUserName())){
			builder.append("<userName>").append(escapeXml(assets.getUserName())).append("</userName>");
		}
		if(assets.getInfoType()!=0){
			builder.append("<infoType>").append(assets.getInfoType()).append("</infoType>");
		}
		if(!TextUtils.isEmpty(assets.getBonusId())){
			builder.append("<bonusId>").append(escapeXml(assets.getBonusId())).append("</bonusId>");
		}
		if(assets.getPageNo()!=0){
			builder.append("<pageNo>").append(assets.getPageNo()).append("</pageNo>");
		}
		builder.append("</user></body>");
		
		return builder.toString();
	}
	
	/**
	 * build promotion pakage list request xml
	 * @param promotionPackageListRequest
	 * @return
	 */
	public static String buildPromotionPackageList(PromotionPackageListRequest promotionPackageListRequest){
		StringBuilder sb = new StringBuilder();
		sb.append("<body><product>");
		
		// A page number of zero or less omits pageNo, leaving <body><product></product></body>.
		if(promotionPackageListRequest.getPageNo()>0){
			sb.append("<pageNo>").append(promotionPackageListRequest.getPageNo()).append("</pageNo>");
		}
		
		sb.append("</product></body>");
		
		return sb.toString();
	}
	
	/**
	 * build promotion pakage info request xml
	 * @param promotionPackageInfoRequest
	 * @return
	 */
	public static String buildPromotionPackageInfo(PromotionPackageInfoRequest promotionPackageInfoRequest){
		StringBuilder sb = new StringBuilder();
		sb.append("<body><product>");
		if(!TextUtils.isEmpty(promotionPackageInfoRequest.getPageId())){
			// The value from getPageId is sent as the packageId element.
			sb.append("<packageId>").append(escapeXml(promotionPackageInfoRequest.getPageId())).append("</packageId>");
		}
		sb.append("</product></body>");
		
		return sb.toString();
	}
	
	/**
	 * build get first order request info
	 * @param firstOrderInfo
	 * @return
	 */
	public static String buildFirstOrderInfoBody(FirstOrderInfo firstOrderInfo){
		StringBuilder builder = new StringBuilder();
		
		builder.append("<body><user>");
		// Optional elements follow the rules of buildAccountBody. The OS version string goes into
		// a version element, and OSType is sent only when positive.
		if(firstOrderInfo.getUserID()!=0){
			builder.append("<userId>").append(firstOrderInfo.getUserID()).append("</userId>");
		}
		if(!TextUtils.isEmpty(firstOrderInfo.getName())){
			builder.append("<userName>").append(escapeXml(firstOrderInfo.getName())).append("</userName>");
		}
		if(!TextUtils.isEmpty(firstOrderInfo.getOSVersion())){
			builder.append("<version>").append(escapeXml(firstOrderInfo.getOSVersion())).append("</version>");
		}
		if(!TextUtils.isEmpty(firstOrderInfo.getPhoneID())){
			builder.append("<phoneID>").append(escapeXml(firstOrderInfo.getPhoneID())).append("</phoneID>");
		}
		if(firstOrderInfo.getOSType()>0){
			builder.append("<OSType>").append(firstOrderInfo.getOSType()).append("</OSType>");
		}
		builder.append("</user></body>");
		return builder.toString();
	}
	

	/**
	 * build lottery activity Request Body 
	 * @param lottery
	 * @return
	 */
	public static String buildLotteryBody(Lottery lottery){
		
		StringBuilder builder = new StringBuilder();
		
		// Every lottery element is always present. userId, longitude, latitude and requestType are
		// appended through their own string conversion without escaping.
		builder.append("<body><lottery><userId>").append(lottery.userId).append("</userId>");
		builder.append("<userName>").append(escapeXml(lottery.userName)).append("</userName>");
		builder.append("<phoneId>").append(escapeXml(lottery.phoneId)).append("</phoneId>");
		builder.append("<phoneType>").append(escapeXml(lottery.phoneType)).append("</phoneType>");		
		builder.append("<longitude>").append(lottery.longitude).append("</longitude>");
		builder.append("<latitude>").append(lottery.latitude).append("</latitude>");
		builder.append("<requestType>").append(lottery.requestType).append("</requestType>");
		builder.append("</lottery></body>");
		
		return builder.toString();
	}
	
	/**
	 * build fortune request body
	 * @param windFall
	 * @return
	 */
	public static String buildWindfallBody(WindfallReq windFall){
		
		StringBuilder builder = new StringBuilder();
		builder.append("<body><windfall>");
		// userId, userName, catId and windfallId are always sent.
		builder.append("<userId>").append(windFall.userId).append("</userId>");
		builder.append("<userName>").append(escapeXml(windFall.userName)).append("</userName>");
		builder.append("<catId>").append(escapeXml(windFall.catId)).append("</catId>");
		builder.append("<windfallId>").append(escapeXml(windFall.windfallId)).append("</windfallId>");
		// TextUtils.isEmpty treats null and the empty string alike, so either one leaves out the
		// personal element.
		if(!TextUtils.isEmpty(windFall.phoneNumber)){
			builder.append("<phoneNumber>").append(escapeXml(windFall.phoneNumber)).append("</phoneNumber>");
		}
		if(!TextUtils.isEmpty(windFall.name)){
			builder.append("<name>").append(escapeXml(windFall.name)).append("</name>");
		}
		if(!TextUtils.isEmpty(windFall.idCard)){
			builder.append("<idCard>").append(escapeXml(windFall.idCard)).append("</idCard>");
		}
		if(!TextUtils.isEmpty(windFall.address)){
			builder.append("<address>").append(escapeXml(windFall.address)).append("</address>");
		}
		builder.append("</windfall></body>");
		
		return builder.toString();
		
	}
	
	public static String buildEventBody(Event event){
		
		StringBuilder builder = new StringBuilder();
		
		// The whole body is a single activity element holding isActivity, appended without
		// escaping.
		builder.append("<body><activity><isActivity>").append(event.isActivity).append("</isActivity></activity></body>");
		
		return builder.toString();
	}
	
	public static String buildActivityInfoReqBody(ActivityInfoRequest activityReq){
		StringBuilder builder = new StringBuilder();
		
		builder.append("<body><activity><activityId>").append(activityReq.activityId).append("</activityId></activity></body>");
		
		return builder.toString();
	}
	
	public static String buildOrderReqBody(String userID, String userName, int dingdanType, int dingdanVersion){
		StringBuilder builder = new StringBuilder();
		
		// The two int parameters fill orderType and orderVersion. buildRequetUserOrderListXml
		// sends the same four fields, with userId first and as an int.
		builder.append("<body><order><userName>").append(escapeXml(userName)).append("</userName>");
		builder.append("<userId>").append(escapeXml(userID)).append("</userId>");		
		builder.append("<orderType>").append(dingdanType).append("</orderType>");
		builder.append("<orderVersion>").append(dingdanVersion).append("</orderVersion>");
		builder.append("</order></body>");
		
		return builder.toString();
	}
	
	public static String buildOrderDetailReqBody(String userID, String orderID){
		StringBuilder builder = new StringBuilder();
		
		// orderID is sent in an element named orderSn, not orderId.
		builder.append("<body><order><orderSn>").append(escapeXml(orderID)).append("</orderSn>");
		builder.append("<userId>").append(escapeXml(userID)).append("</userId>");
		builder.append("</order></body>");
		
		return builder.toString();
	}
	
	public static String buildRequestXml(String xmlHeader, String xmBody){
		StringBuilder builder = new StringBuilder();
		// The head is placed before the body. Both are inserted verbatim, so each must already be
		// well-formed, and a null argument is written as the text null.
		builder.append("<request>");
		builder.append(xmlHeader);
		builder.append(xmBody);
		builder.append("</request>");
		return builder.toString();
	}
	
	public static String buildqueryBonusBody(String orderID){
		StringBuilder bodyBuilder = new StringBuilder();
		
		bodyBuilder.append("<body>");
		bodyBuilder.append("<order>");
		// Same orderSn element as buildOrderDetailReqBody, but without the userId.
		bodyBuilder.append("<orderSn>").append(escapeXml(orderID)).append("</orderSn>");
		bodyBuilder.append("</order>");
		bodyBuilder.append("</body>");
		
		return bodyBuilder.toString();
	}
	
	/**
	 * request product list xml
	 * @param pageNumber page number
	 * @return
	 */
	public static String buildRequetProductListXml(int pageNumber){
		// Starting from an empty string gives the same empty builder as the no-argument
		// constructor.
		return new StringBuilder("")
			.append("<body><product><pageNo>").append(pageNumber).append("</pageNo></product></body>").toString();
	}
	
	/**
	 * request product info xml
	 * @param productSerialNumber product serial number
	 * @return
	 */
	public static String buildRequetProductInfoXml(String productSerialNumber){
		return new StringBuilder("")
			.append("<body><product><productSn>").append(escapeXml(productSerialNumber)).append("</productSn></product></body>").toString();
	}
	
	/**
	 * request resource list xml
	 * @param pageNumber page number
	 * @param type resource type
	 * @return
	 */
	public static String buildRequetResourceListXml(int pageNumber, int type){
		// pageNumber and type are ints, so they are appended without escaping.
		return new StringBuilder("")
			.append("<body><resource><pageNo>").append(pageNumber)
			.append("</pageNo><type>").append(type)
			.append("</type></resource></body>")
			.toString();
	}

	/**
	 * request resource info xml
	 * @param resourceId 
	 * @param sourceType resource type
	 * @return
	 */
	public static String buildRequetResourceInfoXml(int resourceId, int sourceType){
		return new StringBuilder("")
			.append("<body><resource><resourceId>").append(resourceId)
			.append("</resourceId><sourceType>").append(sourceType)
			.append("</sourceType></resource></body>").toString();
		
	}
	
	/**
	 * request hotel info xml
	 * @param resourceId
	 * @return
	 */
	public static String buildRequetHotelInfoXml(int resourceId){
		return new StringBuilder("")
		.append("<body><room><resourceId>").append(resourceId)
		.append("</resourceId></room></body>")
		.toString();
	}
	
	/**
	 * request hotel room types for a date range
	 * @param hotelId
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static String buildRequestHotelRoomTypeXml(int hotelId, String beginTime, String endTime){
		// The hotel id is sent as resourceId, the same element buildRequetHotelInfoXml uses.
		return new StringBuilder("")
			.append("<body><book><resourceId>").append(hotelId)
			.append("</resourceId><beginTime>").append(escapeXml(beginTime))
			.append("</beginTime><endTime>").append(escapeXml(endTime))
			.append("</endTime></book></body>")
			.toString();
	}
	
	/**
	 * request room price calculation
	 * @param hotelId
	 * @param roomId
	 * @param inDate
	 * @param outDate
	 * @return xml for calculate room price
	 */
	public static String buildRequestCalRoomPriceXml(int hotelId, int roomId, String inDate, String outDate){
		// inDate and outDate fill beginTime and endTime as in buildRequestHotelRoomTypeXml, with
		// roomId added between them.
		return new StringBuilder("")
			.append("<body><book><resourceId>").append(hotelId)
			.append("</resourceId><roomId>").append(roomId)
			.append("</roomId><beginTime>").append(escapeXml(inDate))
			.append("</beginTime><endTime>").append(escapeXml(outDate))
			.append("</endTime></book></body>")
			.toString();
		
	}
	
	/**
	 * This String overload escapes the resource id because it is text; the int overload appends it
	 * directly.
	 */
	public static String buildRequetResourceInfoXml(String resourceId, int sourceType){
		return new StringBuilder("")
		.append("<body><resource><resourceId>").append(escapeXml(resourceId))
		.append("</resourceId><sourceType>").append(sourceType)
		.append("</sourceType></resource></body>").toString();
	}

	/**
	 * build xml for request recommendation info
	 * @param catId
	 * @return
	 */
	public static String buildRequetRecommendationXml(int catId){
		return new StringBuilder()
		.append("<body><product><catId>").append(catId).append("</catId></product></body>")
		.toString();
	}
	

	/**
	 * request user Favorite List xml
	 * @return user favorite xml
	 */
	public static String buildRequetUserFavoriteListXml(String userName, int userId){
		return new StringBuilder()
		.append("<body><user><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName)).append("</userName></user></body>")
		.toString();
	}

	/**
	 * request add user favorite list xml
	 * @param userName
	 * @param userId
	 * @param categoryId
	 * @param productId
	 * @param title
	 * @param iconUrl
	 * @return
	 */
	public static String buildRequetAddFavoriteXml(String userName, int userId, int categoryId, String productId, String title, String iconUrl){
		// Only the text parameters are escaped; title and iconUrl are escaped text here, not
		// CDATA.
		return new StringBuilder()
		.append("<body><favorite><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName))
		.append("</userName><categoryId>").append(categoryId)
		.append("</categoryId><productId>").append(escapeXml(productId))
		.append("</productId><title>").append(escapeXml(title))
		.append("</title><iconUrl>").append(escapeXml(iconUrl))
		.append("</iconUrl></favorite></body>")
		.toString();
	}
	
	/**
	 * request delete favorite item xml
	 * @param userName
	 * @param userId
	 * @param favoriteId
	 * @return xml
	 */
	public static String buildRequetDeleteResourceFavoriteXml(String userName, int userId, int favoriteId){
		return new StringBuilder()
		.append("<body><favorite><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName))
		.append("</userName><favoriteId>").append(favoriteId)
		.append("</favoriteId></favorite></body>")
		.toString();
	}
	
	/**
	 * request user order list
	 * @param orderType
	 * @return xml of query user order list
	 */
	public static String buildRequetUserOrderListXml(int userId, String userName, int orderType, int orderVersion){
		return new StringBuilder()
		.append("<body><order><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName)).append("</userName>")
		.append("<orderType>").append(orderType).append("</orderType>")
		.append("<orderVersion>").append(orderVersion).append("</orderVersion>")
		.append("</order></body>")
		.toString();
	}
	
	/**
	 * request order query
	 * @param orderId
	 * @param userId
	 * @return xml of query order
	 */
	public static String buildRequetQueryOrderXml(String orderId, int userId){
		return new StringBuilder()
		.append("<body><order><orderId>").append(escapeXml(orderId)).append("</orderId>")
		.append("<userId>").append(userId).append("</userId>")
		.append("</order></body>")
		.toString();
	}
	
	/**
	 * request adding a product to the shopping cart
	 * @param categoryId
	 * @param productSn
	 * @param goTime
	 * @return xml of add shopping Cart
	 */
	public static String buildRequetAddShoppingCartXml(int userId, String userName, int categoryId, String productSn, int number, String goTime){
		return new StringBuilder()
		.append("<body><cart><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName)).append("</userName>")
		.append("<categoryId>").append(categoryId).append("</categoryId>")
		.append("<productSn>").append(escapeXml(productSn)).append("</productSn>")
		.append("<number>").append(number).append("</number>")
		.append("<goTime>").append(escapeXml(goTime)).append("</goTime>")
		.append("</cart></body>").toString();
	}
	
	/**
	 * request shopping cart list
	 * @return xml of query shopping Cart
	 */
	public static String buildRequetGetShoppingCartListXml(int userId, String userName){
		return new StringBuilder()
		.append("<body><user><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName)).append("</userName>")
		.append("</user></body>")
		.toString();
	}

	/**
	 * request changing a product count in the cart
	 * @param changeNumber
	 * @param idInCart
	 * @return xml of change product number
	 */
	public static String buildRequetChangeProductNumberXml(int userId, String userName, int changeNumber, int idInCart){
		// The IdInCart element name, with its capital I, matches the one in
		// buildShoppingCartOrderBody.
		return new StringBuilder()
		.append("<body><cart><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName)).append("</userName>")
		.append("<changeNumber>").append(changeNumber).append("</changeNumber>")
		.append("<IdInCart>").append(idInCart).append("</IdInCart>")
		.append("</cart></body>").toString();
	}
	
	/**
	 * request removing a product from the cart
	 * @param idInCart
	 * @return xml of delete product from cart
	 */
	public static String buildRequetDeleteFromCartXml(int userId, String userName, int idInCart){
		return new StringBuilder()
		.append("<body><cart><userId>").append(userId).append("</userId>")
		.append("<userName>").append(escapeXml(userName)).append("</userName>")
		.append("<IdInCart>").append(idInCart).append("</IdInCart>")
		.append("</cart></body>").toString();
	}
	
	/**
	 * request card list
	 * @param classId
	 * @return xml of request card list
	 */
	public static String buildRequetCardListFrom(int classId){
		return new StringBuilder()
		.append("<body><product><classId>").append(classId).append("</classId></product></body>")
		.toString();
	}
	
	/**
	 * request card query
	 * @return xml of query card
	 */
	public static String buildRequestCardQuery(int userId, String userName, int queryType, String cardNo, String cardPasswd){
		// Unlike the other builders, this body holds two sibling elements, user and card. Card
		// number and password are escaped text.
		return new StringBuilder()
		.append("<body><user><userId>").append(userId).append("</userId><userName>").append(escapeXml(userName)).append("</userName></user>")
		.append("<card><queryType>").append(queryType).append("</queryType>")
		.append("<cardNo>").append(escapeXml(cardNo)).append("</cardNo>")
		.append("<passwd>").append(escapeXml(cardPasswd)).append("</passwd></card></body>")
		.toString();
	}

	/**
	 * build post comment request body; text fields are wrapped in CDATA
	 * @param xmlCommentObj
	 * @return
	 */
	public static String buildPostCommentXml(XmlCommentBody xmlCommentObj, String userName, int userId){
		// Content, title and url are wrapped in CDATA, which keeps markup characters literally.
		// infoObjt, infoIp, type, total and username go through escapeXml instead. cdata turns a
		// null value into the text null inside the section.
		String infoCont = cdata(xmlCommentObj.getInfoCont());
		String infoObjt = escapeXml(xmlCommentObj.getInfoObjt());
		String infoTitle = cdata(xmlCommentObj.getInfoTitle());
		String infoUrl = cdata(xmlCommentObj.getInfoUrl());
		// infoType is always 0 here and infoId is not sent, unlike buildCommentBody. The username
		// and userid parameters follow total.
		return new StringBuilder()
				.append("<body><cmnt><infoType>").append(0).append("</infoType>")
				.append("<infoCont>").append(infoCont).append("</infoCont>")
				.append("<infoObjt>").append(infoObjt).append("</infoObjt>")
				.append("<infoTitle>").append(infoTitle).append("</infoTitle>")
				.append("<infoUrl>").append(infoUrl).append("</infoUrl>")
				.append("<infoIp>").append(escapeXml(xmlCommentObj.getInfoIp())).append("</infoIp>")
				.append("<type>").append(escapeXml(xmlCommentObj.getType())).append("</type>")
				.append("<total>").append(escapeXml(xmlCommentObj.getTotal())).append("</total>")
				.append("<username>").append(escapeXml(userName)).append("</username>")
				.append("<userid>").append(userId).append("</userid>")
				.append("</cmnt></body>")
				.toString();
	}

	/**
	 * checks the isSuccess field of a response
	 * @param xmlData
	 * @return true if the response reports success, false otherwise
	 */
	public static boolean isSuccess(String xmlData){
		// Input that StringUtil.isEmpty reports as empty counts as failure.
		if(StringUtil.isEmpty(xmlData)){
			return false;
		}
		String beginTag = "<isSuccess>";
		String endTag = "</isSuccess>";
		
		// Only the first opening tag and the first closing tag are searched.
		int beginIndex = xmlData.indexOf(beginTag);
		int endIndex = xmlData.indexOf(endTag);
		// These cases all return false instead of letting substring throw: a missing opening tag,
		// a missing closing tag (-1), or a closing tag that starts before the opening tag ends.
		if(beginIndex < 0 || endIndex < beginIndex + beginTag.length()){
			return false;
		}
		beginIndex += beginTag.length();
		
		// The comparison is exact and case-sensitive. For <isSuccess>true</isSuccess>, the begin
		// index moves from 0 to 11, the end is 15, and the substring is true. True, an empty
		// element, or surrounding whitespace all give false.
		return "true".equals(xmlData.substring(beginIndex, endIndex));
	}
	
	/**
	 * reads the error message of a response
	 * @param xmlData
	 * @return content of the errorMsg field, or "" when the response has none
	 */
	public static String getErrorMessage(String xmlData){
		if(StringUtil.isEmpty(xmlData)){
			return "";
		}
		String beginTag = "<errorMsg>";
		String endTag = "</errorMsg>";
		
		int beginIndex = xmlData.indexOf(beginTag);
		int endIndex = xmlData.indexOf(endTag);
		// Same bounds test as isSuccess; a response without a complete errorMsg element yields the
		// empty string.
		if(beginIndex < 0 || endIndex < beginIndex + beginTag.length()){
			return "";
		}
		beginIndex += beginTag.length();
		
		// The text is returned raw: entities such as &amp; are not decoded, and any CDATA markers
		// stay in it.
		return xmlData.substring(beginIndex, endIndex);
	}
	
	/**
	 * 获取某个单一字段值
	 * 
	 * <AAA>aaaa</AAA>
	 * <BBB>bbbb</BBB>
	 * 例如要获取aaaa,传入"AAA"。
	 * 
	 * @param response
	 * @param fieldName
	 * @return 
	 */
	public static String getFieldValue(String response, String fieldName){
		int firstIndexBegin = -1;
		int firstIndexEnd = - 1;
		// The opening tag is the name plus two angle brackets, so for fieldName AAA, tagLen is 5
		// and the value starts five characters past the index of <AAA>.
		int tagLen = fieldName.length() + 2;
		String result = null;
		
		// fieldName.length() above runs outside the try, so a null fieldName throws. Inside, a
		// null response or a missing closing tag makes indexOf or substring throw; the exception
		// is swallowed and result stays null.
		try{
			firstIndexBegin = response.indexOf("<" + fieldName + ">");//寻找fieldName第一次出现的位置
			firstIndexEnd = response.indexOf("</" + fieldName + ">");//寻找/fieldName第一次出现的位置
			
			// Only the first occurrence is read: for <AAA>aaaa</AAA><AAA>x</AAA> the result is
			// aaaa, returned without entity decoding.
			result = response.substring(firstIndexBegin + tagLen, firstIndexEnd);
		}catch(Exception e){
		}
		
		return result;
	}
	
	public static String[] getFieldValueArray(String response, String fieldName){
		// These searches run outside any try, so a null response throws a NullPointerException
		// here.
		int firstIndexBegin = response.indexOf("<" + fieldName + ">");//寻找fieldName第一次出现的位置
		int firstIndexEnd = response.indexOf("</" + fieldName + ">");//寻找/fieldName第一次出现的位置
		int tagLen = fieldName.length() + 2;
		String result;
		ArrayList<String> tmpArray = new ArrayList<String>();
		
		// Each pass takes the text between the first pair of tags, then drops everything up to and
		// including that closing tag and searches again.
		while((firstIndexBegin != -1) && (firstIndexEnd != -1)){
			result = response.substring(firstIndexBegin + tagLen, firstIndexEnd);
			tmpArray.add(result);
			// firstIndexEnd plus tagLen plus 1 is the end of the closing tag, whose length is
			// tagLen plus 1. For fieldName id, tagLen is 4 and </id> is 5 long, so
			// <id>7</id><id>9</id> yields 7, then continues on <id>9</id> and yields 9.
			response = response.substring(firstIndexEnd + tagLen + 1);
			firstIndexBegin = response.indexOf("<" + fieldName + ">");//寻找fieldName第一次出现的位置
			firstIndexEnd = response.indexOf("</" + fieldName + ">");//寻找/fieldName第一次出现的位置
		}
		
		// With no match the method returns null, not an empty array, so callers must check for
		// null.
		if(tmpArray.size() > 0){
			String[] results = new String[tmpArray.size()];
			return tmpArray.toArray(results);
		}else {
			return null;
		}
	}
	
	public static String createOrderNumber(String time, String mobile){
		// Takes the first 20 of the 32 hex characters of MD5(time + mobile), so the same time and
		// mobile always give the same number. A null from MD5 makes substring throw a
		// NullPointerException.
		return MD5(time + mobile).substring(0, 20);
		
	}

}
