/*
 * Binds Notice items into rows of the collection list layout with the notice title and formatted
 * creation time, in one of two display modes chosen by from. With from equal to 1 the title is
 * black and a marker image is shown only for notices whose check status is "-1". In any other mode
 * the title turns gray for notices whose read status is "1" and black otherwise. Rows are recycled
 * through a view holder kept as the view tag.
 */
package com.hp.pfm.sauce2ylds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Notice;

import java.text.SimpleDateFormat;

/**
 * NoticeAdapter
 * 
 */
public class NoticeAdapter extends BaseListAdapter<BaseVo> implements ListAdapter {

	private Context context;
	/**
	 * Defaults to 0, the read-status mode; only the value 1 selects the check-status mode.
	 */
	private int from = 0;
	private int id;

	public NoticeAdapter(Context ctx) {
		this.context = ctx;
	}

	public void clear() {
		this.items.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collection_list_item, null);
			holder = new NoticeViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.collection_title);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.collection_createtime);
			holder.checkStatues = (ImageView) convertView
					.findViewById(R.id.iv_check_statues);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}

		if (holder != null) {
			// Items must be Notice instances, or this cast throws.
			Notice notice = (Notice) this.getItem(position);
			holder.title.setText(notice.getNoticeTitle());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String createTime = df.format(notice.getCreateTime());
			holder.createTime.setText(createTime);

			if (from == 1) {
				holder.title.setTextColor(Color.BLACK);
				// 查看审核状态，是否不通过
				if (notice.getCheckStatus() != null
						&& notice.getCheckStatus().equals("-1")) {
					holder.checkStatues.setVisibility(View.VISIBLE);
				} else {
					holder.checkStatues.setVisibility(View.GONE);
				}
			} else {
				String readStatus = notice.getReadStatus();
				if (readStatus != null && readStatus.equals("1")) {
					holder.title.setTextColor(Color.GRAY);
				} else {
					holder.title.setTextColor(Color.BLACK);
				}
			}

			// The notice id must parse as an int, since it becomes the row's view id; otherwise
			// parseInt throws.
			convertView.setId(Integer.parseInt(notice.getNoticeId()));
		}

		return convertView;
	}

	public class NoticeViewHolder {
		TextView title;
		TextView createTime;
		ImageView checkStatues;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

}
