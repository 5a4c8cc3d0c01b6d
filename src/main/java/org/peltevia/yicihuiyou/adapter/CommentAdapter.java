/*
 * Binds a list of comments to RecyclerView rows that show the author's nickname and avatar, the
 * creation time, the text and an up count. The adapter holds the list it was given, not a copy, so
 * setComments and addComments change the caller's list too. Neither method refreshes the view, so
 * callers notify afterwards. Each holder forwards clicks on the row, up button, count, name and
 * avatar to one OnCommentClickListener, which receives the clicked view to tell them apart.
 */
package org.peltevia.yicihuiyou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.peltevia.utils.SpanUtils;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.utils.DateUtils;
import org.peltevia.yicihuiyou.utils.StringUtils;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
	/**
	 * The caller's list itself; getComments returns this same instance.
	 */
	private List<Comment> comments;
	private final Context context;
	private OnCommentClickListener listener;
	private int colorPrimary;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		// The color is resolved once here, so binding each reply row does not look it up again.
		colorPrimary = context.getResources().getColor(R.color.colorPrimary);
	}

	/**
	 * 设置评论，设置后将重置
	 */
	public void setComments(List<Comment> list) {
		// Clearing first means a null argument leaves the list empty.
		comments.clear();
		if (list != null)
			comments.addAll(list);
	}

	/**
	 * 添加更多的评论
	 */
	public void addComments(List<Comment> list) {
		if (list != null) {
			comments.addAll(list);
		}
	}

	/**
	 * 获取所有的评论
	 */
	public List<Comment> getComments() {
		return comments;
	}

	public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent, false);
		return new CommentViewHolder(view);
	}

	public void bindComment(CommentViewHolder holder, int position) {
		Comment comment = comments.get(position);
		//昵称
		String nickName = comment.getAuthor() == null ? null : comment.getAuthor().getNickName();
		// A missing author and an empty nickname both show the default-name string.
		holder.authorText.setText(StringUtils.isEmpty(nickName) ? context.getString(R.string.default_nick_name) : nickName);
		//创建时间
		holder.createTimeText.setText(DateUtils.formatTimestamp(comment.getCreatedAt().getTime()));

		//头像
		String url;
		if (comment.getAuthor() != null && comment.getAuthor().getHeadIcon() != null && !TextUtils.isEmpty(url = comment.getAuthor().getHeadIcon().getUrl())) {
			Glide.with(context)
			  .load(url)
			  .dontAnimate()
			  .placeholder(R.mipmap.ic_launcher)
			  .error(R.mipmap.ic_launcher)
			  .diskCacheStrategy(DiskCacheStrategy.RESULT)
			  .into(holder.userHeadImage);
		} else {
			holder.userHeadImage.setImageResource(R.mipmap.ic_launcher);
		}

		//内容
		CharSequence content;
		// A reply gets a "@nick // " prefix and only that prefix is tinted: for a replied nickname
		// ab the prefix "@ab // " is 7 characters, so range 0 to 7 takes colorPrimary and the
		// comment text stays plain.
		if (comment.getReplay() != null) {
			String nick = "@" + comment.getReplay().getNickName() + " // ";
			content = SpanUtils.colorRange(nick + comment.getContent(), 0, nick.length(), colorPrimary);
		} else {
			content = comment.getContent();
		}

		holder.contentText.setText(content);
		//顶
		holder.upCountText.setText(String.valueOf(comment.getUp() == null ? 0 : comment.getUp()));
	}

	@Override
	public void onBindViewHolder(CommentViewHolder holder, int position) {
		bindComment(holder, position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCommentViewHolder(parent, viewType);
	}

	/**
	 * 设置评论点击监听器
	 */
	public void setListener(OnCommentClickListener listener) {
		this.listener = listener;
	}

	/**
	 * ******************************************************* 自定义内部类 *
	 */

	public interface OnCommentClickListener {
		void onCommentClick(View view, int position, Comment comment);
	}

	/**
	 * Registers itself as the click handler for the whole row and for the up button, up count,
	 * author name and avatar.
	 */
	class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView userHeadImage;		//头像
		TextView authorText;	//作者
		TextView upCountText;	//点赞数量
		TextView contentText;	//评论内容
		TextView createTimeText;	//创建时间
		ImageView upButton;		//点赞按钮

		CommentViewHolder(View view) {
			super(view);
			userHeadImage = (ImageView) view.findViewById(R.id.userHeadImg);
			authorText = (TextView) view.findViewById(R.id.author);
			upCountText = (TextView) view.findViewById(R.id.upText);
			contentText = (TextView) view.findViewById(R.id.content);
			createTimeText = (TextView) view.findViewById(R.id.createTime);
			upButton = (ImageView) view.findViewById(R.id.up);

			view.setOnClickListener(this);

			upButton.setOnClickListener(this);
			upCountText.setOnClickListener(this);
			authorText.setOnClickListener(this);
			userHeadImage.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks are dropped until a listener is set, and while the row has no position (being
			// changed or removed).
			if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				// The position is read again at click time, so the listener gets the row's current
				// index and the comment now at that index.
				listener.onCommentClick(v, getAdapterPosition(), comments.get(getAdapterPosition()));
			}
		}
	}
}
