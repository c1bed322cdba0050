/*
 * Shows a two-page messaging screen: a session page listing recent chats read from local message
 * storage, and a group page whose list comes from an HTTP request. A radio group and a view pager
 * are kept in step, so checking a tab or swiping to a page selects the other control and reloads
 * that page. Pages are inflated lazily by the pager adapter into the views map, and each page's
 * list adapter goes into the adapters map under the same page index. loadListView reads both maps
 * and returns without doing anything while no page has been inflated. Reloads come from tab
 * changes, pull-to-refresh, every onResume and two roster broadcasts registered in onCreate and
 * unregistered in onDestroy. A popup menu opens personal information or group creation; the
 * creation item is shown only for users that UserUtil does not treat as normal.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hp.pfm.sauce2ylds.R;
import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.adapter.IMListAdapter;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.model.ChartHisBean;
import com.hp.pfm.sauce2ylds.im.model.GroupInfo;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.NotificationUtils;
import com.hp.pfm.sauce2ylds.im.utils.UserUtil;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.widget.CustomAlertDialog;
import com.hp.pfm.sauce2ylds.widget.MyViewPager;
import com.hp.pfm.sauce2ylds.widget.PullToRefreshView;
import com.hp.pfm.sauce2ylds.widget.xlist.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup rgView;
	private RadioButton sessionView;
	private RadioButton groupView;
	private MyViewPager viewPager;
	private ImageView managerView;
	private VolleyNetworkTools volleyTools;
	private ColumnPagerAdapter pagerAdapter;
	/**
	 * Page index (0 session, 1 group) to that page's inflated view, whose tag holds its
	 * PageViewHold; filled by instantiateItem.
	 */
	private Map<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * Page index to list adapter. A page with no entry counts as not yet loaded, so
	 * instantiateItem runs a first, non-refresh load that creates and stores the adapter.
	 */
	private HashMap<Integer, IMListAdapter> adapters;
	private PopupWindow popupWindow;

    /**
     * Recent contacts from the last session-page load, replaced on each reload.
     */
    private List inviteNotices;
	private String activityfrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im);
        // initView must run first because initData and the popup setup use the views it looks up.
        initView();
		initData();
        initPoupWin();
        initBroadcastReceiver();
	}

	/**
     *  初始化控件 
     */
    private void initView(){
    	findViewById(R.id.iv_back).setOnClickListener(this);
		rgView = (RadioGroup) findViewById(R.id.rg_im);
		sessionView = (RadioButton) findViewById(R.id.rb_im_session);
		groupView = (RadioButton) findViewById(R.id.rb_im_irdgroup);
		viewPager = (MyViewPager) findViewById(R.id.viewpager_im);
		managerView = (ImageView) findViewById(R.id.tv_im_manager);
		managerView.setOnClickListener(this);
    }
    
    
    /**
     * 初始化数据 
     */
    private void initData(){
		volleyTools = VolleyNetworkTools.getInstance(this);
		rgView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Session maps to page 0 and group to page 1; any other id falls back to page 0.
				// The reload is a refresh, so it reuses the adapter already stored for that page.
				int pageIndex = 0;
				if (checkedId == sessionView.getId()) {
					pageIndex = 0;
				} else if (checkedId == groupView.getId()) {
					pageIndex = 1;
				}
				if (viewPager != null) {
					viewPager.setCurrentItem(pageIndex);
					loadListView(pageIndex, true);
				}
			}
		});
		
		
		// Created before the pager adapter is attached, since instantiateItem reads and fills this
		// map.
		adapters = new HashMap<Integer, IMListAdapter>();
		pagerAdapter = new ColumnPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Swiping checks the matching radio button, which fires the checked-change listener above
		// and reloads the page.
		viewPager.setOnPageChangeListener(pageerListener); 
    }
    
    
    /**
     * 初始化弹出窗口
     */
    private void  initPoupWin(){
		// The local managerView is the popup content, not the toolbar icon field of the same name;
		// both items route their clicks to onClick.
		View managerView = getLayoutInflater().inflate(R.layout.pop_dialog_manager, null);
		managerView.findViewById(R.id.tv_im_manager_item1).setOnClickListener(this);
		managerView.findViewById(R.id.tv_im_manager_item2).setOnClickListener(this);
		String nodes = PreferenceManage.getString("user_nodes","");
		// 如果当前用户不是普通用户，可以创建群组
		if(!UserUtil.isNormalUser(nodes)){
			managerView.findViewById(R.id.tv_im_manager_item2).setVisibility(View.VISIBLE);
		}else{
			managerView.findViewById(R.id.tv_im_manager_item2).setVisibility(View.GONE);
		}
		popupWindow = new PopupWindow(managerView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background, even one wrapping no bitmap, lets the outside-touch setting dismiss the
		// popup on older platform releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupWindow != null && popupWindow.isShowing()) {
				}
			}
		});
	}
	
	
	/**
	 * Option 0 deletes the stored history with from, then removes the row at position from the
	 * session adapter; option 1 only closes the dialog. Position is already an adapter index, with
	 * the header offset removed by the long-click handler.
	 */
	private void initDialog(String callerName,final int position, final String from) {
		AlertDialog.Builder builder = new CustomAlertDialog.Builder(IMActivity.this);
		builder.setTitle(callerName);
		builder.setItems(new String[]{"删除该聊天","取消"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					MessageManager.getInstance(IMActivity.this).delChatHisWithSb(from);// 删除与该联系人的聊天记录
					adapters.get(0).removeItem(position);
					adapters.get(0).notifyDataSetChanged();
					dialog.cancel();
				}else {
					dialog.cancel();
				}
			}
		});
		builder.show();
	}
	
	/**
	 * The receiver registered here is unregistered in onDestroy.
	 */
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("roster.newmessage");
		intentFilter.addAction("roster.newnotification");
		registerReceiver(receiver, intentFilter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either action refreshes whichever page is showing, reusing its existing adapter.
			if ("roster.newmessage".equals(action) || "roster.newnotification".equals(action)) {
				if (viewPager != null) {
					loadListView(viewPager.getCurrentItem(), true);
				}
			}
		}
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();

		NotificationUtils.getInstance(IMActivity.this).cleanNotify();
			// Coming back from group settings opens the group tab once, before the reload below, so the
			// group list is the page that gets refreshed.
			if (getIntent() != null) {
				activityfrom = getIntent().getStringExtra("activityfrom");
				if (activityfrom != null && activityfrom.equalsIgnoreCase("IMGroupSetting")) {
					viewPager.setCurrentItem(1);
					getIntent().removeExtra("activityfrom");
				}
			}
		// Runs on every resume, so lists are fresh after returning from a chat or group screen.
		if (viewPager != null) {
			loadListView(viewPager.getCurrentItem(), true);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_im_manager:
				// Anchored below the toolbar icon field, not the popup content view.
				popupWindow.showAsDropDown(managerView);
				break;
			case R.id.tv_im_manager_item1:
				Intent intentTo = new Intent(this, IMPersonalInformationActivity.class);
					// Passes the current user's own jid, so the personal information screen shows
					// this user.
					intentTo.putExtra("to", PreferenceManage.getString("user_jid",""));
				startActivity(intentTo);
				popupWindow.dismiss();
				break;
			case R.id.tv_im_manager_item2:
				Intent intent = new Intent(this,IMGroupCreateActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Serves exactly two pages and caches each page view in views, so a page instantiated again
	 * reuses its view and holder.
	 */
	public class ColumnPagerAdapter extends PagerAdapter {
		 
		private PageViewHold viewHold;
		private ImageView img;
		private boolean isAddView = true;
	 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	 
		@Override
		public int getCount() {
			return 2;
		}
	 
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// Only removes while more than one page is cached, so the last cached page keeps
				// its view and adapter. Dropping the adapter entry makes the next instantiateItem
				// for that page do a full first load again.
				if(views.size()>1){
					container.removeView(views.get(position));
					views.remove(Integer.valueOf(position));
					adapters.remove(Integer.valueOf(position));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	 
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			viewHold = new PageViewHold();
			// The first call for a position inflates the page, stores its holder as the tag,
			// caches it and adds it to the container; later calls only fetch the holder.
			if (views.get(position) == null) {
				View pageView = LayoutInflater.from(IMActivity.this).inflate(R.layout.adapter_im, null);
				viewHold.listview = (XListView) pageView.findViewById(R.id.listview_im);
				viewHold.mRefreshView=(PullToRefreshView) pageView.findViewById(R.id.content_pull_refresh_view);
				viewHold.loadingLayout=(LinearLayout) pageView.findViewById(R.id.loading_layout);
				viewHold.noDataLayout=(LinearLayout) pageView.findViewById(R.id.noData_layout);
				pageView.setTag(viewHold);
				views.put(position, pageView);
				container.addView(pageView);
			} else {
				viewHold = (PageViewHold) views.get(position).getTag();
			}
			if (viewHold != null) {
				
				// Load-more is off and pull-to-refresh is on. Listeners are set again on each
				// instantiate and capture this page's position.
				viewHold.listview.setPullLoadEnable(false);
				viewHold.listview.setPullRefreshEnable(true);
				viewHold.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// Subtracting one turns the list position into an adapter index, e.g.
						// tapping list position 1 opens item 0.
						int i = pos - 1;
						if (position == 0) {// 会话
							ChartHisBean c = (ChartHisBean) adapters.get(0).getItem(i);
							String from = c.getFrom();
							String category = "";
							// Category 0 is sent as "0" and any other value as "1", under the
							// extra key "catory".
							if(c.getNoticeCategory() == 0){
								category = "0";
							}else{
								category = "1";
							}
							Intent intent = new Intent(IMActivity.this,IMChatActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("to", from);
							bundle.putString("catory", category);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if(position == 1){// 群组
							// Group rows carry their GroupInfo in the name view's tag; a row
							// without one opens nothing.
							GroupInfo groupInfo = (GroupInfo) view.findViewById(R.id.tv_im_gname).getTag();
							if(groupInfo != null){
								Intent intent = new Intent(IMActivity.this,IMChatActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("to", groupInfo.getGroupUser());
								bundle.putString("catory", "1");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
				viewHold.listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int pos, long id) {
						// Only session rows react; other pages return false so the long click is
						// not consumed. The dialog title and target id come from the User or
						// GroupInfo tag on the message view, falling back to an empty title and
						// the bean's from value.
						int i = pos - 1;
						if (position == 0) {// 会话
							ChartHisBean c = (ChartHisBean) adapters.get(0).getItem(i);
							String from = c.getFrom();
							String title = "";
							if(c.getNoticeCategory() == 0){
								User user = (User) view.findViewById(R.id.tv_im_message).getTag();
								if(user != null){
									title = user.getName();
									from = user.getJID();
								}
							}else{
								GroupInfo ginfo = (GroupInfo) view.findViewById(R.id.tv_im_message).getTag();
								if(ginfo != null){
									title = ginfo.getGroupName();
									from = ginfo.getGroupUser();
								}
							}
							initDialog(title,i,from);
							return true;
						}
						return false;
					}
				});
				viewHold.listview.setXListViewListener(new XListView.IXListViewListener() {
							@Override
							public void onRefresh() {
								loadListView(position, true);
							}
	 
							@Override
							public void onLoadMore() {
							}
					});
			}
			// No adapter yet: show the loading layout, hide the list and the no-data layout, then
			// do a first load that creates the adapter.
			if (!adapters.containsKey(position)) {
				viewHold.loadingLayout.setVisibility(View.VISIBLE);
				viewHold.listview.setVisibility(View.GONE);
				viewHold.noDataLayout.setVisibility(View.GONE);
				loadListView(position, false);
			}
			return views.get(position);
		}
	}
	
	/**
	 * 每页视图的控件持有者
	 */
	public class PageViewHold {
		private XListView listview;
		private PullToRefreshView mRefreshView;
		private LinearLayout loadingLayout;
		private LinearLayout noDataLayout;
		
	}
	
	/**
	 * isrefresh false builds a new adapter, stores it and attaches it to the page's list; true
	 * reuses the stored one, so a refresh needs an earlier first load for that page.
	 */
	public void loadListView(int position, boolean isrefresh) {
		if (views.size() > 0) {
			PageViewHold viewHold = (PageViewHold) views.get(position).getTag();
			IMListAdapter adapter = null;
			if (!isrefresh) {
				adapter = new IMListAdapter(this);
				adapters.put(position, adapter);
				viewHold.listview.setAdapter(adapter);
				adapter.setId(position);
			} else {
				adapter = adapters.get(position);
			}
			// The session page loads synchronously from local storage for the logged-in jid: list
			// shown when non-empty, otherwise the no-data layout.
			if (position == 0) {// 会话
				String from = LoginConfigManager.getInstance(IMActivity.this).getJid();
 				inviteNotices = MessageManager.getInstance(IMActivity.this).getRecentContactsWithLastMsg(from);
				adapter.setItems(inviteNotices);
				if(inviteNotices != null && inviteNotices.size() > 0){
					viewHold.listview.setVisibility(View.VISIBLE);
					viewHold.noDataLayout.setVisibility(View.GONE);
					viewHold.loadingLayout.setVisibility(View.GONE);
				}else{
					viewHold.noDataLayout.setVisibility(View.VISIBLE);
					viewHold.listview.setVisibility(View.GONE);
					viewHold.loadingLayout.setVisibility(View.GONE);
				}
				
				// Message 20 scrolls the session list to the top after 200 ms.
				handler.sendEmptyMessageDelayed(20, 200);// 延时滚动到顶部
			} else {// 群组
				// The group page loads asynchronously; its visibility is set in the request
				// callback.
				loadGoupsData();
			}
			// For the group page this runs before the request returns; the success callback
			// notifies again with the new items.
			adapter.notifyDataSetChanged();
			if (isrefresh) {
				((XListView) views.get(position).findViewById(R.id.listview_im)).stopRefresh();
			}
		}
	}

	/**
	 * 群组列表
	 */
	private void loadGoupsData() {
		// Sent as-is in the query even when the preference is empty.
		final String userId = PreferenceManage.getString("user_newid", "");

		String url = IMConstant.BASE_URL + "imms/imGroup_userGroup.do?userId=" + userId;

		GroupInfo g = new GroupInfo(true);
		g.setUserId(userId);

		// Request code 100; both callbacks update page 1 through its cached view and holder.
		volleyTools.JsonGetRequest(100,g,url,new VolleyNetworkTools.ResultListener() {
			@Override
			public void onSuccess(int requestCode, String result, JSONObject json, List<BaseVo> datas) {
				PageViewHold viewHold = (PageViewHold) views.get(1).getTag();
				// A non-empty result replaces the group adapter's items and queues message 10 to
				// scroll the list to the top; an empty one shows the no-data layout.
				if (datas.size() > 0) {
					viewHold.listview.setVisibility(View.VISIBLE);
					viewHold.noDataLayout.setVisibility(View.GONE);
					viewHold.loadingLayout.setVisibility(View.GONE);
					adapters.get(1).setItems(datas);
					adapters.get(1).notifyDataSetChanged();
					handler.sendEmptyMessageDelayed(10, 200);
				} else {
					viewHold.noDataLayout.setVisibility(View.VISIBLE);
					viewHold.listview.setVisibility(View.GONE);
					viewHold.loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int requestCode, String errmessage) {
				// Shows the error text, then the no-data layout; the list's visibility is left
				// unchanged.
				showToastMsg(errmessage);
				PageViewHold viewHold = (PageViewHold) views.get(1).getTag();
				viewHold.noDataLayout.setVisibility(View.VISIBLE);
				viewHold.loadingLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 页面切换监听
	 */
	 public ViewPager.OnPageChangeListener pageerListener = new ViewPager.OnPageChangeListener() {
		 @Override
		 public void onPageSelected(int arg0) {
			 // Defaults to the session button, so any index other than 1 checks the session tab.
			 int checkedId = sessionView.getId();
			 if (arg0 == 0) {
				 checkedId=sessionView.getId();
			 } else if (arg0 == 1) {
				 checkedId=groupView.getId();
			 }
			 rgView.check(checkedId);
		 }
		
		 @Override
		 public void onPageScrolled(int arg0, float arg1, int arg2) {
		 }
		
		 @Override
		 public void onPageScrollStateChanged(int arg0) {
		 }
	 };
	
	
	@Override
	protected void onDestroy() {
		// Clears the image memory cache and unregisters the roster receiver registered in
		// onCreate.
		imgLoader.clearMemoryCache();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Message 10 scrolls the group list and 20 the session list to the top; both are posted 200 ms
	 * after the list data is set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				View v = views.get(1);
				XListView listview = (XListView) v.findViewById(R.id.listview_im);
				listview.setSelection(0);
				break;
			case 20:
				View view = views.get(0);
				XListView myViewGroup = (XListView) view.findViewById(R.id.listview_im);
				myViewGroup.setSelection(0);
				break;
			}
		}
	};

}
