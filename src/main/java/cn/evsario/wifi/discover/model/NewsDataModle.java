/*
 * Holds one page of news entries along with two URL strings from the reply, set and read through
 * plain accessors.
 */
package cn.evsario.wifi.discover.model;

import java.util.ArrayList;

public class NewsDataModle {

	/**
	 * Stays null until setList is called.
	 */
	private ArrayList<NewsModle> list;
	
	String open_app_url;
	String next_url;
	
	public ArrayList<NewsModle> getList() {
		return list;
	}
	public void setList(ArrayList<NewsModle> list) {
		this.list = list;
	}
	public String getOpen_app_url() {
		return open_app_url;
	}
	public void setOpen_app_url(String open_app_url) {
		this.open_app_url = open_app_url;
	}
	public String getNext_url() {
		return next_url;
	}
	public void setNext_url(String next_url) {
		this.next_url = next_url;
	}
	
	
}
