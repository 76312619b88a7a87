/*
 * Drop-down menu shown in a PopupWindow, listing one icon-and-label row for each AbPopVo item. The
 * constructor inflates the menu layout and attaches a CustomPopAdapter to its ListView. It also
 * forwards each row click to the PopItemClickListener set through setItemClickListener.
 * setPopupData swaps the adapter's list and refreshes the rows. The window wraps its content in
 * height and is both focusable and outside-touchable.
 */
package cn.evsario.ui.composite;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;

import java.util.ArrayList;
import java.util.List;

public class AbPopupWindow extends PopupWindow {

    /**
     * Created in the constructor; setPopupData replaces its data later.
     */
    private CustomPopAdapter adapter;

    /**
     * This class's own nested PopItemClickListener. It must be set before any row is clicked,
     * because the click handler calls it directly.
     */
    private PopItemClickListener listener;

    /**
     * 
     * @param context context
     * @param list list
     * 
     * 
     */
    public AbPopupWindow(Context context, final List<AbPopVo> list) {
        // A width of 0 selects the default width in the main constructor.
        this(context, list, 0);
    }

    /**
     * 
     * @param context context
     * @param list list
     * @param _width width
     * 
     */
    public AbPopupWindow(final Context context, final List<AbPopVo> list,
            int _width) {
        super(context);
        // 设置默认宽度
        int tempWidth = 0;
        if (_width == 0) {
            // Integer arithmetic, multiplying first. Example: with Config.DEV_WIDTH at 1080, 1080
            // * 350 / 720 = 525 pixels, about 49% of the screen.
            tempWidth = Config.DEV_WIDTH * 350 / 720;
        } else {
            tempWidth = _width;
        }
        // 装载布局和菜单
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // custom_actionbar_popup must contain the pop_lv list.
        View mMenuView = inflater.inflate(R.layout.custom_actionbar_popup,
                null, true);
        ListView popListView = (ListView) mMenuView.findViewById(R.id.pop_lv);
        adapter = new CustomPopAdapter(context);
        adapter.setDataList(list);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
                // Passes the raw AdapterView arguments on; position indexes the adapter's current
                // data list.
                listener.onItemClick(parent, view, position, id);
            }
        });

        popListView.setAdapter(adapter);
        this.setWidth(tempWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(mMenuView);

        // 实例化一个空的BitmapDrawable
        BitmapDrawable dw = new BitmapDrawable();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Together with the background drawable set above, touches outside the window close it,
        // and the focusable flag lets the window receive the back key.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }

    public void setPopupData(final List<AbPopVo> _list) {
        adapter.setDataList(_list);
        // Needed because setDataList only swaps the reference and does not refresh the list view.
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(final PopItemClickListener _listener) {
        this.listener = _listener;
    }

    /**
     * 自定义适配器
     *
     */
    public static class CustomPopAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * Holds the very list passed to setDataList, not a copy, so later changes to that list
         * appear on the next refresh.
         */
        private List<AbPopVo> list = new ArrayList<AbPopVo>();

        /**
         * Chooses the row layout: the icon layout when true, the contact layout when false.
         */
        private boolean isShowIcon = true;

        /**
         * 初始化AbPopListViewAdapter.
         * 
         * @param context
         *            上下文对象
         */
        public CustomPopAdapter(final Context context) {
            mContext = context;
        }

        public void setDataList(final List<AbPopVo> _list) {
            this.list = _list;
        }

        public void setShowIcon(final boolean _isShow) {
            // Affects only rows inflated after the call; recycled rows keep the layout they were
            // created with.
            isShowIcon = _isShow;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(final int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The id is simply the position, so ids do not stay stable when the data changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            ViewHolder mHolder = null;
            // Both row layouts must provide ab_icon and ab_tv, because the holder looks up both
            // ids for either layout.
            if (convertView == null) {
                if (this.isShowIcon) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.custom_actionbar_item, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.custom_actionbar_item_contact, null);
                }

                mHolder = new ViewHolder();
                mHolder.iconIv = (ImageView) convertView
                        .findViewById(R.id.ab_icon);
                mHolder.nameTv = (TextView) convertView
                        .findViewById(R.id.ab_tv);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            AbPopVo abPopVo = list.get(position);

            mHolder.iconIv.setTag(position);
            // The icon is set unconditionally here, unlike getDropDownView, which skips zero ids.
            mHolder.iconIv.setImageResource(abPopVo.getIconId());
            // nameId is a string resource id, which setText(int) resolves.
            mHolder.nameTv.setText(abPopVo.getNameId());
            return convertView;
        }

        @Override
        public View getDropDownView(final int position,
                final View convertView, final ViewGroup parent) {
            ViewHolder mHolder = null;
            View view = convertView;
            // Always uses the icon layout, whatever isShowIcon says.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.custom_actionbar_item, null);

                mHolder = new ViewHolder();
                mHolder.iconIv = (ImageView) view.findViewById(R.id.ab_icon);
                mHolder.nameTv = (TextView) view.findViewById(R.id.ab_tv);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            AbPopVo abPopVo = list.get(position);

            mHolder.iconIv.setTag(position);

            // A zero icon id leaves the image untouched, so a recycled row may still show the
            // previous item's icon.
            if (abPopVo.getIconId() != 0) {
                mHolder.iconIv.setImageResource(abPopVo.getIconId());
            }

            mHolder.nameTv.setText(abPopVo.getNameId());
            return view;
        }

    }

    /**
     * 存放列表项控件句柄
     */
    static class ViewHolder {

        public ImageView iconIv;

        public TextView nameTv;

    }

    /**
     * 列表数据的类
     */
    public static class AbPopVo {

        /**
         * Drawable resource id for the row icon; it is 0 when the no-argument constructor is used.
         */
        private int iconId;

        /**
         * String resource id for the row label.
         */
        private int nameId;

        /**
         * 初始化AbPopVo.
         */
        public AbPopVo() {

        }

        /**
         * 初始化AbPopVo.
         * 
         * @param newIconId
         *            图标资源id
         * @param newNameId
         *            名称资源id
         */
        public AbPopVo(final int newIconId, final int newNameId) {
            this.iconId = newIconId;
            this.nameId = newNameId;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(final int _iconId) {
            this.iconId = _iconId;
        }

        public int getNameId() {
            return nameId;
        }

        public void setNameId(final int _nameId) {
            this.nameId = _nameId;
        }

    }

    /**
     * 列表项点击监听
     */
    public interface PopItemClickListener {
        /**
         * Receives the ListView's click arguments unchanged.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
