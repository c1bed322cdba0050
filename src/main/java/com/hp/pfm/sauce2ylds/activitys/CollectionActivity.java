/*
 * Shows the current user's collection as a paged list, with pull-down refresh and pull-up
 * load-more, and opens ResourceActivity for a tapped row. loadData sends a CollectionInfo query
 * with the stored user id, the page number and a page size of 10 through
 * factory.asynResourceAction. Its callback posts every adapter and view change to the main-thread
 * handler. refreshState records what started the load: -1 for the first load, 1 for pull-down and
 * 0 for pull-up, and it decides which progress indicator is ended. currentPageNum holds the last
 * page that returned rows.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.adapter.CollectionListAdapter;
import com.hp.pfm.sauce2ylds.database.DataAction;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.CollectionInfo;
import com.hp.pfm.sauce2ylds.widget.PullToRefreshView;

import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity implements
		View.OnClickListener {
	private Handler handler;
	private CollectionListAdapter adapter;

	private View listLayout;
	private PullToRefreshView prView;
	private ListView listView;
	// 分页：
	private int currentPageNum = 0;
	private int pageSize = 10;

	private View loading;
	private View noData;
	private TextView noDataTextView;
	/**
	 * 下拉刷新还是上拉加载更多
	 */
	private int refreshState = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		listLayout = findViewById(R.id.collection_list);
		loading = findViewById(R.id.loading_layout);
		noData = findViewById(R.id.noData_layout);

		handler = new Handler();
		prView = (PullToRefreshView) findViewById(R.id.collection_pull_refresh_view);
		prView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down reloads page 1, whose rows replace the adapter's contents.
				refreshState = 1;
				loadData(1);
			}
		});
		prView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Asks for the page after the last one that returned rows. With pages 1 and 2
				// loaded it asks for page 3; if page 3 is empty currentPageNum stays at 2, so the
				// next pull asks for 3 again.
				refreshState = 0;
				loadData(currentPageNum + 1);
			}
		});
		findViewById(R.id.collection_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.collection_listview);
		adapter = new CollectionListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CollectionInfo collctionInfo = (CollectionInfo) adapter
						.getItem(arg2);
				Intent intent = new Intent(CollectionActivity.this,
						ResourceActivity.class);
				// The tapped position is used directly as the adapter index, and the row's
				// resource id is passed under the extra key resourceId.
				intent.putExtra("resourceId", collctionInfo.getResourceId());
				startActivity(intent);
			}
		});
		noDataTextView = (TextView) findViewById(R.id.noData_textView);
		// The first load keeps refreshState at -1, so its completion hides the loading view
		// instead of ending a pull.
		loadData(1);

	}

	private void loadData(int pageNum) {
		CollectionInfo vo = new CollectionInfo();
		vo.setUserId(PreferenceManage.getString("user_id", ""));
		vo.setPageNum(pageNum + "");
		vo.setPageSize(pageSize + "");
		factory.asynResourceAction(vo, new DataAction() {

			@SuppressWarnings("unchecked")
			@Override
			public void execAction(Map map) {
				// 返回码:
				String result = (String) map.get("db_action_result");
				List<BaseVo> list = null;
				// A network-off result still takes the list from the map, so any rows it carries
				// are shown along with a warning. Codes other than these two leave the list null.
				if (result.equals(Const.RESULT_STATE_SUCCESS) || result.equals(Const.RESULT_STATE_NETWODR_OFF)) {
					list = (List<BaseVo>) map
							.get("db_data_result");
				}
				final List<BaseVo> list2 = list;
				// The adapter's rows, its notify and the view changes all run on the main thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (result.equals(Const.RESULT_STATE_NETWODR_OFF)) {
							Toast.makeText(CollectionActivity.this,
									"网络异常，请检查您的手机网络", Toast.LENGTH_SHORT)
									.show();
						}
						if (list2 != null && list2.size() > 0) {
							// Page 1 resets the count to 1 and replaces the rows; a later page
							// appends its rows and adds one to the count.
							if (pageNum == 1) {
								currentPageNum = 1;
								adapter.setItems(list2);
							} else {
								++currentPageNum;
								adapter.addItems(list2);
							}
							// 刷新资源列表
							adapter.notifyDataSetChanged();
							// 分页刷新
							if (pageNum == 1) {
								// The list layout is made visible only when page 1 returns rows.
								listLayout.setVisibility(View.VISIBLE);
							}
						} else {

							// With no rows, network-off and timeout each toast and set the no-data
							// text; otherwise a pull-up only reports that nothing more came.
							if (result.equals(Const.RESULT_STATE_NETWODR_OFF)) {
								Toast.makeText(CollectionActivity.this,
												"没有网络连接，请检查您的网络状况！",
												Toast.LENGTH_SHORT).show();
								noDataTextView.setText("网络连接出错");
							} else if (result.equals(Const.RESULT_STATE_TIMEOUT)) {
								Toast.makeText(CollectionActivity.this,
												"网络连接超时，请重新操作！",
												Toast.LENGTH_SHORT).show();
								noDataTextView.setText("网络连接超时");
							} else if (refreshState == 0) {
								// 滚动到底没有数据了
								 Toast.makeText(CollectionActivity.this,
								 "没有更多数据了。", Toast.LENGTH_SHORT).show();
							}
							// 如果第一次没有数据,则显示没有数据的图标
							if (refreshState == -1) {
								// The no-data view is shown only on the first load; an empty
								// pull-down leaves whatever is already on screen.
								noData.setVisibility(View.VISIBLE);
							}

						}
						// refreshState is never reset, so once any pull has happened, later loads
						// end a pull indicator rather than hiding the loading view.
						if (refreshState == 1) {
							prView.onHeaderRefreshComplete();
						} else if (refreshState == 0) {
							prView.onFooterRefreshComplete();
						} else {
							loading.setVisibility(View.GONE);
						}
					}
				});
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection_back:
			finish();
			break;

		default:
			break;
		}

	}

}
