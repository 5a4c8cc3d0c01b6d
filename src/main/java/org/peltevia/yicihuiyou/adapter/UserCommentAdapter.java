/*
 * Binds a user's comments to RecyclerView rows, each showing the comment's author, time, text and
 * up count next to the poem it was made on. The poem appears as a Glide-loaded image when its type
 * is "write" and as plain text otherwise. The adapter holds the caller's list, which setComments
 * and addComments change in place without refreshing the view. The holder sends clicks on the row
 * and on six of its child views to one OnUserCommentClickListener, which receives the clicked
 * view.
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
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.DateUtils;
import org.peltevia.yicihuiyou.utils.PoetryFileDecoder;
import org.peltevia.yicihuiyou.utils.StringUtils;

/**
 * 用户点评列表适配器
 */
public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentAdapter.UserCommentViewHolder> {
	/**
	 * The caller's list itself; getComments hands back this same instance.
	 */
	private List<Comment> comments;
	private final Context context;
	private OnUserCommentClickListener listener;
	private int colorPrimary;

	public UserCommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		// The color is resolved once, so every reply prefix reuses it.
		colorPrimary = context.getResources().getColor(R.color.colorPrimary);
	}

	/**
	 * 设置点评，设置后将重置
	 */
	public void setComments(List<Comment> comments) {
		// Clearing first means a null argument leaves the list empty.
		this.comments.clear();
		if (comments != null)
			this.comments.addAll(comments);
	}

	/**
	 * 添加更多的点评
	 */
	public void addComments(List<Comment> comments) {
		if (comments != null) {
			this.comments.addAll(comments);
		}
	}

	/**
	 * 获取所有的点评
	 */
	public List<Comment> getComments() {
		return comments;
	}

	@Override
	public UserCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createUserCommentViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(UserCommentViewHolder holder, int position) {
		bindUserComment(holder, position);
	}

	@Override
	public int getItemCount() {
		return comments != null ? comments.size() : 0;
	}

	public UserCommentViewHolder createUserCommentViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_user_comment_list, parent, false);
		return new UserCommentViewHolder(view);
	}

	public void bindUserComment(UserCommentViewHolder holder, int position) {
		Comment comment = comments.get(position);
		//昵称
		String nickName = comment.getAuthor() == null ? null : comment.getAuthor().getNickName();
		// A missing author and an empty nickname both show the default-name string.
		holder.authorText.setText(StringUtils.isEmpty(nickName) ? context.getString(R.string.default_nick_name) : nickName);
		//创建时间
		holder.createTimeText.setText(DateUtils.formatTimestamp(comment.getCreatedAt().getTime()));
		// Every comment must carry its poem, which is read here without a check. Any type other
		// than "write" shows the poem's content as text. Both branches set both views because
		// holders are recycled.
		if ("write".equals(comment.getPoetry().getType())) {
			holder.poetryText.setVisibility(View.GONE);
			holder.poetryImage.setVisibility(View.VISIBLE);

			Poetry poetry = comment.getPoetry();
			String url;
			// No file and an empty URL both become an empty string, so Glide never gets a null
			// model.
			if (poetry.getPoetryFile() == null || TextUtils.isEmpty(url = poetry.getPoetryFile().getUrl())) {
				url = "";
			}

			// All data is kept in the disk cache, and data read back from it is decoded by a
			// PoetryFileDecoder made for this poem.
			Glide.with(context)
					.load(url)
					.cacheDecoder(new PoetryFileDecoder(poetry))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.error(R.mipmap.loading_error)
					.placeholder(R.mipmap.bg_loading_small)
					.into(holder.poetryImage);
		} else {
			holder.poetryText.setVisibility(View.VISIBLE);
			holder.poetryImage.setVisibility(View.GONE);
			holder.poetryText.setText(comment.getPoetry().getContent());
		}

		//头像
		String url;
		// The avatar falls back to the launcher icon when the author, its icon or the icon URL is
		// missing, and the same icon shows while loading and on error.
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
		// Only the reply prefix is tinted: for a replied nickname ab, "@ab // " has 7 characters,
		// so range 0 to 7 takes colorPrimary and the comment text after it stays plain.
		if (comment.getReplay() != null){
			String nick = "@" + comment.getReplay().getNickName() + " // ";
			content = SpanUtils.colorRange(nick + comment.getContent(), 0, nick.length(), colorPrimary);
		} else {
			content = comment.getContent();
		}

		holder.contentText.setText(content);
		//顶
		holder.upCountText.setText(String.valueOf(comment.getUp() == null ? 0 : comment.getUp()));
	}

	/**
	 * 设置点评点击监听器
	 */
	public void setListener(OnUserCommentClickListener listener) {
		this.listener = listener;
	}

	/**
	 * ******************************************************* 自定义内部类 *
	 */

	public interface OnUserCommentClickListener {
		void onUserCommentClick(View view, int position, Comment comment);
	}

	/**
	 * Holds views for both forms of the poem, and after binding only one of poetryText and
	 * poetryImage is visible.
	 */
	class UserCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView userHeadImage;		//头像
		TextView authorText;	//作者
		TextView upCountText;	//点赞数量
		TextView poetryText;	//诗文内容
		TextView contentText;	//点评内容
		TextView createTimeText;	//创建时间
		ImageView upButton;		//点赞按钮
		ImageView poetryImage;		//诗文图片

		UserCommentViewHolder(View view) {
			super(view);
			userHeadImage = (ImageView) view.findViewById(R.id.userHeadImg);
			authorText = (TextView) view.findViewById(R.id.author);
			upCountText = (TextView) view.findViewById(R.id.upText);
			poetryText = (TextView) view.findViewById(R.id.poetryContent);
			contentText = (TextView) view.findViewById(R.id.content);
			createTimeText = (TextView) view.findViewById(R.id.createTime);
			upButton = (ImageView) view.findViewById(R.id.up);
			poetryImage = (ImageView) view.findViewById(R.id.poetryImg);

			view.setOnClickListener(this);

			upButton.setOnClickListener(this);
			upCountText.setOnClickListener(this);
			authorText.setOnClickListener(this);
			userHeadImage.setOnClickListener(this);
			poetryText.setOnClickListener(this);
			poetryImage.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks are dropped until a listener is set, and while the row has no position (being
			// changed or removed).
			if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				// The position is read at click time, so the listener gets the current index and
				// the comment at that index.
				listener.onUserCommentClick(v, getAdapterPosition(), comments.get(getAdapterPosition()));
			}
		}
	}
}
