package cn.evsario.utils.uploadfile;

import android.content.Context;

import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.HttpClientUtils;
import cn.evsario.wifi.config.SPConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * upload file util <br>
 * UpLoadFileUtil
 */
public class UpLoadFileUtil {
	/**
	 * upload file path
	 */
	private File mFile;
	/**
	 * record file upload status
	 */
	private FileArgu Argu = null;
	private String queryUrl = "/file/query?token=";
	private String uploadUrl = "/file/upload?token=";
	private final int QUERY_SIZE_SUCESS = 0x0001;
	private final int QUERY_SIZE_FAIL = 0x0002;
	private final int UPLOAD_FILE_SUCESS = 0x0003;
	private final int UPLOAD_FILE_FAIL = 0x0004;
	private final String FILE_UPLOAD_TYPE = "p";
	private String Type;

	/**
	 * constructor
	 * 
	 * @param mFile
	 *            upload file
	 * @param Type
	 *            upload type
	 */
	public UpLoadFileUtil(File mFile,
			String Type) {
		if (mFile == null && Type == null) {
			return;
		}
		this.Type=Type;
		this.mFile = mFile;
	}

	/**
	 * set upload argument and store it for the current file
	 * @param token
	 * @param graphicServerUrl
	 */
	public void setArgu(String token, String graphicServerUrl) {
		// The existing instance is reused, so a FileArgu returned earlier by getArgu is changed in
		// place.
		if (Argu == null) {
			Argu = new FileArgu();
		}
		Argu.setToken(token);
		Argu.setGraphicServerUrl(graphicServerUrl);
		// Goes through the overload so the new values are also saved to preferences.
		setArgu(Argu);
	}

	public FileArgu getArgu() {
		return Argu;
	}
	/**
	 * set upload argument and store it for the current file
	 * @param Argu
	 */
	public void setArgu(FileArgu Argu) {
		// Saved as "token,graphicServerUrl". splitStr accepts only exactly two comma-separated
		// parts, so a value holding a comma reads back as null.
		StringBuffer value = new StringBuffer();
		value.append(Argu.token).append(",").append(Argu.graphicServerUrl);

		// mFile must be non-null here. The key is the base name, so "photo.jpg" and "photo.png"
		// share the key "photo".
		String name = mFile.getName();
		String v = value.toString();
		WePiPrefs.getGlobalInstance().setString(getFileName(name), v);
		this.Argu = Argu;
	}

	/**
	 * The name is reduced the same way, so "a.jpg" clears the entry stored for "a.png" as well.
	 */
	public void removeValue(String name) {
		WePiPrefs.getGlobalInstance().removeValue(getFileName(name));
	}

	/**
	 * get file name
	 * @param name
	 * @return
	 */
	public static String getFileName(String name) {
		// For example, "img.v2.jpg" gives "img" and a name without a dot gives the whole name. A
		// name made only of dots, such as "..", splits to an empty array and gives null.
		String[] parts = name.split("\\.");
		if (parts.length > 0) {
			return parts[0];
		}
		return null;
	}

	/**
	 * upload to check
	 * 
	 * @param mFile
	 * @param Argu
	 */
	public void UpLoad(File mFile, FileArgu Argu) {
		// query file server upload size
		QuerryFinishSize(mFile, Argu);
	}

