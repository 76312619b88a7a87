/*
 * A list adapter that inflates one Button row per AbPopVo, labels it with the item's getNameId and
 * forwards clicks, with the item and its position, to a PopItemClickListener. The row at the last
 * position is styled with the last-button drawable and text colour, and every other row with the
 * other-button values. A style id of 0 leaves the item layout's default, and the three-argument
 * constructor leaves all four style ids at 0.
 */
package cn.evsario.ui.composite.btobtnmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.evsario.ui.common.PopItemClickListener;
import cn.evsario.wifi.R;

import java.util.List;

public class PopMenuAdpater extends BaseAdapter {
	private Context mContext;
	private List<AbPopVo> mDataSource;
	private PopItemClickListener mListener;
	private int otherBtnTextC;
	private int lastBtnTextC;
	private int otherBtnDrawable;
	private int lastBtnDrawable;

	/**
	 * 
	 * @param mContext
	 * @param dataSource
	 * @param listener
	 */
	public PopMenuAdpater(Context mContext, List<AbPopVo> dataSource,
			PopItemClickListener listener, int otherBtnDrawable,
			int otherBtnTextC, int lastBtnDrawable, int lastBtnTextC) {
		this.mContext = mContext;
		this.mDataSource = dataSource;
		this.mListener = listener;
		this.otherBtnDrawable = otherBtnDrawable;
		this.otherBtnTextC = otherBtnTextC;
		this.lastBtnDrawable = lastBtnDrawable;
		this.lastBtnTextC = lastBtnTextC;
	}

	/**
	 * 
	 * @param mContext
	 * @param dataSource
	 * @param listener
	 */
	public PopMenuAdpater(Context mContext, List<AbPopVo> dataSource,
			PopItemClickListener listener) {
		this.mContext = mContext;
		this.mDataSource = dataSource;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		return mDataSource != null ? mDataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource != null ? mDataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated only when the ListView has none to recycle; its Button is cached
		// in a ViewHolder tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = buildItemView(mContext);
			mHolder = new ViewHolder();
			mHolder.btn = (Button) convertView.findViewById(R.id.btn_take_photo);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.btn.setText(mDataSource.get(position).getNameId());
		setBtnAtt(mHolder.btn, position, getCount());
		// The listener is attached again on every bind because a recycled row may have been bound
		// to a different position before.
		mHolder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(v, mDataSource.get(position), position);
			}
		});
		return convertView;
	}

	/**
	 * 
	 * @param btn
	 * @param position
	 * @param total
	 */
	private void setBtnAtt(Button btn, int position, int total) {
		// Example with 3 items: positions 0 and 1 get the other-button style and position 2 gets
		// the last-button style. With a single item, position 0 is the last row.
		if ((position + 1) == total) {
			lastBtnAtt(btn);
		} else {
			setOtherBtnAtt(btn);
		}
	}

	/**
	 * 设置其他按钮属性
	 * @param btn
	 */
	private void setOtherBtnAtt(Button btn) {
		if(otherBtnDrawable != 0){
			btn.setBackgroundDrawable(mContext.getResources().getDrawable(
					otherBtnDrawable));
		}
		if(otherBtnTextC != 0){
			btn.setTextColor(mContext.getResources().getColor(otherBtnTextC));
		}
	}

	/**
	 * 设置末尾按钮属性
	 * @param btn
	 */
	private void lastBtnAtt(Button btn) {
		if(lastBtnDrawable != 0){
			btn.setBackgroundDrawable(mContext.getResources().getDrawable(
					lastBtnDrawable));
		}
		if(lastBtnTextC != 0){
			btn.setTextColor(mContext.getResources().getColor(lastBtnTextC));
		}
	}

	/**
	 * @param context
	 * @return
	 */
	protected View buildItemView(Context context) {
		// The item layout must contain a Button with the id btn_take_photo, because getView looks
		// it up by that id.
		return LayoutInflater.from(mContext).inflate(
				R.layout.custom_bto_btn_menu_item, null);
	}

	/**
	 * Holds the row's Button so it can be stored as the row's tag and reused.
	 */
	public class ViewHolder {
		private Button btn;
	}

}
