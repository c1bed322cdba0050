/*
 * Lets the user choose which news columns to subscribe to, then uploads the choice. onCreate hides
 * the list behind a loading layout, and geneItems fills columnList on a worker thread; the
 * UI-thread part records the initially checked ids in columnIdList and then signals loadingHandler
 * to reveal the list. Tapping a row flips that column's status between "1" and "0". On back,
 * backProcess compares the current selection with columnIdList and, if it changed and the user
 * confirms, save uploads the ids on a worker thread whose outcome saveHandler turns into a stored
 * column list, a result or broadcast, and finish.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.adapter.BaseListAdapter;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.AsyncBitmapLoader;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.MyAsynaTask;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.ColumnVo;
import com.hp.pfm.sauce2ylds.widget.CustomAlertDialog;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Subscribe  extends BaseActivity{
	private ListView listView;
	private SubscribeAdapter adapter;
	private ImageView backBtn;
	/**
	 * Filled by the loader thread, then read and changed on the UI thread; the adapter is given
	 * these same ColumnVo objects, so toggling a status here shows up in the rows after
	 * notifyDataSetChanged.
	 */
	private List<ColumnVo> columnList=new ArrayList<ColumnVo>();
	/**
	 * Ids that were checked when loading finished; backProcess compares the current statuses
	 * against this set to tell whether the user changed anything.
	 */
	private List<String> columnIdList=new ArrayList<String>();
	private HashMap<String,SoftReference<Bitmap>> imageCache=new HashMap<String,SoftReference<Bitmap>>();
	/**
	 * True from geneItems until loadingHandler runs; while it is true, backProcess lets the user
	 * leave even with nothing checked.
	 */
	private boolean isLoading=false;
	private ProgressDialog myDialog;
	private LinearLayout loadLayout;
	/**
	 * Read from the launching intent; decides whether a successful save returns a result or sends
	 * a broadcast.
	 */
	private boolean isIndexActivity=false;
	/**
	 * Runs on the main thread after save's worker posts; what=1 means the upload succeeded and obj
	 * holds the checked columns. Both branches finish the activity.
	 */
	Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			myDialog.dismiss();
			if (msg.what == 1) {
				// Stores the whole columnList, unchecked columns included, whereas the result or
				// broadcast carries only the checked subset from msg.obj.
				getFactory().saveColumn(new ArrayList<BaseVo>(columnList));
				Toast.makeText(Subscribe.this, "订阅成功", 100).show();
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("columnList",(Serializable)msg.obj);
				intent.putExtras(bundle);
				// A caller that passed isIndexActivity gets the list back as a COLUMN_CHAGED
				// result; otherwise it goes out in a "refresh_receiver" broadcast.
				if(isIndexActivity){
					setResult(IndexActivity.COLUMN_CHAGED,intent);
				}else{
					intent.setAction("refresh_receiver");
					sendBroadcast(intent);
				}
			} else {
				Toast.makeText(Subscribe.this, "订阅失败", 100).show();
			}
			finish();
		}
	};
	/**
	 * The list is made visible whether loading succeeded or not; a failure only adds a toast.
	 */
	Handler loadingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(Subscribe.this, "数据取得失败！", 50).show();
				listView.setVisibility(View.VISIBLE);
			}
			loadLayout.setVisibility(View.GONE);
			isLoading = false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		isIndexActivity=getIntent().getBooleanExtra("isIndexActivity", false);
		loadLayout=(LinearLayout)findViewById(R.id.loading_layout);
		listView =(ListView)findViewById(R.id.sub_listview);
		adapter =new SubscribeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Any status other than "1", null included, becomes "1".
				if("1".equals(columnList.get(position).getColumnStatus())){
					columnList.get(position).setColumnStatus("0");
				}else{
					columnList.get(position).setColumnStatus("1");
				}
				adapter.notifyDataSetChanged();
				
			}
		});

		backBtn=(ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                backProcess();				
			}
		});
		listView.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		geneItems();
		
	}

	private void geneItems(){
		isLoading=true;
		new Thread(){
			@Override
			public void run()
			{
				ColumnVo columnVo=new ColumnVo();
				columnVo.setUserId(PreferenceManage.getString("user_id", " "));
				columnVo.setCompanyId(PreferenceManage.getString("company_id", " "));
				// The cached column list is used first; getColumnMap is queried only when the
				// cache gives null or an empty list.
				List<BaseVo> list=(List<BaseVo>)factory.getCacheResourceMap(columnVo).get("db_data_result");
				if(list!=null && list.size()>0){
					for(int i=0;i<list.size();i++){
						columnList.add((ColumnVo)list.get(i));
					}
				}else{
					list=(List<BaseVo>)factory.getColumnMap(columnVo).get("db_data_result");
					if(list!=null && list.size()>0){
						for(int i=0;i<list.size();i++){
							columnList.add((ColumnVo)list.get(i));
						}
					}
				}
				// Building columnIdList and feeding the adapter happen on the UI thread, so the
				// adapter is not fed from the worker.
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(columnList!=null && columnList.size()!=0){
							for(int i=0;i<columnList.size();i++){
								// A column whose status is null throws on equals and is skipped
								// here rather than stopping the loop.
								try{
									if(columnList.get(i).getColumnStatus().equals("1")){
										columnIdList.add(columnList.get(i).getColumnId());
									}
								}catch (Exception e) {
									
								}
							}
							// 如果所有新闻都没有选则，则默认就是全选
							if(columnIdList.size()==0){
								// The defaulted ids also go into columnIdList, so backing out
								// without touching anything counts as unchanged and shows no
								// dialog.
								for(int i=0;i<columnList.size();i++){
									columnList.get(i).setColumnStatus("1");
									columnIdList.add(columnList.get(i).getColumnId());
								}
							}
							adapter.addItems(columnList);
							adapter.notifyDataSetChanged();
							loadingHandler.sendEmptyMessage(1);
						}else{
							loadingHandler.sendEmptyMessage(0);
						}
						
					}
				});
				
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		backProcess();
		
	}
	
	/**
	 * flg turns true at the first column whose checked state disagrees with its presence in
	 * columnIdList. Example: columnIdList {A, B}, now A checked and B unchecked, so tempList is
	 * [A] and B makes flg true, which opens the confirm dialog.
	 */
	private void backProcess(){
		List<ColumnVo> tempList=new ArrayList<ColumnVo>();
		boolean flg=false;
		for(ColumnVo vo:columnList){
			if("1".equals(vo.getColumnStatus())){
				tempList.add(vo);
				if(!flg && !columnIdList.contains(vo.getColumnId())){
					flg=true;
				}
			}else{
				if(!flg &&  columnIdList.contains(vo.getColumnId())){
					flg=true;
				}
				
			}
		}
		// Leaving is refused only when loading has finished and nothing is checked; with no change
		// the activity just finishes with RESULT_CANCELED.
		if(isLoading || tempList.size()>0){
			if(flg){
				AlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("是否修改订阅栏目!");
				builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								save(tempList);
							}
						});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent=getIntent();
								setResult(RESULT_CANCELED, intent);
								finish();
							}
						});
				builder.show();
			}else{
				Intent intent=getIntent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			
		}else{
			Toast.makeText(this, "至少订阅一个栏目！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Joins the column ids with commas and cuts the trailing one, so ids "3" and "7" become "3,7,"
	 * and then "3,7".
	 */
	private void save(List<ColumnVo> voList) {
		String ids = "";
		for (int i = 0; i < voList.size(); i++) {
				ids += voList.get(i).getColumnId() + ",";	
		}
        ids = ids.substring(0, ids.length() - 1);
        final String save_ids = ids;
		if (save_ids.length() > 0) {
			// 开启线程
			new Thread() {
				@Override
				public void run() {
					ColumnVo columnVo=new ColumnVo();
					columnVo.setUserId(PreferenceManage.getString("user_id", ""));
					columnVo.setColumnId(save_ids);
					columnVo.setCompanyId(Const.COMPANY_ID);
					columnVo.setUpLoadUrl("http://203.0.113.10/edibleOil.ui/services/NavigationService/updateColumnInfoList/{userId}/{columnId}");
					String result_action=(String)HttpFactory.uploadVo(columnVo).get("db_action_result");
					Message message=new Message();
					// Only the checked columns travel to saveHandler, which passes them on in the
					// result or broadcast.
					message.obj=voList;
					if (Const.RESULT_STATE_SUCCESS.equals(result_action)) {
						message.what = 1;
					} else {
						message.what = 0;
					}
					saveHandler.sendMessage(message);
				}
			}.start();

			// save runs on the main thread, so saveHandler cannot dismiss myDialog until this
			// method returns and the dialog is already assigned and shown.
			myDialog = new ProgressDialog(this, android.R.style.Theme_Panel);
			myDialog.setMessage("设置保存中...");
			myDialog.setCancelable(false);
			myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myDialog.show();
		}
	}
	
	/**
	 * Rows are inflated once and reused through the ViewHolder kept in the view's tag.
	 */
	class SubscribeAdapter extends BaseListAdapter<ColumnVo>{
		
		public void clear(){
			this.items.clear();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AsyncBitmapLoader asyncImageLoader = new AsyncBitmapLoader();
			ViewHolder holder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.subscribe_list_item, null);
				convertView.setFocusable(false);
				holder=new ViewHolder();
				holder.imageView=(ImageView)convertView.findViewById(R.id.subscribe_imageView);
				holder.title=(TextView)convertView.findViewById(R.id.subscribe_title);
				holder.desc=(TextView)convertView.findViewById(R.id.subscribe_desc);
				holder.checkBox=(CheckBox)convertView.findViewById(R.id.subscribe_cb);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			if(holder!=null){
				ColumnVo item=(ColumnVo)getItem(position);
				holder.title.setText(item.getColumnName());
				holder.desc.setText(item.getDescription());
				// Each bind starts a new MyAsynaTask that loads the column's logo into the row's
				// image view.
				MyAsynaTask mTask = new MyAsynaTask(holder.imageView,Subscribe.this);
				mTask.execute(item.getLogoImageShowName());
				holder.imageView.setBackgroundResource(0);
				
				// The check mark is drawn only through the background drawable; the CheckBox's own
				// checked state is not set here.
				if("1".equals(item.getColumnStatus())){
					holder.checkBox.setBackgroundResource(R.drawable.pfm_check_on);
				}else{
					holder.checkBox.setBackgroundResource(R.drawable.pfm_check_off);
				}
			}
			return convertView;
		}
	}
	class ViewHolder{
		ImageView imageView;
		TextView title;
		TextView desc;
		CheckBox checkBox;
	}
}
