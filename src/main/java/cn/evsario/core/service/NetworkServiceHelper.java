/*
 * Builds tab-separated, hand-written JSON request frames, sends them through a SocketSender, and
 * turns the matching tab-separated replies into Response objects. Each public do* method picks a
 * target URL and a payload from the Request (the encoded model or the extension properties). It
 * then passes the payload to getRequestJson, which fills the head and body fields and encodes the
 * content as Base64 or as 3DES followed by Base64. The reply body goes to parseRespJson or
 * parseRespJson2. Because head and body are instance fields rewritten on every send, one helper
 * carries one request shape at a time; a NetworkException becomes result code 888001, and every
 * business post except doGetPurview and doAsyncPost repeats itself whenever relogin reports
 * success.
 */
package cn.evsario.core.service;

import android.util.Log;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.network.Sender;
import cn.mellerex.wepi.mclient.network.exception.NetworkException;
import cn.mellerex.wepi.mclient.network.impl.SocketSender;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.DESede;
import cn.evsario.core.tool.GsonDateSerizlier;
import cn.evsario.core.tool.MyLog;
import cn.evsario.utils.Base64;
import cn.evsario.utils.LoginUtil;
import cn.evsario.utils.StringUtils;
import cn.evsario.utils.SystemUtils;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 请求参数帮助类
 */
public class NetworkServiceHelper 
{
	
    private static final String TAG = "NetworkServiceHelper";
    
	/**
	 * Key under which reply content is read from the reply body, and under which it is stored in
	 * the Response extensions when no model class is given.
	 */
	public static final String CONTENT = "content";
	/**
	 * Result code that relogin treats as an expired session; both reply parsers set only this code
	 * and skip all content handling when a reply carries it.
	 */
	public static final int CODE_200101 = 200101;
	/**
	 * Result code placed on the returned Response when the sender throws NetworkException; that
	 * Response carries nothing else.
	 */
	public static final int NET_ERROR_CODE = 888001;  //网络错误
	
	/**
	 * Header and body of the outgoing frame; sends rewrite seq, ext, from and content each time,
	 * while values set through the setters persist across sends on the same instance.
	 */
	private MyHead head;
	private MyBody body;
	private Gson gsonInst;
	
	/**
	 * Leaves to, type and action empty, so callers set them through the setters before sending.
	 */
	public NetworkServiceHelper()
	{
		head = new MyHead();
		body = new MyBody();
		gsonInst = new GsonBuilder().enableComplexMapKeySerialization().create();
	}
	
	public NetworkServiceHelper(String head_type,String head_to,String body_action)
	{
		head = new MyHead();
		head.type = head_type;
		head.to = head_to;

		body = new MyBody();
		body.action = body_action;
		gsonInst = new GsonBuilder().enableComplexMapKeySerialization().create();
	}
	
	/**
	 * Sets encode after delegating, which replaces the default of "1"; the value "2" later selects
	 * 3DES in getRequestJson.
	 */
	public NetworkServiceHelper(String head_type,String head_to,String body_encode,String body_action)
	{
		this(head_type,head_to,body_action);
		body.encode = body_encode;
	}
	
	public void setBodySize(String size)
	{
		body.size = size;
	}

	public void setHeadTo(String to)
	{
		head.to = to;
	}
	
	public void setHeadType(String type)
	{
		head.type = type;
	}
	
	public void setBodyAction(String action)
	{
		body.action = action;
	}
	
	/**
	 * Only "2" changes the outgoing encoding to 3DES then Base64; every other value, including
	 * null, gives plain Base64.
	 */
	public void setEncode(String encode)
	{
		body.encode = encode;
	}
	
