/*
 * Shows a conversation as a RecyclerView list, putting each message on the right when the
 * signed-in Parse user sent it and on the left otherwise. getItemViewType picks the side and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder asks for the type
 * again to choose the holder cast, then bindChat fills in the avatar and text. The adapter owns
 * its list, and setChats copies the given messages into it and redraws every row.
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
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Chat;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The adapter's own copy of the messages; callers replace its contents only through setChats.
	 */
	private List<Chat> chats = new ArrayList<>();
	private Context context;

	public ChatAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder viewHolder;
		// Type 0 (own message) gets the right-hand layout; every other type gets the left-hand
		// one.
		if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_right, parent, false);
			viewHolder = new RightChatViewHolder(view);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_left, parent, false);
			viewHolder = new LeftChatViewHolder(view);
		}

		return viewHolder;
	}

	/**
	 * 0 表示当前用户发送的消息，1 表示对方发送的消息
	 */
	@Override
	public int getItemViewType(int position) {
		// Any failure in this lookup, such as no signed-in user or a message without a sender,
		// falls back to type 0, so that message is drawn on the right.
		try {
			return ParseUser.getCurrentUser().getObjectId().equals(chats.get(position).getFrom().getObjectId()) ? 0 : 1;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int itemType = getItemViewType(position);
		Chat chat = chats.get(position);
		// onCreateViewHolder built this holder from the same type value, so the cast matches the
		// holder class.
		if (itemType == 0) {
			RightChatViewHolder rightHolder = (RightChatViewHolder) holder;
			bindChat(rightHolder.headImage, rightHolder.msgText, chat);
		} else {
			LeftChatViewHolder leftHolder = (LeftChatViewHolder) holder;
			bindChat(leftHolder.headImage, leftHolder.msgText, chat);
		}
	}

	private void bindChat(ImageView headView, TextView msgView, Chat chat) {
		String url;
		// The URL is assigned inside the condition only after the sender and its icon are known to
		// be non-null; an empty URL falls through to the default icon.
		if (chat.getFrom() != null && chat.getFrom().getHeadIcon() != null && !TextUtils.isEmpty(url = chat.getFrom().getHeadIcon().getUrl())) {
			// The launcher icon shows while loading and on error, RESULT keeps only the processed
			// image in the disk cache, and dontAnimate skips Glide's fade-in.
			Glide.with(context).load(url).dontAnimate().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.RESULT).into(headView);
		} else {
			headView.setImageResource(R.mipmap.ic_launcher);
		}

		msgView.setText(chat.getMsg());
	}

	@Override
	public int getItemCount() {
		return chats.size();
	}

	/**
	 * 设置聊天记录，设置后将重置并刷新列表
	 */
	public void setChats(List<Chat> list) {
		// The given list must not be null; its entries are copied, so later changes to the
		// caller's list do not reach the adapter.
		chats.clear();
		chats.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * ******************************************************* 自定义内部类 *
	 */

	public class RightChatViewHolder extends RecyclerView.ViewHolder {
		ImageView headImage;
		TextView msgText;

		public RightChatViewHolder(View view) {
			super(view);
			headImage = (ImageView) view.findViewById(R.id.rightHead);
			msgText = (TextView) view.findViewById(R.id.rightMsg);
		}
	}

	public class LeftChatViewHolder extends RecyclerView.ViewHolder {
		ImageView headImage;
		TextView msgText;

		public LeftChatViewHolder(View view) {
			super(view);
			headImage = (ImageView) view.findViewById(R.id.leftHead);
			msgText = (TextView) view.findViewById(R.id.leftMsg);
		}
	}
}
