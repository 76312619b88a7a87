/*
 * Shows one pageable news list for the type given in the "type" argument, lifting the first story
 * of a first page into a header banner. Every load goes through loadDataFormServer, which sets
 * isRun and runs the get_news_list scene on a worker with the type and a page url.
 * onEvent(NewsEvent) takes the matching reply on the UI thread and hands it to
 * newsTypeListDataProcess, which merges rows, keeps the next-page url in mUrl and redraws the
 * banner. Loads start from an RPCRequestEvent for this type while the list is empty, pull to
 * refresh, a tap on the empty view, or load more.
 */
package cn.evsario.wifi.discover;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.model.RPCRequestEvent;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.core.tool.logger.Log;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.core.view.XListView;
import cn.evsario.wifi.discover.model.NewsDataModle;
import cn.evsario.wifi.discover.model.NewsEvent;
import cn.evsario.wifi.discover.model.NewsModle;
import cn.evsario.wifi.discover.model.NewsResponeModle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "NewsListFragment";
	private String mType;
	/**
	 * Page cursor: loadDataFormServer sets it to the url being requested, and
	 * newsTypeListDataProcess replaces it with the reply's next url; an empty request url marks a
	 * first page.
	 */
	private String mUrl;
	private View mView;
	private LayoutInflater mFactory;
	private RelativeLayout mHeadView;
	/**
	 * True from the moment a request is sent until its reply or failure is handled; the refresh,
	 * load-more and empty-view triggers check it.
	 */
	volatile boolean isRun;
	volatile boolean loadMore = true;
	private NewsAdapter mAdapter;
	private ListView mListView;
	/**
	 * Story shown in the header banner; it is taken out of its page, so it is not repeated as a
	 * row.
	 */
	private NewsModle mNewsModle;
	private String companyId;
	private String userId;
	private String modelName = "zAker";
	private int pageNumber = 10;
	private int page = 1;
	private List<NewsModle> dataSource = new ArrayList<NewsModle>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A kept view still sits in the container it was returned to before, and a view can have
		// only one parent, so it is detached before being returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mFactory = LayoutInflater.from(getActivity());
			// Inflated without a parent; the fragment manager attaches the returned view itself.
			mView = mFactory.inflate(R.layout.news_fragment_pager, null);

			mListView = (ListView) mView.findViewById(R.id.list);
			mListView.setEmptyView(mView.findViewById(R.id.empty));
			View.OnClickListener emptyclickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// isRun blocks overlapping requests: loadDataFormServer sets it, the
					// NewsEvent handler clears it.
					if (!isRun) {
						((BaseActivity) getActivity()).showWaitingDialog("正在加载...");
						loadDataFormServer("", true);
					}
				}

			};
			mView.findViewById(R.id.empty).setOnClickListener(emptyclickListener);
			mView.findViewById(R.id.empty_icon).setOnClickListener(emptyclickListener);
			mView.findViewById(R.id.empty_text).setOnClickListener(emptyclickListener);
			
			mHeadView = (RelativeLayout)LayoutInflater.from(getActivity()).
					inflate(R.layout.news_head_view, null);
			android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						// Before any first page arrives mNewsModle is null; the exception this
						// raises is caught and printed, so the tap opens nothing.
						NewsModle modle =mNewsModle;
				        Intent intent = new Intent(getActivity() ,BannerWebViewActivity.class); 
				        intent.putExtra("webUrl" ,modle.getUrl()); 
				        intent.putExtra("webTitle",modle.getTitle());
				        intent.putExtra("enableShare", 1);
			    		NewsListFragment.this.startActivityForResult(intent, 101);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			mHeadView.setOnClickListener(clickListener);
			// The header is added before setAdapter, which older ListView versions require, and it
			// makes the list wrap the adapter so the header counts in item positions.
			mListView.addHeaderView(mHeadView);
			// onCreate has already run, so mType and userId are set by now.
			mAdapter = new NewsAdapter(getActivity(), mType,userId, modelName);
			mListView.setAdapter(mAdapter);
			// Lets the adapter hear when rows go to the scrap heap.
			mListView.setRecyclerListener(mAdapter);
			((XListView)mListView).setPullLoadEnable(true);
			((XListView)mListView).setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onScroll() {
				}
				@Override
				public void onRefresh() {				
					if (!isRun) {
						// An empty url makes the reply count as a first page, so it replaces the
						// rows and the banner.
						loadDataFormServer("", true);
					}

				}
				@Override
				public void onLoadMore() {
					// mUrl is null before the first load and after the last page: nothing to load,
					// so the footer stops at once.
					if (!isRun && mUrl != null) {
						loadDataFormServer(mUrl, false);
					} else if (mUrl == null) {
						((XListView)mListView).stopLoadMore();
					}

				}

			});
			mListView.setOnItemClickListener(this);
		}
		return mView;
	}

	@Override
	public void onEvent(RPCRequestEvent event) {
		// Only events addressed to this class and naming this fragment's type trigger a load, so
		// several tab instances can share one event bus. A list shown again keeps its rows; only
		// one not loaded yet loads.
		if (NewsListFragment.class.getSimpleName().equals(
				event.getReceiver())) {
			if (!event.getArgs().isEmpty()
					&& mType.equals(event.getArgs().get(0))) {
				if (mAdapter.isEmpty()) {
					// Passes whatever cursor mUrl holds; before any load that is null.
					loadDataFormServer(mUrl, false);
				}
				return;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			String type = args.getString("type");
			if (type != null) {
				mType = type;
			}
		}
		// Read from the global prefs, falling back to "" when the key is absent.
		userId = WePiPrefs.getGlobalInstance().getString("LOG_USER_PHONE",  "");
	}

	public String getType() {
		return mType;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData(final boolean loadRemoteIfEmpty) {
		AsyncTask<Void, Void, List<?>> asyncTask = new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected List<?> doInBackground(Void... params) {
				return new ArrayList<NewsModle>();
			}

			@Override
			protected void onPostExecute(final List<?> result) {
				
				if(mNewsModle!=null){
					if(mNewsModle.getThumbnail_pic_s()!=null){
						ImageView icon = (ImageView) mHeadView.findViewById(R.id.head_icon);
						icon.setImageURI(Uri.parse(mNewsModle.getThumbnail_pic_s()));
					
						((TextView) mHeadView.findViewById(R.id.head_text)).setText(mNewsModle.getTitle());
						((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.VISIBLE);
						((LinearLayout) mHeadView.findViewById(R.id.notImage_llyt)).setVisibility(View.GONE);
						
					}else{
						TextView view = (TextView)mHeadView.findViewById(R.id.head_text1);
						view.setText(mNewsModle.getTitle());
						((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
						((LinearLayout) mHeadView.findViewById(R.id.notImage_llyt)).setVisibility(View.VISIBLE);
						
							
					}				
				
				}else{
					((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
				}
				
				mAdapter.changeDataSource(result);
				mAdapter.notifyDataSetChanged();

				if (loadRemoteIfEmpty) {
					loadDataFormServer("", true);
				}
			}
		};
		asyncTask.execute();
	}

	private void loadDataFormServer(final String url, boolean need) {
			// Set on the calling thread before the worker starts, so a second trigger arriving
			// meanwhile is turned away.
			isRun = true;
			ThreadWorker.execute(false, new Task(getActivity()) {

				@Override
				public void doInBackground() {
					// Written before the request goes out so that newsTypeListDataProcess, reading
					// it when the reply comes, can tell a first page from a later one.
					mUrl = url;
					NetworkScene sc = WePiApplication.getNetworkSceneProvider().loadScene(
							"get_news_list");
					Map<String, Object> param = new HashMap<String, Object>();
					// appId carries this fragment's type and nextUrl the page cursor.
					param.put("appId", mType);
					param.put("nextUrl", url);
					sc.execute(param );
				}

				@Override
				public void doInUI(Object obj, Integer what) {
				}

			});
	}

	public void onEvent(final NewsEvent recEvent) {

		// Reply handling touches views, so it is moved to the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// only the list that asked answers (every tab's list gets the event)
				if ("get_news_list".equals(recEvent.modelMethod) && isRun) {

					((BaseActivity) getActivity())
					.dismissWaitingDialog();
					if (recEvent.isSuccess) {
						newsTypeListDataProcess(recEvent.model);
					} else {
						// Clearing isRun and stopping both indicators lets refresh and load more
						// start again after a failed request.
						isRun = false;
						((XListView)mListView).stopLoadMore();
						((XListView)mListView).stopRefresh();
						WepiToastUtil.showShort(getActivity(), recEvent.msg);
					}
				}

			}
		});

	}

	/**
	 * A next page is appended to the rows the adapter holds; a first page (empty url, as a refresh
	 * sends) replaces them.
	 */
	private void newsTypeListDataProcess(NewsResponeModle newsResponeModle) {
		final ArrayList<NewsModle> arrayList = new ArrayList<NewsModle>();
		
		NewsDataModle dataModle = newsResponeModle.getData();
		ArrayList<NewsModle> pageNews = dataModle.getList();
		mListView.setEmptyView(mView.findViewById(R.id.empty));
		
		((XListView)mListView).stopRefresh();
		((XListView)mListView).stopLoadMore();
		// Cleared before any rows are handled, so a new load can start as soon as this returns.
		isRun = false;
		// The first item of the first page becomes the header banner
		if(pageNews!=null&&pageNews.size()>0&&StringUtils.isEmpty(mUrl)){
			
			// Worked case: a refresh returning 10 stories moves the first into the banner and
			// leaves 9 rows; a following next page of 10 keeps those 9 and appends all 10, giving
			// 19.
			mNewsModle = pageNews.remove(0);
		
		}
		 
		
		// Old rows go in first, so a next page lands below them.
		if (mAdapter.getDataSource() != null && !StringUtils.isEmpty(mUrl)) {
			arrayList.addAll((ArrayList) mAdapter.getDataSource());
		}
		

		if (pageNews != null) {
			arrayList.addAll(pageNews);
		}
		// Overwrites the requested url, so the first-page tests above must run before this line.
		mUrl = dataModle.getNext_url();
		
		// The banner is redrawn on every reply, next pages included, with whichever story
		// mNewsModle holds.
		ImageView icon = (ImageView) mHeadView.findViewById(R.id.head_icon);
		if(mNewsModle!=null){
			if(mNewsModle.getThumbnail_pic_s()!=null){
				Log.d(TAG,  "加载图片地址: " + mNewsModle.getThumbnail_pic_s());
		
				icon.setImageURI(Uri.parse(mNewsModle.getThumbnail_pic_s()));
										
				((TextView) mHeadView.findViewById(R.id.head_text)).setText(mNewsModle.getTitle());
				((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.VISIBLE);
				((LinearLayout) mHeadView.findViewById(R.id.notImage_llyt)).setVisibility(View.GONE);
				
			}else{
				TextView view = (TextView)mHeadView.findViewById(R.id.head_text1);
				view.setText(mNewsModle.getTitle());
		
				// Without a thumbnail the icon gets a fixed placeholder picture and the title
				// moves to the no-image layout.
				icon.setImageDrawable(getResources().getDrawable(R.drawable.pic_invention_banner_nopic));
				((LinearLayout) mHeadView.findViewById(R.id.notImage_llyt)).setVisibility(View.VISIBLE);
				((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
					
			}
		}else{
			((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
		}
		
		// Stamps the pull header with the time of this reply.
		Date refreshTime = new Date(System.currentTimeMillis());
		((XListView)mListView).setRefreshTime(new SimpleDateFormat("MM月dd日 HH:mm")
				.format(refreshTime));
		// The adapter changes only when the page still has rows after the banner story is taken; a
		// first page of a single story, for example, updates only the banner and the earlier rows
		// stay.
		if(pageNews!=null && !pageNews.isEmpty()){
			mAdapter.changeDataSource(arrayList);
			mAdapter.notifyDataSetChanged();
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// parent.getAdapter() is the header-wrapping adapter, so position, which counts the
			// header, maps straight to a NewsModle.
			NewsModle modle = (NewsModle)parent.getAdapter().getItem(position);
	
	        Intent intent = new Intent(getActivity() ,BannerWebViewActivity.class); 
	        intent.putExtra("webUrl" ,modle.getUrl()); 
	        intent.putExtra("webTitle",modle.getTitle());
	        intent.putExtra("enableShare", 1);
    		NewsListFragment.this.startActivityForResult(intent, 101);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any animation running on the banner while paused.
		mHeadView.clearAnimation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping mView makes the next onCreateView build the whole view again, with a new
		// adapter and header.
		mView = null;
		mHeadView = null;
	}
}