	/**
	 * Both values go into the comma-separated ext header built by genHeadExt; version replaces the
	 * version code read in the MyHead constructor.
	 */
	public void setHeadExt(String appNo,String version)
	{
		head.appNo = appNo;
		head.version = version;
	}

	
	/**
	 * Joins the body fields into a one-element JSON array with values inserted verbatim and a null
	 * field written as the text null in quotes; the trailing tab is the same separator the reply
	 * parsers split on.
	 */
	private String genJsonBody()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[{");
		sb.append("\"encode\":\""+body.encode+"\",");
		sb.append("\"action\":\""+body.action+"\",");
		sb.append("\"size\":\""+body.size+"\",");
		sb.append("\"content\":\""+body.content+"\"");
		sb.append("}]\t");
		return sb.toString();
	}

	/**
	 * Same hand-built format as genJsonBody; a request is this header text directly followed by
	 * the body text, e.g. [{"from":"",...,"ext":"appNo=wepi,..."}]\t[{"encode":"1",...}]\t.
	 */
	private String genJsonHeader()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[{");
		sb.append("\"from\":\""+head.from+"\",");
		sb.append("\"to\":\""+head.to+"\",");
		sb.append("\"type\":\""+head.type+"\",");
		sb.append("\"seq\":\""+head.seq+"\",");
		sb.append("\"refseq\":\""+head.refseq+"\",");
		sb.append("\"time\":\""+head.time+"\",");
		sb.append("\"ext\":\""+head.ext+"\"");
		sb.append("}]\t");
		return sb.toString();
	}
	
	/**
	 * Example with version code 12, no company id and a default banner version:
	 * appNo=wepi,version=12,bannerVersion=0,os=0,companyId=,push=Y, which becomes the header's ext
	 * value.
	 */
	private String genHeadExt()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("appNo="+head.appNo);
		sb.append(",version="+head.version);		
		sb.append(",bannerVersion="+head.bannerVersion);	
		sb.append(",os="+head.os);		
		sb.append(",companyId="+head.companyId);	
		sb.append(",push="+head.push);	
		return sb.toString();
	}
	
	/**
	 * In DEBUG builds, logs the plaintext frame by putting the raw JSON into body.content first;
	 * the byte overload then overwrites content with the encoded form.
	 */
	private String getRequestJson(String json) 
	{
		if(Config.DEBUG)  //可以在界面看到详细交互内容
		{
			body.content = json;
			MyLog.info(getClass(), "requestJson:"+ genJsonHeader() + genJsonBody());
		}

		// An empty or null string becomes a null payload, which the byte overload does not encode,
		// so body.content keeps whatever it already held.
		return getRequestJson(StringUtils.isEmpty(json) ? null : json.getBytes());
	}
	
	/**
	 * Refreshes the per-request header values from shared preferences, encodes the payload into
	 * body.content and returns the whole header-plus-body frame.
	 */
	private String getRequestJson(byte[] json) {
		// The millisecond clock serves as the sequence number, so two sends in the same
		// millisecond share a value.
		head.seq = String.valueOf(System.currentTimeMillis());
		head.companyId = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
				SPConfig.LOG_USER_COMPANY_ID, "");
		head.push=queryNeedPushSetting("Y") ;
		// ext must be rebuilt after companyId and push are set, because genHeadExt reads both.
		head.ext = genHeadExt() ;
		// from is read from HEAD_FROM, which doLoginPost clears before a login request.
		head.from = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(SPConfig.HEAD_FROM, "");
		// 对用户信息加密
		String defType;
		// 如果用户选择使用高强度加密就使用DES
		if ("2".equals(body.encode)) {
			defType = "3des";
		} else {
			defType = "base64";
		}
		// An encode value of "2" selects 3DES under Config.DES_KEY followed by Base64, and any
		// other value gives Base64 alone; a null payload skips both.
		if (null != json) {
			if ("3des".equals(defType))
				body.content = DESede.encryptAndBase64(Config.DES_KEY, json);
			else
				body.content = Base64.encodeString(json);
		}
		return genJsonHeader() + genJsonBody();
	}
	
	/**
	 * Ignores its argument and returns "Y", so the push entry in ext is always Y.
	 */
	private String queryNeedPushSetting(String defaultVal) //得到用户是否需要推送
	{
		return "Y"; //默认返回Y
	}

