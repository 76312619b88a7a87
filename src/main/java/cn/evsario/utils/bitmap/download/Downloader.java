package cn.evsario.utils.bitmap.download;

/**
 * image download interface
 * Downloader<br>
 */
public interface Downloader {

	/**
	 * 
	 * @param uri
	 *            image uri
	 * @return downloaded image bytes
	 */
	public byte[] download(String uri);
}
