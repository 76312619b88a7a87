/*
 * Reads a JSON scene configuration from the application's assets and parses it with Gson into a
 * SceneCfgMetaSet. parseCfg stores the file name and calls reloadCfg, which reads the file again
 * and replaces the cached result; getParsedCfgMeta returns that cache. Read and syntax errors are
 * logged, not thrown, so the cached result can be null.
 */
package cn.evsario.core.network;

import android.content.res.AssetManager;
import android.util.Log;

import cn.evsario.core.component.WePiApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetSceneParserImpl implements NetSceneParser {
	private static final String TAG = "NetSceneParserImpl";
	
	private String fileName;
	private Gson gsonInstance;
	private SceneCfgMetaSet cfgMetaSet;
	
	public NetSceneParserImpl() {
		setGsonInstance(new GsonBuilder().enableComplexMapKeySerialization().create());
	}
	@Override
	public NetSceneParser parseCfg(String assetFileName) {
		// reloadCfg reads the file named here, so parseCfg must be called before any standalone
		// reload.
		this.fileName = assetFileName;
		return reloadCfg();
	}
	
	
	protected SceneCfgMetaSet parseCfgCtn(String ct) {
		SceneCfgMetaSet cms = null;
		try {
			// A syntax error leaves the result null instead of throwing. Gson also returns null
			// for empty text, which is what a failed read produces.
			cms = gsonInstance.fromJson(ct, SceneCfgMetaSet.class);
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "解析网络场景配置文件出错", e);
		}
		return cms;
	}
	@Override
	public NetSceneParser reloadCfg() {
		String ct = reloadCfgFile();
		cfgMetaSet = parseCfgCtn(ct);
		return this;
	}
	
	private String reloadCfgFile() {
		AssetManager am = WePiApplication.getInstance().getAssets();
		StringBuilder buffer = new StringBuilder(); 
		InputStream ism;
		BufferedReader reader = null;
		try {
			ism = am.open(fileName);
			reader = new BufferedReader(new InputStreamReader(ism, "UTF-8"));
			String line; 
			while ((line = reader.readLine()) != null) {
				// Lines are joined with their line breaks dropped. This is harmless for JSON,
				// which needs no whitespace between tokens.
				buffer.append(line);
			}
		} catch (IOException e) {
			// After a failure the text read so far, possibly empty, is still returned and parsed.
			Log.w(TAG, "解析ioc配置文件出错", e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.w(TAG, "关闭ioc配置文件读取出错", e);
				}
			}
		}
		return buffer.toString(); 
	}

	@Override
	public SceneCfgMetaSet getParsedCfgMeta() {
		return cfgMetaSet;
	}
	public Gson getGsonInstance() {
		return gsonInstance;
	}
	public void setGsonInstance(Gson gsonInstance) {
		this.gsonInstance = gsonInstance;
	}
	
}
