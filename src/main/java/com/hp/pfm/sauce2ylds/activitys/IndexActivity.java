/*
 * Main screen. setColumns turns the serialized column list into one radio tab and one list page
 * per column, and starts loading page 1 plus the theme covers of each. ItemService reports back
 * through onLoaded, which replaces or appends rows, swaps in the theme pager and stops the pull
 * spinners. Tabs and pager follow each other because each radio button's id is its column index.
 * The rebuild runs again on a refresh_receiver broadcast or when Subscribe returns COLUMN_CHAGED.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hp.pfm.sauce2ylds.adapter.ContentImgPagerAdapter;
import com.hp.pfm.sauce2ylds.adapter.InfoListAdapter;
import com.hp.pfm.sauce2ylds.handler.AdapterHandler;
import com.hp.pfm.sauce2ylds.handler.ImageHandler;
import com.hp.pfm.sauce2ylds.service.ImageService;
import com.hp.pfm.sauce2ylds.service.ItemService;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.ColumnVo;
import com.hp.pfm.sauce2ylds.vo.ResourceInfo;
import com.hp.pfm.sauce2ylds.vo.ResourceInfoTheme;
import com.hp.pfm.sauce2ylds.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：每个订阅栏目一页，页内是栏目资源列表，列表头是栏目主题封面的轮播。
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener,
		ItemService.OnItemDataLoadListener {
	/** Subscribe 修改了订阅栏目时的返回码 */
	public static final int COLUMN_CHAGED = 100;
	/**
	 * Request code for the Subscribe screen; onActivityResult checks it together with
	 * COLUMN_CHAGED.
	 */
	private static final int REQUEST_SUBSCRIBE = 1;
	/**
	 * Rows asked for per page; it is sent as a string in each ResourceInfo query.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * columnList, adapters, pages and pageNums are all indexed by column position and are rebuilt
	 * together in setColumns.
	 */
	private List<BaseVo> columnList = new ArrayList<BaseVo>();
	private Map<Integer, InfoListAdapter> adapters = new HashMap<Integer, InfoListAdapter>();
	private List<View> pages = new ArrayList<View>();
	/**
	 * Last page loaded into each column's list. The footer pull asks for this value plus one, and
	 * it changes only when a load returns rows.
	 */
	private int[] pageNums;
	private RadioGroup tabs;
	private ViewPager pager;
	private ItemService itemService;
	private ImageService imageService;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry columnList in its extras, just like the launching intent.
			setColumns(intent.getExtras());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// Both handlers are stored on the base activity; onLoaded posts to the adapter handler
		// after each load.
		setAdapterHandler(new AdapterHandler(this));
		setImageHandler(new ImageHandler());
		imageService = new ImageService(this);
		itemService = new ItemService(this);
		itemService.setOnItemDataLoadListener(this);
		tabs = (RadioGroup) findViewById(R.id.center_rGp_title);
		pager = (ViewPager) findViewById(R.id.center_vPager);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck in setColumns triggers this with -1, which must not move the pager.
				if (checkedId >= 0) {
					pager.setCurrentItem(checkedId);
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Works because each tab's id equals its page index. RadioGroup.check returns
				// early for an id that is already checked, so tab and pager do not call each other
				// in a loop.
				tabs.check(position);
			}
		});
		findViewById(R.id.main_column_manage).setOnClickListener(this);
		findViewById(R.id.main_column_subscribe).setOnClickListener(this);
		findViewById(R.id.main_column_notice).setOnClickListener(this);
		findViewById(R.id.main_column_refresh).setOnClickListener(this);
		registerReceiver(refreshReceiver, new IntentFilter("refresh_receiver"));
		setUnReceiver(refreshReceiver);
		// The launching intent must carry columnList in its extras.
		setColumns(getIntent().getExtras());
		startService(new Intent(this, UpdateAppService.class));
	}

	public Map<Integer, InfoListAdapter> getAdapters() {
		return adapters;
	}

	/** 按 extras 中的 columnList 重建栏目页并加载第一页 */
	@SuppressWarnings("unchecked")
	private void setColumns(Bundle extras) {
		// The list is replaced, not merged, so pages of removed columns disappear.
		columnList = (List<BaseVo>) extras.getSerializable("columnList");
		adapters.clear();
		pages.clear();
		// 旧栏目的选中项不留在 RadioGroup 里，新的第一个栏目才能被选中
		tabs.clearCheck();
		tabs.removeAllViews();
		// Every column starts at page 1.
		pageNums = new int[columnList.size()];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < columnList.size(); i++) {
			RadioButton tab = new RadioButton(this);
			// Ids 0 to n-1 tie each tab to its pager page.
			tab.setId(i);
			tab.setText(((ColumnVo) columnList.get(i)).getColumnName());
			tabs.addView(tab);
			pages.add(createPage(inflater, i));
			pageNums[i] = 1;
			// The last argument is true only for these loads, made right after a rebuild.
			itemService.loadItemData(itemVo(i, 1), i, themeVo(i), true);
		}
		// A new adapter is set instead of notifying the old one, so the pager drops every old page
		// view.
		pager.setAdapter(new ColumnPagerAdapter());
		// An empty column list leaves no tab checked and an empty pager.
		if (columnList.size() > 0) {
			tabs.check(0);
		}
	}

	private View createPage(LayoutInflater inflater, final int position) {
		View page = inflater.inflate(R.layout.column, null);
		ListView listView = (ListView) page.findViewById(R.id.column_listview);
		// The header holds the theme cover pager that setThemes fills.
		listView.addHeaderView(inflater.inflate(R.layout.view_img_pager, null));
		InfoListAdapter adapter = new InfoListAdapter(this);
		// Stored by position so onLoaded can find the adapter for each reply.
		adapters.put(position, adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Object item = parent.getItemAtPosition(pos);
				// A click on the header row yields no ResourceInfo and is skipped here.
				if (item instanceof ResourceInfo) {
					openResource(((ResourceInfo) item).getResourceId());
				}
			}
		});
		PullToRefreshView refreshView = (PullToRefreshView) page.findViewById(R.id.content_pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down reloads page 1 and the themes of this column; position is captured
				// when the page is created.
				itemService.loadItemData(itemVo(position, 1), position, themeVo(position), false);
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pull-up asks for the page after the last loaded one and passes no themes; when
				// pageNums is 2 it asks for page 3. pageNums advances only in onLoaded once rows
				// arrive, so an empty page can be pulled again.
				itemService.loadItemData(itemVo(position, pageNums[position] + 1), position, null, false);
			}
		});
		return page;
	}

	private BaseVo itemVo(int position, int pageNum) {
		ResourceInfo vo = new ResourceInfo();
		vo.setColumnId(((ColumnVo) columnList.get(position)).getColumnId());
		vo.setPageNum(pageNum + "");
		vo.setPageSize(PAGE_SIZE + "");
		return vo;
	}

	private BaseVo themeVo(int position) {
		ResourceInfoTheme vo = new ResourceInfoTheme();
		vo.setColumnId(((ColumnVo) columnList.get(position)).getColumnId());
		return vo;
	}

	private void openResource(String resourceId) {
		Intent intent = new Intent(this, ResourceActivity.class);
		intent.putExtra(ResourceActivity.RESOURCE_ID, resourceId);
		startActivity(intent);
	}

	/** ItemService 在后台线程回调；界面在主线程更新 */
	@Override
	public void onLoaded(final List<BaseVo> items, final BaseVo itemVo, final int position,
			final List<BaseVo> themes, final boolean isFirst) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 栏目已重建时丢弃旧栏目的结果
				if (position >= columnList.size() || !((ColumnVo) columnList.get(position)).getColumnId()
						.equals(((ResourceInfo) itemVo).getColumnId())) {
					// With columns A and B rebuilt to just B, a late reply for position 1 fails
					// the size check. A late reply for position 0 that was meant for A fails the
					// id check.
					return;
				}
				InfoListAdapter adapter = adapters.get(position);
				View page = pages.get(position);
				// The page number is read back from the query object, so each reply knows which
				// page it answers.
				int pageNum = Integer.parseInt(itemVo.getPageNum());
				if (items != null && items.size() > 0) {
					// Page 1 replaces the rows, as on a first load or a pull-down; later pages
					// append.
					if (pageNum == 1) {
						adapter.setItems(items);
					} else {
						adapter.addItems(items);
					}
					pageNums[position] = pageNum;
				} else if (pageNum > 1) {
					showToastMsg("没有更多数据了。");
				}
				// Footer loads pass null themes, so the cover pager is left as it was.
				if (themes != null) {
					setThemes(page, themes);
				}
				page.findViewById(R.id.loading_layout).setVisibility(View.GONE);
				// The empty-state view follows the adapter, so it shows only when the column holds
				// no rows at all.
				page.findViewById(R.id.noData_layout).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				PullToRefreshView refreshView = (PullToRefreshView) page.findViewById(R.id.content_pull_refresh_view);
				// Both spinners are stopped, whichever pull started the load.
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				// Every accepted reply sends what 0 with the adapter as obj to the adapter
				// handler.
				getAdapterHandler().obtainMessage(0, adapter).sendToTarget();
			}
		});
	}

	private void setThemes(View page, List<BaseVo> themes) {
		List<View> views = new ArrayList<View>();
		List<ResourceInfo> infos = new ArrayList<ResourceInfo>();
		for (BaseVo vo : themes) {
			ResourceInfoTheme theme = (ResourceInfoTheme) vo;
			// Each theme is copied into a ResourceInfo for the cover pager, and one view is
			// inflated per theme, so views and infos stay the same length.
			ResourceInfo info = new ResourceInfo();
			info.setResourceId(theme.getResourceId());
			info.setResourceTitle(theme.getResourceTitle());
			info.setCoverImageUrl(theme.getCoverImageUrl());
			infos.add(info);
			views.add(LayoutInflater.from(this).inflate(R.layout.view_theme, null));
		}
		ViewPager themePager = (ViewPager) page.findViewById(R.id.img_vPager);
		themePager.setAdapter(new ContentImgPagerAdapter(this, views, infos, imageService));
		themePager.setVisibility(infos.size() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_column_manage:
			startActivity(new Intent(this, ManagementActivity.class));
			break;
		case R.id.main_column_subscribe:
			Intent intent = new Intent(this, Subscribe.class);
			intent.putExtra("isIndexActivity", true);
			startActivityForResult(intent, REQUEST_SUBSCRIBE);
			break;
		case R.id.main_column_notice:
			startActivity(new Intent(this, IMActivity.class));
			break;
		case R.id.main_column_refresh:
			// Reloads page 1 and the themes of the page on screen. The bound check covers an empty
			// pager.
			int position = pager.getCurrentItem();
			if (position < columnList.size()) {
				itemService.loadItemData(itemVo(position, 1), position, themeVo(position), false);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a back press from Subscribe, keeps the current columns.
		if (requestCode == REQUEST_SUBSCRIBE && resultCode == COLUMN_CHAGED) {
			setColumns(data.getExtras());
		}
	}

	/**
	 * Serves the page views built in setColumns; each view is also its own key object.
	 */
	private class ColumnPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page views are built once and reused, and destroyItem only detaches them, so list
			// contents survive swiping between columns.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
