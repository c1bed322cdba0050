/*
 * Shows comments as a paged list with pull-down refresh and pull-up load-more. loadData sends a
 * Comment query with the stored user id, the page number and a page size of 10 through
 * factory.asynResourceAction. The callback changes the adapter's rows and currentPageNum directly,
 * then posts the notify and view changes to the main-thread handler. refreshState marks the
 * trigger as -1 for the first load, 1 for pull-down and 0 for pull-up, and decides which progress
 * indicator is ended.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.adapter.CommentListAdapter;
import com.hp.pfm.sauce2ylds.database.DataAction;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Comment;
import com.hp.pfm.sauce2ylds.widget.PullToRefreshView;

import java.util.List;
import java.util.Map;

/**
 * 评论列表
 * 
 * 1.分页读取数据，每页10条，若无评论，则显示无数据提示。
 * 2.上拉加载更多，没有更多数据时提示“没有更多数据了”。
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {
	private Button back;

	private Handler handler;
	private CommentListAdapter adapter;

	private View page;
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

	private static final String TAG = "CommentListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);

		page = findViewById(R.id.comment_list_page);
		loading = findViewById(R.id.loading_layout);
		noData = findViewById(R.id.noData_layout);

		handler = new Handler();
		prView = (PullToRefreshView) findViewById(R.id.comment_list_pull_refresh_view);
		prView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down reloads page 1, whose rows replace the list.
				refreshState = 1;
				loadData(1);
			}
		});
		prView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Asks for the page after currentPageNum, which only moves when a page returns
				// rows. An empty page 3 leaves it at 2, so the next pull asks for 3 again.
				refreshState = 0;
				loadData(currentPageNum + 1);
			}
		});
		findViewById(R.id.comment_list_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.comment_list_listview);
		adapter = new CommentListAdapter(this);
		listView.setAdapter(adapter);
		noDataTextView = (TextView) findViewById(R.id.noData_textView);
		// The first load runs with refreshState at -1, so its completion hides the loading view.
		loadData(1);

	}

	private void loadData(int pageNum) {
		Comment vo = new Comment();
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
				// Success and network-off both read the list; any other code leaves it null and
				// falls through to the no-rows branch.
				if (result.equals(Const.RESULT_STATE_SUCCESS) || result.equals(Const.RESULT_STATE_NETWODR_OFF)) {
					list = (List<BaseVo>) map
							.get("db_data_result");
					if (list != null && list.size() > 0) {
						// Page 1 sets the count to 1 and replaces the rows. A later page appends
						// its rows and adds one, so page 3 after page 2 leaves the count at 3.
						if (pageNum == 1) {
							currentPageNum = 1;
							adapter.setItems(list);
						} else {
							++currentPageNum;
							adapter.addItems(list);
						}
					}

				}
				final List<BaseVo> list2 = list;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The adapter already holds the new rows at this point; this runnable only
						// tells the list to redraw, and shows the page view for page 1.
						if (list2 != null && list2.size() != 0) {
							// 刷新资源列表
							adapter.notifyDataSetChanged();
							// 分页刷新
							if (pageNum == 1) {
								page.setVisibility(View.VISIBLE);
							}
						} else {

							// With no rows, network-off and timeout each set the no-data text, and
							// a pull-up that got nothing reports that there is no more.
							if (result.equals(Const.RESULT_STATE_NETWODR_OFF)) {
								Toast.makeText(CommentListActivity.this,
												"没有网络连接，请检查您的网络状况！",
												Toast.LENGTH_SHORT).show();
								noDataTextView.setText("网络连接出错");
							} else if (result.equals(Const.RESULT_STATE_TIMEOUT)) {
								Toast.makeText(CommentListActivity.this,
												"网络连接超时，请重新操作！",
												Toast.LENGTH_SHORT).show();
								noDataTextView.setText("网络连接超时");
							} else if (refreshState == 0) {
								 Toast.makeText(CommentListActivity.this,
								 "没有更多数据了。", Toast.LENGTH_SHORT).show();
							}
							// 如果第一次没有数据,则显示没有数据的图标
							if (refreshState == -1) {
								// The no-data view appears only for the first load.
								noData.setVisibility(View.VISIBLE);
							}

						}
						// refreshState is not reset, so after any pull, later loads end a pull
						// indicator rather than hiding the loading view.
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
		case R.id.comment_list_back:
			// 返回
			finish();
			break;
		default:
			break;
		}

	}

}