	/**
	 * (登录方法)
	 * @param request
	 * @param respCLass
	 * @return
	 */
	public Response doLoginPost(Request request,Class<? extends BaseModel> respCLass)
	{
		// Delegates with needBaseDecode false, so the reply content is used as received, without
		// Base64 or 3DES decoding.
		return doLoginPost(request,respCLass,false);
	}
	
	/**
	 * (登录方法)
	 * @param request
	 * @param respCLass
	 * @param needBaseDecode
	 * @return
	 */
	public  Response doLoginPost(Request request,Class<? extends BaseModel> respCLass,boolean needBaseDecode) 
    {
		// Sends to Config.REQUEST_URL with no header map, so no sessionId is attached; extension
		// properties, when present, replace the encoded model as the payload, and there is no
		// relogin retry.
		Sender sender = new SocketSender();
		Response response = new Response();
		try 
		{
			// Clearing HEAD_FROM before a login request makes getRequestJson send an empty from
			// field; the class-name match ignores case.
			if(respCLass != null && respCLass.getName().equalsIgnoreCase("cn.mellerex.wepi.mclient.model.db.LoginResultModel"))
				BaseSharedPreferences.getInstance(WePiApplication.getInstance()).setString(
					SPConfig.HEAD_FROM, "");  
			cn.mellerex.wepi.mclient.network.base.Response resp;
			if(!request.getExtend().isEmpty()) {  //特殊请求处理
				Properties pro = request.getExtend();  
				JSONObject object = new JSONObject();
				try {
				    // stringPropertyNames visits only String keys with String values, including
				    // defaults.
				    for (String propName : pro.stringPropertyNames()) {
				        object.put(propName, pro.getProperty(propName));
				    }
				} catch (Exception e) {

				}
				// Calls the byte[] overload directly, so the DEBUG plaintext log in the String
				// overload is skipped on this path.
				resp = sender.sync(Config.REQUEST_URL, 
					null, getRequestJson(object.toString().getBytes()), Config.HTTP_TIMEOUT); //特殊处理，header头不加sessionid 用json传入
			}
			else {
				resp = sender	.sync(Config.REQUEST_URL, null, getRequestJson(request
						.getParam().encode().getBytes()), Config.HTTP_TIMEOUT);
			}
			// An empty reply or one without a tab makes parseRespJson return null, and this method
			// then returns null too.
			response = parseRespJson(resp.getBody(), respCLass,needBaseDecode);
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }

	/**
	 * (业务请求同步调用方法)
	 * @param request
	 * @param respCLass
	 * @return
	 */
	public  Response doGetPurview(Request request,Class<? extends BaseModel> respCLass)
    {
		// Same shape as the login path (fixed URL, no header map, properties before model), but it
		// goes through the String overload, Base64-decodes the reply and has no relogin retry.
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			cn.mellerex.wepi.mclient.network.base.Response resp;
			if(!request.getExtend().isEmpty()) {  //特殊请求处理
				Properties pro = request.getExtend();  
				Enumeration<?> keys = pro.propertyNames();
				JSONObject object = new JSONObject();
				try {
				    while(keys.hasMoreElements()){
				    	// The cast expects String keys; any other key throws ClassCastException,
				    	// which the empty catch swallows, leaving the object partly filled.
				    	String key = (String)keys.nextElement();
				        String value = pro.getProperty(key);
				        object.put(key, value);
				    }
				} catch (Exception e) {
				}
				resp = sender.sync(Config.REQUEST_URL, null, getRequestJson(object.toString()), Config.HTTP_TIMEOUT); //特殊处理，header头不加sessionid 用json传入
			}
			else {
				resp = sender.sync(Config.REQUEST_URL, null, getRequestJson(request.getParam().encode()), Config.HTTP_TIMEOUT);
			}
			
			response = parseRespJson(resp.getBody(), respCLass,true);
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }
	
	/**
	 * (业务请求同步调用方法)
	 * @param request
	 * @param respCLass
	 * @return
	 */
	public  Response doSyncPost(Request request,Class<? extends BaseModel> respCLass)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			// Targets the URL stored under LOG_REQUEST_URL; an empty stored value is passed
			// through unchanged as the URL.
			String busiServerUrl = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
					SPConfig.LOG_REQUEST_URL, "");
			cn.mellerex.wepi.mclient.network.base.Response resp;
			// The encoded model is used only when params exist and no extension properties are
			// set; otherwise the properties are serialized, which gives {} when both are empty.
			if(!request.getParams().isEmpty() && request.getExtend().isEmpty()) {
				// getRequestHeader(true) marks the call synchronous and attaches the stored
				// sessionId.
				resp = sender.sync(busiServerUrl, getRequestHeader(true), getRequestJson(request.getParam().encode()), Config.HTTP_TIMEOUT); 
			}
			else {
				Properties pro = request.getExtend();	
				String bodyJson =genJsonForProperties(pro);
				resp = sender.sync(busiServerUrl, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
			}
			response = parseRespJson(resp.getBody(), respCLass,true);
			// On code 200101 with a successful relogin, the whole post runs again recursively
			// under the new sessionId; each further 200101 triggers another relogin attempt.
			if (relogin(response)) {
				response = doSyncPost(request, respCLass);
			}
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }

