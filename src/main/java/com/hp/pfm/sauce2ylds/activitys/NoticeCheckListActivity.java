/*
 * Shows a paged list of notices for review, fetched ten at a time through the shared Volley tool
 * and shown through NoticeAdapter. Pull-down and the initial load both request page 1, while
 * pull-up requests the page after currentPageNum. Each listener sets refreshState before calling
 * loadData, and refreshComplete reads it to decide whether to stop the header spinner, the footer
 * spinner or the loading screen. The detail and publish screens are both opened with request code
 * 100, and a RESULT_OK from either reloads page 1.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.adapter.NoticeAdapter;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Notice;
import com.hp.pfm.sauce2ylds.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新闻审核列表
 */
public class NoticeCheckListActivity extends BaseActivity implements View.OnClickListener{
	
	private View loading, noData, page;//提示页面图标[加载中、无数据、列表填充]
	private TextView noDataTextView;//提示页面文字
	private ListView listView;//新闻列表
	private PullToRefreshView prView;//新闻下拉、上拉刷新视图
	private NoticeAdapter adapter;//新闻适配器
	private LinearLayout layout_noticeSettingView;
	private String nodes;
	
	/**
	 * Advances only when a request returns data, so an empty later page does not move it; it stays
	 * 0 until page 1 has loaded.
	 */
	private int currentPageNum = 0;//当前新闻列表索引号
	private int pageSize = 10;//每次填充10条新闻数据
	/**
	 * Set by each listener before loadData, and left unchanged afterwards, so refreshComplete
	 * stops whichever spinner started the latest request.
	 */
	private int refreshState = -1;//记录刷新情况；-1:初始化；１：下拉刷新的时候；0：上拉加载的时候
	private VolleyNetworkTools volleyTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_checklist);
		initView();
		initData();
		loadData(1);//默认填充数据
	}
	
	private void initView(){
		page = findViewById(R.id.notice_list);
		loading = findViewById(R.id.loading_layout);
		noData =  findViewById(R.id.noData_layout);
		noDataTextView = (TextView)findViewById(R.id.noData_textView);
		layout_noticeSettingView = (LinearLayout) findViewById(R.id.layout_im_notice_setting);
		findViewById(R.id.notice_back).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.notice_listview);
		prView = (PullToRefreshView)findViewById(R.id.notice_pull_refresh_view);
	}
	
	private void initData(){
		nodes = PreferenceManage.getString("user_nodes", "");
		// The publish entry is shown only when the stored nodes string has exactly four
		// characters; the empty default hides it.
		if (nodes == null || nodes.length() != 4 ) {
			layout_noticeSettingView.setVisibility(View.GONE);
		} else {
			layout_noticeSettingView.setVisibility(View.VISIBLE);
		}
		volleyTools = VolleyNetworkTools.getInstance(this);
		layout_noticeSettingView.setOnClickListener(this);
		
		prView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshState = 1;//下拉刷新
				loadData(1);
			}
		});
		
		prView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				refreshState = 0;//上拉加载
				// With pages 1 and 2 already loaded, currentPageNum is 2, so this requests page 3.
				loadData(currentPageNum + 1);
			}
		});
		
		adapter = new NoticeAdapter(this);
		adapter.setFrom(1);
		listView.setAdapter(adapter);
		
		//设置listitem点击事件，进入审核详情页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored unless nodes is exactly "9"; otherwise the tapped Notice is
				// passed to the detail screen.
				if (nodes.equals("9")) {
					Notice info = (Notice) adapter.getItem(position);
					Intent intent = new Intent(NoticeCheckListActivity.this, NoticeCheckDetailActivity.class);
					intent.putExtra("noticeinfo", info);
					startActivityForResult(intent, 100);
				}

			}
		});
	}
	
	/**
     * 请求数据
     * 
     * @param pageNum
     *            当前索引页
     */
    private void loadData(final int pageNum) {
		String url = "http://203.0.113.10/edibleOil.ui/services/NoticeService/selectNotice/{companyId}/{pageNum}/{pageSize}";
		Notice info = new Notice();
		info.setDownLoadUrl(url);
		info.setCompanyId(Const.COMPANY_ID);
		info.setPageNum(pageNum + "");
		info.setPageSize(pageSize + "");
		info.setNeedSave(false);
		info.setGetCache(false);
		
		volleyTools.JsonGetRequestToOld(100, info, new VolleyNetworkTools.ResultListener() {
			
			@Override
			public void onSuccess(int requestCode, String result, JSONObject json, List<BaseVo> datas) {
				//填充数据
				if (datas != null && datas.size() > 0) {
					// Page 1 replaces the list and resets the counter, which covers both the first
					// load and a pull-down. Any other page is appended and bumps the counter by
					// one.
					if (pageNum == 1) {
				        currentPageNum = 1;
				        adapter.setItems(datas);//新数据
				    } else {
				        currentPageNum++;  
				        adapter.addItems(datas);//追加数据
				    }				
				    adapter.notifyDataSetChanged();
				    if (pageNum == 1) {
				    	page.setVisibility(View.VISIBLE);
				    }
				    noData.setVisibility(View.GONE);
			    } else if (pageNum == 1) {
			    	adapter.setItems(new ArrayList<BaseVo>());
			    	adapter.notifyDataSetChanged();
			    	noData.setVisibility(View.VISIBLE);
			    }
			    refreshComplete();
			}

			@Override
			public void onError(int requestCode, String errmessage) {
				refreshComplete();
				showToastMsg(errmessage);
			}
		});
		volleyTools.start();
	}

	/**
     * 下拉/上拉刷新完成
     */
    public void refreshComplete(){
        // Only the first load from onCreate runs with state -1, so the full-screen loading view is
        // hidden just once.
        if (refreshState == 1) {
        	prView.onHeaderRefreshComplete();
        } else if (refreshState == 0) {
        	prView.onFooterRefreshComplete();
        } else {//初始加载完成，隐藏加载页面
        	loading.setVisibility(View.GONE);
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back:
			finish();
			break;
		case R.id.layout_im_notice_setting:{
			Intent intent = new Intent(NoticeCheckListActivity.this,NoticePublicActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
		default:
			break;
		}
		
	}
	
	/**
     * 重写回调函数，刷新新闻列表。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Both child screens share request code 100, so a returned RESULT_OK from either one
    	// triggers this reload.
    	if (requestCode == 100
    											&& resultCode == RESULT_OK) {
    		// Setting state 1 makes refreshComplete close the header spinner, as it does for a
    		// pull-down reload.
    		refreshState = 1;//加载首页页面
    		loadData(1);
    	}
    }

}
