/*
 * Read-only news entry holding a title, an article URL, a thumbnail address and an author name,
 * exposed through getters only.
 */
package cn.evsario.wifi.discover.model;

/**
 * 一条新闻，字段名即返回数据的key
 */
public class NewsModle {

	private String title;
	private String url;
	private String thumbnail_pic_s;
	private String author_name;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail_pic_s() {
		return thumbnail_pic_s;
	}

	public String getAuthor_name() {
		return author_name;
	}
}