	/**
	 * (美兔业务请求服务器)
	 * @param request
	 * @param respCLass
	 * @return
	 */
	public  Response doMeituPost(Request request,Class<? extends BaseModel> respCLass)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			cn.mellerex.wepi.mclient.network.base.Response resp;
			if(!request.getParams().isEmpty() && request.getExtend().isEmpty()) {
				// Same payload choice and relogin handling as doSyncPost, but sent with the
				// session header to the fixed Config.REQUEST_URL instead of the stored URL.
				resp = sender.sync(Config.REQUEST_URL, getRequestHeader(true), getRequestJson(request.getParam().encode()), Config.HTTP_TIMEOUT); 
			}
			else {
				Properties pro = request.getExtend();	
				String bodyJson =genJsonForProperties(pro);
				resp = sender.sync(Config.REQUEST_URL, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
			}
			response = parseRespJson(resp.getBody(), respCLass,true);
			if (relogin(response)) {
				response = doMeituPost(request, respCLass);
			}
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }
	
	/**
	 * (Properties json化)
	 * @param pro
	 * @return
	 */
	private String genJsonForProperties(Properties pro) {
		String bodyJson = "";
		// Returns "{}" for empty Properties; a non-String key or value throws ClassCastException,
		// which is logged, and the entries already put stay in the result.
		JSONObject object = new JSONObject();
		try {
		    for (Map.Entry<Object, Object> pair : pro.entrySet())
		    {
		    	
		        String key = (String) pair.getKey();
		        String value = (String)pair.getValue();
		        object.put(key, value);
		    }
		} catch (Exception e) {
			Log.d(TAG,"串行化properties到json出错");
		}
		bodyJson=object.toString();
		return bodyJson;
	}
	
