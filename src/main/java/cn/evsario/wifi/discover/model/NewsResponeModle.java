/*
 * Response wrapper whose only content is the news data object, exposed read-only.
 */
package cn.evsario.wifi.discover.model;

/**
 * get_news_list 场景的返回数据，字段名即返回数据的key
 */
public class NewsResponeModle {

	private NewsDataModle data;

	public NewsResponeModle() {
	}

	public NewsDataModle getData() {
		return data;
	}
}
