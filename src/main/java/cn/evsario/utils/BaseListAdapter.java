/*
 * Leaves view creation and binding to subclasses. getView calls newView only when the list offers
 * no recycled view, and it always calls bindView afterwards. A recycled view therefore still
 * carries its old contents until bindView overwrites them. The count and items come straight from
 * the stored list.
 */
package cn.evsario.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器模板：持有 Context 与数据列表；getView 在没有可复用视图时调用 newView，再调用 bindView。
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;

	/**
	 * Starts empty so getCount is 0 before any data arrives; changeDataSource may set it to null,
	 * and getCount treats null as empty.
	 */
	protected List<?> mDataSource = new ArrayList<Object>();

	public BaseListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 创建列表项视图
	 */
	public abstract View newView(Context context, int position, ViewGroup parent);

	/**
	 * 给列表项视图绑定数据
	 */
	public abstract void bindView(View view, Context context, int position);

	/**
	 * 替换数据（保存引用，不复制）
	 */
	public void changeDataSource(List<?> dataSource) {
		// The adapter shares the caller's list; notifyDataSetChanged is not called here.
		this.mDataSource = dataSource;
	}

	public List<?> getDataSource() {
		return mDataSource;
	}

	@Override
	public int getCount() {
		return mDataSource != null ? mDataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(mContext, position, parent);
		}
		bindView(view, mContext, position);
		return view;
	}
}
