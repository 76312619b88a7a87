/*
 * Supplies news rows to a list: each row is inflated from one layout and, when it is a
 * NewsListItem, filled from its item along with the type, user id and model name fixed at
 * construction. Rows moving to the scrap heap are asked to unbind.
 */
package cn.evsario.wifi.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.evsario.utils.BaseListAdapter;
import cn.evsario.wifi.R;

public class NewsAdapter extends BaseListAdapter implements
		AbsListView.RecyclerListener {
	
	private final LayoutInflater mFactory;
	String type;
	String userId;
	private String modelName;
	public NewsAdapter(Context context, String type ,String userId, String theNewsModelName){
		super(context);
		mFactory=LayoutInflater.from(context);
		this.type = type;
		this.userId = userId;
		this.modelName = theNewsModelName;
	}
	
	
	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		// Inflated without a parent, so the list applies its own layout params when it adds the
		// row.
		return mFactory.inflate(R.layout.news_list_item_icon_text,  null);
	}

	@Override
	public void bindView(View view, Context context, int position) {
		// A row of any other class is left as inflated.
		if(view instanceof NewsListItem) {
			NewsListItem newsItem = (NewsListItem)view;
			newsItem.bind(context, getItem(position), position,type,userId, this.modelName);
        }
	}
	@Override
	public void onMovedToScrapHeap(View view) {
		// NewsListItem.unbind has an empty body, so recycling leaves the row as it is.
		NewsListItem newsItem = (NewsListItem)view;
		newsItem.unbind();
		
	}
	
	

	
}
