/*
 * Carries the resolved settings for one scene, together with nested types for the request header
 * and the request and response envelopes. parseSceneMeta sets every plain field from SceneMeta.
 * buildRequsetHeader fills a header from global preferences and the app version.
 */
package cn.evsario.core.network;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.SystemUtils;
import cn.evsario.wifi.config.SPConfig;

import java.io.Serializable;

/**
 * runnable config built from scene meta info
 *
 */
public class SceneConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String dataUrl;
	private String serverId;
	private String serverName;
	private String action;
	/**
	 * Defaults to "1", but parseSceneMeta always overwrites it with the meta value, which also
	 * defaults to "1".
	 */
	private String syncFlag = "1";
	
	public String requestModel;
	public String responseModel;
	
	public String requestEncode;
	public String responseDecode;
	
	public String getDataUrl() {
		return dataUrl;
	}
	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(String syncFlag) {
		this.syncFlag = syncFlag;
	}
	public String getRequestModel() {
		return requestModel;
	}
	public void setRequestModel(String requestModel) {
		this.requestModel = requestModel;
	}
	public String getResponseModel() {
		return responseModel;
	}
	public void setResponseModel(String responseModel) {
		this.responseModel = responseModel;
	}
	public String getRequestEncode() {
		return requestEncode;
	}
	public void setRequestEncode(String requestEncode) {
		this.requestEncode = requestEncode;
	}
	public String getResponseDecode() {
		return responseDecode;
	}
	public void setResponseDecode(String responseDecode) {
		this.responseDecode = responseDecode;
	}

	public WePiDataHeader header;
	
	public static class WePiDataHeader {

		public String to = "";
		public String type = "";
		public String from = "";
		public String seq = "";
		public String refseq = "";
		public String time = "";
		public ExtSegment ext;
		
		/**
		 * The sender and company id come from global preferences, and each is "" when absent. One
		 * millisecond timestamp string is used for both seq and time, so the two are always equal.
		 * to, type and refseq stay "". The version is the app's current version code.
		 */
		public static final WePiDataHeader buildRequsetHeader() {
		    WePiPrefs sp = WePiPrefs.getGlobalInstance();
		    WePiDataHeader header = new WePiDataHeader();
	        header.from = sp.getString(SPConfig.HEAD_FROM, "");
	        header.seq = ""+System.currentTimeMillis();
	        header.time = header.seq;
	        header.ext = new ExtSegment();

		    if (header.ext != null) {
		        header.ext.companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                header.ext.version = "" + SystemUtils.getCurrentVersionCode(WePiApplication.getInstance());
		    }
	        return header;
		}
		
		/**
		 * Fixed defaults apart from version and companyId, which buildRequsetHeader fills.
		 */
		public static class ExtSegment {
			public String appNo = "wepi-lite";
			public String version = "";
			public String bannerVersion = "";
			public String os = "0";
			public String companyId = "";
			public String push = "Y";
		}
		
	}
	
	public static class WePiRequestBody {
		public String encode = "1";
		public String action = "";
		public String size;
		public String content = "";
	}
	
	public static class WePiResponseBody {
		public String encode = "1";
		public String resultcode = "";
		public String msg = "";
		public String content = "";
		
		/**
		 * Holds whatever model object the caller stores; it is not serialized with the envelope
		 * fields' meaning.
		 */
		private Object parsedModel;

        public Object getParsedModel() {
            return parsedModel;
        }
        
        /**
         * Class.cast throws ClassCastException if the stored object is not a clz, and returns null
         * when nothing is stored.
         */
        public <T> T getParsedModel(Class<T> clz) {
            return clz.cast(parsedModel);
        }

        public void setParsedModel(Object modelInst) {
            this.parsedModel = modelInst;
        }
		
	}
	
}
