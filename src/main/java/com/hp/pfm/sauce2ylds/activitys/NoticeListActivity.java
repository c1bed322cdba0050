/*
 * Shows a paged list of notices fetched from the server, with pull-down to reload page 1 and
 * pull-up to append the next page. loadData builds a Notice query and its callback either replaces
 * or appends adapter items, tracks currentPageNum, then calls completeLoadRefresh.
 * completeLoadRefresh reads refreshState to decide whether to end the header animation, end the
 * footer animation, or hide the initial loading view. A "roster.newnotification" broadcast
 * triggers the same reload as a pull-down. Tapping a row marks it read and opens its detail
 * screen, and leaving the screen calls updateReadstatus(1) and returns RESULT_OK.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.adapter.NoticeAdapter;
import com.hp.pfm.sauce2ylds.im.manager.SystemNoticeManager;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Notice;
import com.hp.pfm.sauce2ylds.widget.PullToRefreshView;

import java.util.List;

import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "NoticeActivity";
    
    private ListView listView;
    
    private NoticeAdapter adapter;
    
    private VolleyNetworkTools volleyTools;
    
    private PullToRefreshView prView;
    
    private View loading;
    
    private View noData;
    
    private View page;
    
    /**
     * Sent with every request, so each page asks for at most 10 notices.
     */
    private int pageSize = 10;
    
    /**
     * Last page successfully shown, 0 until the first non-empty response. It only advances when a
     * page returns items, so after an empty pull-up the next pull-up asks for the same page number
     * again.
     */
    private int currentPageNum = 0;
    
    /**
     * -1 marks the first load from onCreate. Nothing here sets it back to -1, so after any pull
     * the loading view is no longer touched and the no-data view is no longer shown.
     */
    private int refreshState = -1;
    
    // 0为加载更多，1为下拉刷新
    
    private LinearLayout layout_noticeSettingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initView();
        initData();
        // The first load runs with refreshState -1, so completeLoadRefresh hides the loading view
        // instead of ending a pull animation.
        loadData(1);
    }
    
    /**
     * 初始化
     */
    private void initView()
    {
        
        page = findViewById(R.id.notice_list);
        loading = findViewById(R.id.loading_layout);
        noData = findViewById(R.id.noData_layout);
        layout_noticeSettingView = (LinearLayout)findViewById(R.id.layout_im_notice_setting);
        findViewById(R.id.notice_back).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.notice_listview);
        prView = (PullToRefreshView)findViewById(R.id.notice_pull_refresh_view);
        
    }
    
    private void initData()
    {
        layout_noticeSettingView.setOnClickListener(this);
        volleyTools = VolleyNetworkTools.getInstance(NoticeListActivity.this);
        String nodes = PreferenceManage.getString("user_nodes", "0");
        // The settings entry is shown only when the stored "user_nodes" string has exactly four
        // characters or equals "9". With the default "0" it is hidden.
        if ((nodes != null && nodes.length() == 4) || "9".equals(nodes))
        {
            layout_noticeSettingView.setVisibility(View.VISIBLE);
        }
        else
        {
            layout_noticeSettingView.setVisibility(View.GONE);
        }
        
        prView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
        {
            
            @Override
            public void onHeaderRefresh(PullToRefreshView view)
            {
                // The state must be set before loadData so that the callback ends the header
                // animation and not the footer.
                refreshState = 1;
                loadData(1);
                
            }
        });
        prView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
        {
            
            @Override
            public void onFooterRefresh(PullToRefreshView view)
            {
                refreshState = 0;
                // Asks for the page after the last one shown. For example, with pages 1 and 2
                // loaded, currentPageNum is 2 and page 3 is requested.
                loadData(currentPageNum + 1);
                
            }
        });
        adapter = new NoticeAdapter(NoticeListActivity.this);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Greys the title at once so the row looks read without reloading the list. The
                // line below also marks the Notice object held by the adapter as read.
                TextView tv = (TextView)view.findViewById(R.id.collection_title);
                tv.setTextColor(Color.GRAY);
                Notice info = (Notice)adapter.getItem(position);
                info.setReadStatus("1");
                Intent intent = new Intent(NoticeListActivity.this,
                        NoticeDetailActivity.class);
                intent.putExtra("noticeId", info.getNoticeId());
                startActivity(intent);
                
            }
        });
        
        IntentFilter filter = new IntentFilter();
        // 添加新的推送接收
        filter.addAction("roster.newnotification");
        registerReceiver(receiver, filter);
        setUnReceiver(receiver);
    }
    
    public void loadData(final int pageNum)
    {
        Notice info = new Notice();
        info.setUserId(PreferenceManage.getString("user_id", ""));
        // TODO 公告中公司ID默认写死
        info.setCompanyId(Const.COMPANY_ID);
        info.setPageNum(pageNum + "");
        info.setPageSize(pageSize + "");
        // Request code 100. Both callbacks end with completeLoadRefresh, so a pull animation is
        // closed on success and on error alike.
        volleyTools.JsonGetRequestToOld(100, info,
                new VolleyNetworkTools.ResultListener()
                {
                    @Override
                    public void onSuccess(int requestCode, String result,
                            JSONObject json, List<BaseVo> datas)
                    {
                        // Only a result of "0" is handled as data. Any other result adds nothing
                        // to the list but still falls through to completeLoadRefresh.
                        if (result.equals("0"))
                        {
                            if (datas != null && datas.size() > 0)
                            {
                                // Joins the returned ids with commas and then strips the trailing
                                // comma. For example, ids 7, 9 and 12 give "7,9,12", which is
                                // passed to SystemNoticeManager.deleAllNotUseNotice.
                                String ids = "";
                                for (BaseVo v : datas)
                                {
                                    ids += ((Notice)v).getNoticeId() + ",";
                                }
                                if (ids.length() > 0)
                                {
                                    ids = ids.substring(0, ids.length() - 1);
                                    SystemNoticeManager.getInstance(
                                            NoticeListActivity.this).deleAllNotUseNotice(
                                            ids);
                                }
                                // Page 1 replaces all items and resets the counter to 1, so a
                                // pull-down after paging restarts the list. Any other page appends
                                // its items and moves the counter up by one.
                                if (pageNum == 1)
                                {
                                    currentPageNum = 1;
                                    adapter.setItems(datas);
                                }
                                else
                                {
                                    currentPageNum = currentPageNum + 1;
                                    adapter.addItems(datas);
                                }
                                adapter.notifyDataSetChanged();
                                if (pageNum == 1)
                                {
                                    page.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                // An empty result shows the no-data view only on the first load.
                                // An empty pull-down or pull-up leaves the current list unchanged.
                                if (refreshState == -1)
                                {
                                    noData.setVisibility(View.VISIBLE);
                                }
                            }
                            
                        }
                        completeLoadRefresh();
                        
                    }
                    
                    @Override
                    public void onError(int requestCode, String errmessage)
                    {
                        showToastMsg(errmessage);
                        completeLoadRefresh();
                        
                    }
                });
        volleyTools.start();
    }
    
    public void completeLoadRefresh()
    {
        // Closes whichever indicator started the load: 1 closes the header, 0 closes the footer,
        // and -1 hides the full-screen loading view.
        if (refreshState == 1)
        {
            prView.onHeaderRefreshComplete();
        }
        else if (refreshState == 0)
        {
            prView.onFooterRefreshComplete();
        }
        else
        {
            loading.setVisibility(View.GONE);
        }
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("roster.newnotification".equals(action))
            {
                // Treated like a pull-down, so the list reloads from page 1 and the header
                // indicator is closed afterwards.
                refreshState = 1;
                loadData(1);
            }
            
        }
    };
    
    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.notice_back:
                // Marks notices read through the manager before handing RESULT_OK back to the
                // calling screen.
                SystemNoticeManager.getInstance(this).updateReadstatus(1);
                setResult(RESULT_OK);
                finish();
                
                break;
            case R.id.layout_im_notice_setting:
                intent = new Intent(this, NoticeCheckListActivity.class);
                startActivity(intent);
                break;
        }
        
    }
    
    @Override
    public void onBackPressed()
    {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
        SystemNoticeManager.getInstance(this).updateReadstatus(1);
        finish();
        
    }
    
}
