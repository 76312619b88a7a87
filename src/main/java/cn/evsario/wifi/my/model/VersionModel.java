/*
 * Version details built by valueOf from an org.json object. Fields are package-private, and
 * callers use the getters and setters.
 */
package cn.evsario.wifi.my.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionModel  {

	private static final long serialVersionUID = 1L;
	 String version;
	 int versioncode;
	 int mark;
	 String size;
	 List<String> content;
	 String date;
	 String url;



	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Reads each key only when it is present and not JSON null, so missing keys keep the defaults:
	 * null strings and -1 for versioncode and mark. For example {"versioncode":5} gives
	 * versioncode 5, mark -1 and version null.
	 */
	public static VersionModel valueOf(JSONObject json) {
		VersionModel model = null;
		try {
			String version = null;
			int versioncode = -1;
			int mark = -1;
			String size = null;
			List<String> content = null;
			String date = null;
			String url = null;

			// Created before parsing but filled only at the end, so a failure partway never
			// returns a half-set model.
			model = new VersionModel();

			if (!json.isNull("version")) {
				version = json.getString("version");
			}

			if (!json.isNull("versioncode")) {
				versioncode = json.getInt("versioncode");
			}

			if (!json.isNull("mark")) {
				mark = json.getInt("mark");
			}

			if (!json.isNull("size")) {
				size = json.getString("size");
			}

			// An empty JSON array gives an empty list; only a missing or null key leaves content
			// null.
			if (!json.isNull("content")) {
				 JSONArray   jsonArray  =  json.getJSONArray("content");
				 int  length  =  jsonArray.length();
				 content = new ArrayList<String>();
				 for (int i = 0; i < length; i++) {
					 content.add(jsonArray.getString(i));
				 }
			}
			if (!json.isNull("date")) {
				date = json.getString("date");
			}

			if (!json.isNull("url")) {
				url = json.getString("url");
			}
			
			model.setVersion(version);
			model.setVersioncode(versioncode);
			model.setMark(mark);
			model.setSize(size);
			model.setContent(content);
			model.setDate(date);
			model.setUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			// Any error, such as a null json or a key of the wrong type, makes the whole result
			// null, so callers must check it.
			model = null;
		}
		return model;
	}
	
}
