/*
 * Lists chat conversations, and each row shows the other participant's avatar and nickname with
 * the chat's latest message. The adapter keeps its own list, which setChats and addChats fill from
 * the caller's lists without refreshing the view. bindUserChat asks ChatManager for the other user
 * in each chat. When that user's data is not loaded, it starts a background fetch, and a
 * successful fetch redraws the whole list. Row clicks go to an OnChatClickListener with the
 * position and the chat.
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

import java.util.ArrayList;
import java.util.List;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.utils.ChatManager;

/**
 * 用户聊天列表适配器
 */
public class UserChatAdapter extends RecyclerView.Adapter<UserChatAdapter.UserChatViewHolder> {

	/**
	 * Created empty in the constructor and never reassigned afterwards, only cleared and filled.
	 */
	private List<Chat> chats;
	private final Context context;
	private OnChatClickListener listener;

	public UserChatAdapter(Context context) {
		chats = new ArrayList<>();
		this.context = context;
	}

	/**
	 * 设置聊天记录，设置后将重置
	 *
	 * @param chats 聊天记录
	 */
	public void setChats(List<Chat> chats) {
		// The entries are copied, and a null argument just empties the list.
		this.chats.clear();
		if (chats != null)
			this.chats.addAll(chats);
	}

	/**
	 * 添加更多的聊天记录
	 *
	 * @param chats 聊天记录
	 */
	public void addChats(List<Chat> chats) {
		if (chats != null) {
			this.chats.addAll(chats);
		}
	}

	/**
	 * 获取所有的聊天记录
	 *
	 * @return 聊天记录
	 */
	public List<Chat> getChats() {
		return chats;
	}

	public UserChatViewHolder createUserChatViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_user_chat_list, parent, false);
		return new UserChatViewHolder(view);
	}

	public void bindUserChat(UserChatViewHolder holder, int position) {
		// Any failure while binding is swallowed. The holder then keeps showing whatever it last
		// displayed.
		try {
			Chat chat = chats.get(position);
			MyUser other = ChatManager.getInstance().getOtherUser(chat);
			// When the other user's data is not loaded yet it is fetched off the UI thread, and the
			// rows are bound again once it arrives; until then the row shows no user.
			if (other != null && !other.isDataAvailable()) {
				// The list is redrawn only when the fetch succeeds; on an error the row stays
				// without a user until it is bound again.
				other.fetchIfNeededInBackground((user, e) -> { if (e == null) notifyDataSetChanged(); });
				other = null;
			}
			String url;
			// The URL is assigned inside the condition only after the user and its icon are known
			// to be non-null; an empty URL falls through to the launcher icon.
			if (other != null && other.getHeadIcon() != null && !TextUtils.isEmpty(url = other.getHeadIcon().getUrl())) {
				Glide.with(context)
						.load(url)
						.dontAnimate()
						.placeholder(R.mipmap.ic_launcher)
						.error(R.mipmap.ic_launcher)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.into(holder.headImage);
			} else {
				holder.headImage.setImageResource(R.mipmap.ic_launcher);
			}
			holder.lastMsgText.setText(chat.getMsg());
			// A null user leaves the name view empty.
			holder.nameText.setText(other != null ? other.getNickName() : null);
		} catch (Exception e) {
		}
	}

	@Override
	public int getItemCount() {
		return chats != null ? chats.size() : 0;
	}

	@Override
	public UserChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createUserChatViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(UserChatViewHolder holder, int position) {
		bindUserChat(holder, position);
	}

	/**
	 * 设置聊天点击监听器
	 *
	 * @param listener 监听器
	 */
	public void setListener(OnChatClickListener listener) {
		this.listener = listener;
	}

	public interface OnChatClickListener {
		/**
		 * 聊天点击监听器
		 *
		 * @param view     View
		 * @param position 位置
		 * @param chat     聊天对象
		 */
		void onChatClick(View view, int position, Chat chat);
	}

	class UserChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView headImage;        //头像
		public TextView nameText;        //用户姓名
		public TextView lastMsgText;        //最新的消息


		UserChatViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			headImage = (ImageView) view.findViewById(R.id.userHeadImg);
			nameText = (TextView) view.findViewById(R.id.userName);
			lastMsgText = (TextView) view.findViewById(R.id.lastMsg);
		}

		@Override
		public void onClick(View v) {
			// Besides a set listener, the click needs a position inside the current list, which
			// also rules out NO_POSITION (-1) for rows being changed or removed.
			if (listener != null && chats.size() > 0 && getAdapterPosition() >= 0 && getAdapterPosition() < chats.size()) {
				listener.onChatClick(v, getAdapterPosition(), chats.get(getAdapterPosition()));
			}
		}
	}
}
