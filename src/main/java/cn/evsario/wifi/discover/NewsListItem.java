/*
 * A news row showing a title, an optional thumbnail and an author line. Its child views are looked
 * up once in onFinishInflate, which must run before bind, and bind sets all three on each call so
 * a recycled row keeps nothing visible from its earlier story.
 */
package cn.evsario.wifi.discover;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.discover.model.NewsModle;

public class NewsListItem extends RelativeLayout implements View.OnClickListener {

	private ImageView icon;
	private TextView text;
	private TextView from;

	private NewsModle news;

	public NewsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Ids come from the row layout; a missing one leaves its field null.
		icon = (ImageView) findViewById(R.id.icon);
		text = (TextView)findViewById(R.id.text);
		from = (TextView)findViewById(R.id.from);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * item must be a NewsModle. Rows with no thumbnail hide the icon, so the text can take its
	 * space.
	 */
	public final void bind(Context context, Object item, int position, String type,String userId,  String theNewsModelName) {
		
		news = (NewsModle) item;
		text.setText(news.getTitle());
		if(StringUtils.isEmpty(news.getThumbnail_pic_s())){
			icon.setVisibility(View.GONE);
		}else{
			icon.setVisibility(View.VISIBLE);
			icon.setImageURI(Uri.parse(news.getThumbnail_pic_s()));
		}
		if(news.getAuthor_name()!=null){
			from.setText(news.getAuthor_name());
		}else{
			// Cleared so an author from the row's earlier story does not stay.
			from.setText(null);
		}
	}
	
	/**
	 * Called by NewsAdapter when the row is recycled; the row holds nothing to release.
	 */
	public final void unbind() {
	}

}
