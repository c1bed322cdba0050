/*
 * Binds Comment items from the inherited item list into rows of the comment list layout, showing
 * the resource title, the comment text and the comment date. Rows are recycled through a view
 * holder kept as the view tag, and each row's view id is set to the comment's resource id.
 */
package com.hp.pfm.sauce2ylds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Comment;

import java.text.SimpleDateFormat;

/**
 * 评论ListAdapter
 */
public class CommentListAdapter extends BaseListAdapter<BaseVo> implements ListAdapter {

	private Context context;
	private int id;

	public CommentListAdapter(Context ctx) {
		this.context = ctx;
	}

	public void clear() {
		this.items.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; the holder caches the three
		// TextViews so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, null);
			holder = new CommentViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.comment_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.comment_createtime);
			
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		if (holder != null) {
			// Every item is cast to Comment, so the list must hold only Comment objects even
			// though it is typed as BaseVo.
			Comment comment = (Comment) this.getItem(position);
			
			holder.title.setText(comment.getResourceTitle());
			holder.content.setText(comment.getCommentContent());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String createTime = df.format(comment.getCommentDate());
			holder.createTime.setText(createTime);
			// The resource id must be a decimal int string, or parseInt throws while the row is
			// bound.
			convertView.setId(Integer.parseInt(comment.getResourceId()));
		}

		return convertView;
	}

	class CommentViewHolder {
		TextView title;
		TextView content;
		TextView createTime;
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

}
