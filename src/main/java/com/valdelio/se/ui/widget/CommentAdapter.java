/*
 * Adapts a list of Comment objects to rows of the comment_item layout, reusing inflated rows
 * through a ViewHolder kept in each row's tag. addDateSource swaps the whole list.
 */
package com.valdelio.se.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.entity.Comment;

import java.util.ArrayList;

/**
 * 评论列表适配器，每行为comment_item布局
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Comment> dataSource;

	public CommentAdapter(Context context, ArrayList<Comment> dataSource) {
		this.mContext = context;
		this.dataSource = dataSource;
	}

	/**
	 * CommentActivity总是请求第1页（发表评论后也重新请求第1页），所以新数据替换旧列表
	 */
	public void addDateSource(ArrayList<Comment> data) {
		// This does not call notifyDataSetChanged, so the caller has to call it after swapping; a
		// null list makes the adapter report zero rows.
		dataSource = data;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, getItem and getView assume that dataSource is not null.
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = dataSource.get(position);
		holder.name.setText(comment.getUsername());
		holder.time.setText(comment.getAddtime());
		holder.content.setText(comment.getContent());
		return convertView;
	}

	/**
	 * Caches the three TextViews of a row.
	 */
	static class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
	}
}