	/**
	 * (业务请求同步调用方法)
	 * @param request
	 * @return
	 */
	public  Response doSyncPost2(Request request)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			String busiServerUrl = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
					SPConfig.LOG_REQUEST_URL, "");
			String bodyJson;
			// A non-null model wins even when extension properties are set; only a null model
			// falls back to the properties.
			if(request.getParam() != null){
				bodyJson=request.getParam().encode();
			}else{
				Properties prop = request.getExtend();	
				bodyJson =genJsonForProperties(prop);
			}
			cn.mellerex.wepi.mclient.network.base.Response resp = sender.sync(busiServerUrl, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
			// parseRespJson2 never maps to a model class: content and msg land in the Response
			// extensions and are Base64-decoded only when the reply's encode is "1".
			response = parseRespJson2(resp.getBody(), true);
			if (relogin(response)) {
				response = doSyncPost2(request);
			}
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }
	
	/**
	 * (请求同步调用方法)
	 * @param bodyJson
	 * @param respCLass
	 * @return
	 */
	public  Response doSISyncPost(String bodyJson, Class<? extends BaseModel> respCLass)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			String busiServerUrl = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
					SPConfig.LOG_REQUEST_URL, "");
			// The caller's JSON string is sent as given, still encoded by getRequestJson; a null
			// or empty string leaves body.content unchanged.
			cn.mellerex.wepi.mclient.network.base.Response resp = sender.sync(busiServerUrl, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
			response = parseRespJson(resp.getBody(), respCLass,true);
			if (relogin(response)) {
				response = doSISyncPost(bodyJson,respCLass);
			}
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }
	
	/**
	 * (美兔请求美兔同步调用方法)
	 * @param bodyJson
	 * @param respCLass
	 * @return
	 */
	public  Response doMeituPost(String bodyJson, Class<? extends BaseModel> respCLass)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			// Unlike doSISyncPost(String), this goes to Config.REQUEST_URL rather than the stored
			// business URL.
			String busiServerUrl = Config.REQUEST_URL;
			cn.mellerex.wepi.mclient.network.base.Response resp = sender.sync(busiServerUrl, getRequestHeader(true), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
			response = parseRespJson(resp.getBody(), respCLass,true);
			if (relogin(response)) {
				response = doMeituPost(bodyJson,respCLass);
			}
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }
	
	/**
	 *(请求同步调用方法，不用解析返回的JSON数据)
	 * @param request
	 * @return
	 */
	public  Response doSISyncPost(Request request)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			String busiServerUrl = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
					SPConfig.LOG_REQUEST_URL, "");
			// Needs a non-null model, since its encode() output is the payload.
			cn.mellerex.wepi.mclient.network.base.Response resp = sender.sync(busiServerUrl, getRequestHeader(true), getRequestJson(request.getParam().encode()), Config.HTTP_TIMEOUT);
			// A null model class makes parseRespJson keep the decoded content as a string under
			// CONTENT.
			response = parseRespJson(resp.getBody(), null,true);
			if (relogin(response)) {
				response = doSISyncPost(request);
			}
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }

	/**
	 * (业务请求异步调用方法)
	 */
	public  Response doAsyncPost(Request request,Class<? extends BaseModel> respCLass)
    {
		Sender sender = new SocketSender();;
		Response response = new Response();
		try 
		{
			String busiServerUrl = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
					SPConfig.LOG_REQUEST_URL, "");
			BaseModel model = request.getParam();
			Properties props = request.getExtend();
			// Payload priority is the encoded model text, then non-empty extension properties if
			// that text is empty; with neither, an empty string is passed and body.content stays
			// unchanged.
			String bodyJson="";
			if(model != null)
				bodyJson = model.encode();
			if(StringUtils.isEmpty(bodyJson) && props != null && !props.isEmpty()){
				bodyJson = genJsonForProperties(props);
			}
			// Sent through async with sync=0 in the header; the reply still goes through
			// parseRespJson with content kept as a string, and there is no relogin retry.
			cn.mellerex.wepi.mclient.network.base.Response resp = sender.async(busiServerUrl, getRequestHeader(false), getRequestJson(bodyJson), Config.HTTP_TIMEOUT);
			response = parseRespJson(resp.getBody(), null,true);
		} catch (NetworkException e) {
			MyLog.error(getClass(), "NetworkException. ", e);
			e.printStackTrace();
			response.setResultCode(NET_ERROR_CODE);
		}
		return response;
    }

	/**
	 * Header map for the business posts: a sync flag of "1" or "0", the stored sessionId (an empty
	 * string when none is stored) and a JSON content type.
	 */
	private Map<String, String> getRequestHeader(boolean isSync)
	{
		Map<String, String> map =  new HashMap<String, String>();
		map.put("sync", isSync ? "1" : "0");	
		map.put("sessionId", BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
				SPConfig.LOG_SESSION_ID, ""));	
		map.put("Content-Type", "text/json; charset=utf-8");	
		return map;
	}
	
	/**
	 * Arrays and objects come back as their JSON text, primitives through getAsString and a
	 * missing field as ""; a JSON null makes getAsString throw, which the caller's try catches.
	 */
	private String parseContent(JsonObject jsonObject){
		JsonElement ele = jsonObject.get(CONTENT);
		
		return ele == null ? "" : 
			( ele.isJsonArray() ? ele.getAsJsonArray().toString() 
					: (ele.isJsonObject() ? ele.getAsJsonObject().toString()
							: ele.getAsString() ) );
	}
	
	/**
	 * @param json
	 * @return
	 */
	private Response parseRespJson(String json,Class<? extends BaseModel> respCLass,boolean needBaseDecode) 
	{
		// Returns null for an empty reply or one without a tab, since a reply must be header text,
		// a tab, then a one-element JSON array for the body.
		if(StringUtils.isEmpty(json))
		{
			MyLog.info(getClass(), "Http Response Json is Empty.");
			return null;
		}
		// Example: "[{head}]\t[{"resultcode":"0",...}]\t" splits into the head at index 0 and the
		// body at index 1; anything after a second tab is ignored.
		String[] jsonHB = json.split("\t");
		if(jsonHB.length < 2){
			MyLog.info(getClass(), "Http Response Json is not Contains char '\t'");
			return null;
		}
		Response response = new Response();
		String jsonHead = jsonHB[0];
		String jsonBody = jsonHB[1];
		
		MyRespBody myBody = new MyRespBody();
		try
		{
			JsonParser parser=new JsonParser(); 
			// Only the first array element is read; a parse failure is logged and leaves myBody at
			// its defaults (encode "1", other fields empty), which later gives result code 0.
			JsonArray jsonArray =parser.parse(jsonBody).getAsJsonArray();
			JsonObject jsonObject=jsonArray.get(0).getAsJsonObject();
			myBody.encode = (jsonObject.get("encode")==null ? "" :  jsonObject.get("encode").getAsString());
			myBody.resultcode = getStringFromJSONObject(jsonObject, "resultcode");
			myBody.msg = getStringFromJSONObject(jsonObject, "msg");
			myBody.content = parseContent(jsonObject);
		} 
		catch (Exception e2) 
		{
			MyLog.error(getClass(), "Resp parameter miss field.", e2);
		}
		// For an expired session only the code is set, leaving relogin in the calling post to
		// react.
		if(String.valueOf(CODE_200101).equals(myBody.resultcode))
		{
			response.setResultCode(CODE_200101);
		}
		else 
		{
			String content = myBody.content;
			String msg = myBody.msg;
			byte[] cntBits = null;
			
			try 
			{										// needBaseDecode 做特殊处理，进行base64 解码
				// With decoding on, content is Base64-decoded to UTF-8 text, and when encode is
				// "2" the decoded bytes are 3DES-decrypted with Config.DES_KEY instead; empty
				// content or a literal {} becomes "". A decode error is logged and content keeps
				// its last assigned value.
				if (needBaseDecode) {
					if (!StringUtils.isEmpty(myBody.content) && !"{}".equals(myBody.content)) {
						cntBits = Base64.decode(myBody.content);
						content = new String(cntBits, "UTF-8");
					}
					else{
						content = "";
					}

					if ("2".equals(myBody.encode) && null != cntBits) {
						cntBits = DESede.decryptMode(Config.DES_KEY,	cntBits);
						content = new String(cntBits, "UTF-8");
					}
				}
			} 
			catch (Exception e) 
			{
				MyLog.error(getClass(), "body content 'msg' decode base64 error.", e);
			}
			
			// An empty resultcode counts as 0; otherwise the text is parsed as an integer, e.g.
			// "200" becomes 200.
			response.setResultCode(Integer.valueOf(StringUtils.isEmpty(myBody.resultcode)? "0" : myBody.resultcode));
			
			if(!StringUtils.isEmpty(content) )
			{
				// Content parsing as a JSON array becomes a ModelList with one respCLass instance
				// per element, and a JSON object becomes one instance; dates go through
				// GsonDateSerizlier, and primitive content sets no result.
				if(respCLass != null){
					Gson contentJson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateSerizlier()).create();
					JsonElement jsonElement = new JsonParser().parse(content);
					if(jsonElement.isJsonArray()){
						ModelList<BaseModel> list = new ModelList<BaseModel>();
						
						for(JsonElement element : jsonElement.getAsJsonArray()){
							BaseModel baseModel = contentJson.fromJson(element.toString(), respCLass);
							list.addModel(baseModel);
						}
						response.setResult(list);
					}
					else if(jsonElement.isJsonObject()){
						BaseModel baseModel = contentJson.fromJson(content, respCLass);
						response.setResult(baseModel);
					}
				}
			}
			
			// msg is Base64-decoded here whether or not needBaseDecode is set, and is exposed
			// under the "msg" extension.
			if(!StringUtils.isEmpty(msg))
			{
				//将错误信息解码
				 msg = Base64.decodeString(myBody.msg);
				
				response.setExtend("msg", msg);
			}
			
			// Rebuilds the body with the decoded msg and content so the log shows the plaintext
			// exchange.
			if(Config.DEBUG)  //可以在界面看到详细交互内容
			{
				Gson contentJson =new Gson();
				myBody.msg = msg;
				myBody.content = content;
				List<MyRespBody> list = new ArrayList<MyRespBody>();
				list.add(myBody);
				MyLog.info(getClass(), "responseJson:" +jsonHead + "\t"+ contentJson.toJson(list));
			}
			// Without a model class, the caller reads the decoded text from the CONTENT extension
			// instead of a result object.
			if(respCLass == null)
				response.setExtend(CONTENT, content);
		}
		return response;
	}

	
	/**
	 * Same framing and 200101 handling as parseRespJson, but decoding is Base64 only, applied to
	 * content and msg when encode is "1" and needBaseDecode is true, and content is always
	 * returned as a string under CONTENT.
	 */
	private Response parseRespJson2(String json,boolean needBaseDecode) 
	{
		if(StringUtils.isEmpty(json))
		{
			MyLog.info(getClass(), "Http Response Json is Empty.");
			return null;
		}
		String[] jsonHB = json.split("\t");
		if(jsonHB.length < 2){
			MyLog.info(getClass(), "Http Response Json is not Contains char '\t'");
			return null;
		}
		Response response = new Response();
		String jsonHead = jsonHB[0];
		String jsonBody = jsonHB[1];
		
		MyRespBody myBody = new MyRespBody();
		try
		{
			JsonParser parser=new JsonParser(); 
			JsonArray jsonArray =parser.parse(jsonBody).getAsJsonArray();
			JsonObject jsonObject=jsonArray.get(0).getAsJsonObject();
			myBody.encode = (jsonObject.get("encode")==null ? "" :  jsonObject.get("encode").getAsString());
			myBody.resultcode = getStringFromJSONObject(jsonObject, "resultcode");
			myBody.msg = getStringFromJSONObject(jsonObject, "msg");
			myBody.content = parseContent(jsonObject);
		} 
		catch (Exception e2) 
		{
			MyLog.error(getClass(), "Resp parameter miss field.", e2);
		}
		if(String.valueOf(CODE_200101).equals(myBody.resultcode))
		{
			response.setResultCode(CODE_200101);
		}
		else 
		{
			String content = myBody.content;
			String msg = myBody.msg;
			 if ("1".equals(myBody.encode) && needBaseDecode) 
				{//将响应内容解码
					content = Base64.decodeString(myBody.content);
					//将错误信息解码
					 msg = Base64.decodeString(myBody.msg);
				}
			response.setResultCode(Integer.valueOf(StringUtils.isEmpty(myBody.resultcode)? "0" : myBody.resultcode));
			
			if(!StringUtils.isEmpty(content) )
			{
				response.setExtend(CONTENT, content);
			}
			
			if(!StringUtils.isEmpty(msg))
			{
				response.setExtend("msg", msg);
			}
			if(Config.DEBUG)  //可以在界面看到详细交互内容
			{
				Gson contentJson =new Gson();
				myBody.msg = msg;
				myBody.content = content;
				List<MyRespBody> list = new ArrayList<MyRespBody>();
				list.add(myBody);
				MyLog.info(getClass(), "responseJson:" +jsonHead + "\t"+ contentJson.toJson(list));
			}
		}
		return response;
	}	

	/**
	 * 如果用户已登录并获取到sessionId，登录接口返回错误码为200101则说明sessionId已过期
	 * 重新调用登录接口获得新的sessionId
	 * 
	 * @return boolean 是否重登录成功
	 * 
	 */
	private boolean relogin(Response response)
	{
		boolean reloggedIn = false;
		// Only a non-null response with code 200101 triggers a login with the stored user name and
		// password; success means the login result code equals Config.WEPI_HTTP_STATUS, and any
		// other response returns false without a network call.
		if(response != null && NetworkServiceHelper.CODE_200101 == response.getResultCode())
		{
			String username = BaseSharedPreferences.getInstance(WePiApplication.getInstance())
					.getString(SPConfig.LOG_USER_NAME, "");
			String userpsw = BaseSharedPreferences.getInstance(WePiApplication.getInstance()).getString(
					"USER_PASSWORD_KEY", "");
			// loginSubmit takes the password before the user name.
			Response respLogin = LoginUtil.loginSubmit(WePiApplication.getInstance(), userpsw, username);
			reloggedIn = respLogin != null && respLogin.getResultCode() == Config.WEPI_HTTP_STATUS;
		}
		return reloggedIn;
	}
	
	/**
	 * A missing key makes get return null and the call throw, as does a value with no string form;
	 * the exception is logged as a warning and "" is returned.
	 */
	private String getStringFromJSONObject(JsonObject jsonObject,String key) {
		String Result = "";
		try {
			Result = jsonObject.get(key).getAsString();
		} catch (Exception e) {
			MyLog.warn(getClass(), "not contains field '" + key + "'");
		}
		return Result;
	}
	
	/**
	 * The constructor reads the app version code and a banner version stored under the company id
	 * followed by BANNER_VERSION, e.g. company 17 reads key 17BANNER_VERSION, with "0" as the
	 * default.
	 */
	class MyHead
	{
		private String to = "";
		private String type = "";
		private String from = "";
		private String seq = "";
		private String refseq = "";
		private String time = "";
		private String ext = "";
		private String appNo="wepi";
		private String version="";
		private String bannerVersion="";
		private String os="0";
		private String companyId="";
		private String push="Y"; //默认是接受推送
		
		public MyHead()
		{
				version = String.valueOf(SystemUtils.getCurrentVersionCode(WePiApplication.getInstance()));
				bannerVersion = BaseSharedPreferences.getInstance(WePiApplication.getInstance())
						.getString(BaseSharedPreferences.getInstance(WePiApplication.getInstance())
								.getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION","0");
		}
	}

	/**
	 * encode defaults to "1", which getRequestJson treats like any value other than "2", meaning
	 * Base64.
	 */
	class MyBody
	{
		private String encode = "1"; //默认是base64编码
		private String action = "";
		private String size = "";
		private String content = "";
	}
	
	/**
	 * Holds the parsed reply body and is also the object serialized into the DEBUG response log.
	 */
	class MyRespBody
	{
		private String encode = "1";
		private String resultcode = "";
		private String msg = "";
		private String content = "";
	}

}
