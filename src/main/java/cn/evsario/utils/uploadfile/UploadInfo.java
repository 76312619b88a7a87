/*
 * Serializable bundle of the parameters for one image upload: the caller's user id, account and
 * session id, the file type, the local path, the size, and an optional image message. Every value
 * is fixed in the constructor, with getters for type, path, size and image only.
 */
package cn.evsario.utils.uploadfile;

import java.io.Serializable;

import cn.evsario.model.FImage;

/**
 * 图片上传参数
 */
public class UploadInfo implements Serializable {

	private String userId;
	private String account;
	private String sessionId;
	/** 文件类型，头像为 "p" */
	private String type;
	/** 本地文件路径 */
	private String filename;
	/** 文件大小（字节） */
	private String contentLength;
	/** 对应的图片消息，可为 null */
	private FImage fImage;

	public UploadInfo(String userId, String account, String sessionId, String type,
			String filename, String contentLength, FImage fImage) {
		this.userId = userId;
		this.account = account;
		this.sessionId = sessionId;
		this.type = type;
		this.filename = filename;
		this.contentLength = contentLength;
		this.fImage = fImage;
	}

	public String getType() {
		return type;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The size is kept as the string passed in and is never parsed here.
	 */
	public String getContentLength() {
		return contentLength;
	}

	public FImage getfImage() {
		return fImage;
	}
}
