package cn.evsario.utils.uploadfile;

import java.io.File;

/**
 * upload file interface <br>
 * UpLoadFileInterface<br>
 */
public interface UpLoadFileInterface {
	/**
	 * progress communicate interface
	 * UpLoadFileInterface
	 * @param mPo upload progress
	 * @param mFile upload file
	 */
	public void progressShow(int mPo, File mFile);
	/**
	 * upload file complete
	 * UpLoadFileInterface
	 * @param result RESULT_SUCESS is success
	 * @param request upload complete return graphicServerUrl,upload failed return error message
     * @param file upload files, error time upload with token checking<br>
	 */
	public void upLoadFile(int result,String request,File file);
	/**
	 * Same string as UpLoadFileUtil.FILE_UPLOAD_TYPE, which is sent as the type field when a token
	 * is requested.
	 */
	public static final String P = "p";
	//upload file success
	public static final int RESULT_SUCESS = 0x0001;
	//upload file failed
	public static final int RESULT_FAIL = 0x0002;
	//if upload failed ,check current status
	public static final String SI = "si";
}