	/**
	 * query is exist file in server
	 * 
	 * @param mFile
	 * @param Argu
	 * @return
	 */
	public long QuerryFinishSize(File mFile, FileArgu Argu) {
		HttpClient client = null;
		HttpGet mGetMethod = null;
		try {
			client = HttpClientUtils.getHttpClinet(10000, false);
			StringBuffer sb = new StringBuffer();
			try {
				sb.append("http://").append(Argu.graphicServerUrl)
						.append(queryUrl).append(Argu.token);
			} catch (Exception e1) {
				
			}
			// create http query exist range url
			mGetMethod = new HttpGet(sb.toString());
			// An empty string is sent when no session id is stored.
			mGetMethod.setHeader("sessionId", WePiPrefs
					.getGlobalInstance().getString(SPConfig.LOG_SESSION_ID, ""));
			// query exist range response value
			HttpResponse mRespon = client.execute(mGetMethod);

			// On status 200 the "size" header is parsed as the byte count the server already
			// holds, for example "4096" gives 4096, which sendFile takes as its FinshSize string.
			// Other status codes and IO errors give -1.
			if (mRespon.getStatusLine().getStatusCode() == 200) {
				Header mHeader = mRespon.getFirstHeader("size");
				String size = mHeader.getValue();
				if (Long.parseLong(size) <= mFile.length())
					return Long.parseLong(size);
				else
					return Long.parseLong(size);
			} else {
				return -1;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Aborting in finally releases the connection whatever the outcome.
			if (mGetMethod != null) {
				mGetMethod.abort();
			}
		}
	}

	/**
	 * upload file
	 * 
	 * @param mFile
	 * @param Argu
	 * @param FinshSize already uploaded size
	 * @return
	 */
	public boolean sendFile(File mFile, FileArgu Argu,
			String FinshSize) {
		// Each call builds its own client with a 15-second connect timeout and shuts it down in
		// finally.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost mHttpPost = new HttpPost("http://" + Argu.graphicServerUrl
				+ uploadUrl + Argu.token);
		// The Range header carries the bare offset, for example "4096", with no unit prefix.
		mHttpPost.addHeader("Range", FinshSize);
		mHttpPost.addHeader("sessionId", WePiPrefs
				.getGlobalInstance().getString(SPConfig.LOG_SESSION_ID, ""));
		FileInputStream mFileInput = null;
		try {
			//get upload file
			mFileInput = new FileInputStream(mFile);
			// skip the bytes already uploaded
			long index = Long.parseLong(FinshSize);
			// For a 10000-byte file with FinshSize "4096", 4096 bytes are skipped, and available
			// reports the remaining 5904 as the entity length. The body is sent chunked.
			mFileInput.skip(index);
			InputStreamEntity reqEntity = new InputStreamEntity(mFileInput,
					mFileInput.available());
			reqEntity.setChunked(true);
			reqEntity.setContentType("binary/octet-stream");
			mHttpPost.setEntity(reqEntity);
			// response server
			HttpResponse respon = httpClient.execute(mHttpPost);
			// check status
			int code = respon.getStatusLine().getStatusCode();
			// Only status 200 counts as success. Any other code or caught exception falls through
			// to false.
			if (code == 200) {
				return true;
			}
		} catch (FileNotFoundException e) {
			System.out.println(e.toString());
		} catch (NumberFormatException e) {
			System.out.println(e.toString());
		} catch (ClientProtocolException e) {
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println(e.toString());
		} finally {
			// The stream is closed, the request aborted and the client shut down on every path,
			// including success.
			if (mFileInput != null)
				try {
					mFileInput.close();
				} catch (IOException e) {
				}
			if (mHttpPost != null) {
				mHttpPost.abort();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}

	/**
	 * check the status before upload
	 * 
	 * @return
	 */
	public FileArgu CheckSP() {
		String name = mFile.getName();
		// The "" default makes splitStr return null, so null means no saved arguments for this
		// base name.
		String informs = WePiPrefs.getGlobalInstance()
				.getString(getFileName(name), "");
		return splitStr(informs);
	}

	/**
	 * split
	 * 
	 * @param value
	 * @return
	 */
	public static FileArgu splitStr(String value) {
		FileArgu Argu = null;
		if (value != null && (!value.equals(""))) {
			String[] parts = value.split(",");
			// "tok,host" gives token "tok" and server "host". "tok" or "tok,host,x" gives null.
			if (parts != null && parts.length == 2) {
				Argu = new FileArgu();
				Argu.token = parts[0];
				Argu.graphicServerUrl = parts[1];
			}
		}
		return Argu;
	}

	public Response getToken(final Context context, final UploadInfo request) {
		Response resp = null;
		ThreadWorker.execute(false, new Task(context){
			@Override
			public void doInUI(Object data, Integer key) {
				
			}

			@Override
			public void doInBackground() {
				try{
					// The scene is sent the file name, the content length and the fixed type "p".
					NetworkScene tokenScene = WePiApplication.getNetworkSceneProvider().loadScene("wepi_get_token");
					Map<String, Object> entry = new HashMap<String, Object>();;
					entry.put("filename", request.getFilename());
					entry.put("contentLength", request.getContentLength());
					entry.put("type", FILE_UPLOAD_TYPE);
					tokenScene.execute(entry);
				} catch(Exception e){
					// Failures are only printed and are not passed back to the caller.
					e.printStackTrace();
				}
				
			}
		});
		
		// The method returns as soon as the task is handed to ThreadWorker, so it returns resp as
		// it was initialised, null.
		return resp;
	}

}
