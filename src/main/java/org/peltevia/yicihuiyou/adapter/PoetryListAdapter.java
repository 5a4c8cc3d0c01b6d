/*
 * Binds each Poetry in the caller's list to an item_poetry_list row with its author, city, poem
 * and counts. "write" poems load their file through Glide and PoetryFileDecoder; other poems show
 * styled text. Each view holder sends the row and ten child views, including share, to one
 * OnItemClickListener. That listener receives the clicked view, so the caller decides what each
 * click does.
 */
package org.peltevia.yicihuiyou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.PoetryFileDecoder;

/**
 * Rows of poems with their author, city, up, comment and favourite counts and a share button.
 * Clicks on the row and on each of these views go to the OnItemClickListener with the view.
 * The list passed to the constructor is used directly, not copied.
 */
public class PoetryListAdapter extends RecyclerView.Adapter<PoetryListAdapter.ViewHolder> {
	private final Context context;
	private final List<Poetry> poetries;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int pos, Poetry poetry);
	}

	public PoetryListAdapter(Context context, List<Poetry> poetries) {
		this.context = context;
		this.poetries = poetries;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the parent's context, while the images and the typeface use the context
		// given to the constructor.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poetry_list, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Poetry poetry = poetries.get(position);
		MyUser author = poetry.getAuthor();
		// Every poem bound here needs an author, since its fields are read with no null check.
		holder.author.setText(author.getNickName());
		holder.city.setText(author.getAuthorCity());
		// A null head icon falls back to the default icon, which also clears an avatar left by a
		// recycled row.
		if (author.getHeadIcon() != null) {
			Glide.with(context).load(author.getHeadIcon().getUrl()).placeholder(R.mipmap.default_user_icon)
			  .into(holder.userHeadImg);
		} else {
			holder.userHeadImg.setImageResource(R.mipmap.default_user_icon);
		}
		// The constant goes first, so a null type counts as text.
		boolean write = "write".equals(poetry.getType());
		holder.poetryText.setVisibility(write ? View.GONE : View.VISIBLE);
		holder.poetryImg.setVisibility(write ? View.VISIBLE : View.GONE);
		if (write) {
			// A "write" poem needs a poetry file here. SOURCE caching keeps the downloaded file,
			// and the decoder built for this poem renders it.
			Glide.with(context).load(poetry.getPoetryFile().getUrl()).cacheDecoder(new PoetryFileDecoder(poetry))
			  .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.bg_loading_small)
			  .error(R.mipmap.loading_error).into(holder.poetryImg);
		} else {
			holder.poetryText.setTypeface(FontUtils.getTypeface(context));
			holder.poetryText.setText(SpanUtils.boldFirstLine(poetry.getContent()));
		}
		holder.upText.setText(String.valueOf(poetry.getUp()));
		holder.commentText.setText(String.valueOf(poetry.getComNum()));
		holder.favoriteText.setText(String.valueOf(poetry.getFavoriteNum()));
		// Whether the poem is a favourite comes from FavoriteManager by objectId, not from the
		// poem's own count.
		holder.favorite.setImageResource(FavoriteManager.getInstance().isFavorite(poetry.getObjectId())
		  ? R.mipmap.icon_love_fill : R.mipmap.icon_love);
	}

	@Override
	public int getItemCount() {
		return poetries.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final ImageView userHeadImg, poetryImg, favorite;
		final TextView author, city, poetryText, upText, commentText, favoriteText;

		ViewHolder(View view) {
			super(view);
			userHeadImg = (ImageView) view.findViewById(R.id.userHeadImg);
			poetryImg = (ImageView) view.findViewById(R.id.poetryImg);
			favorite = (ImageView) view.findViewById(R.id.favorite);
			author = (TextView) view.findViewById(R.id.author);
			city = (TextView) view.findViewById(R.id.city);
			poetryText = (TextView) view.findViewById(R.id.poetryText);
			upText = (TextView) view.findViewById(R.id.upText);
			commentText = (TextView) view.findViewById(R.id.commentText);
			favoriteText = (TextView) view.findViewById(R.id.favoriteText);
			view.setOnClickListener(this);
			// All ten ids must exist in item_poetry_list. findViewById returns null for a missing
			// id, and the setOnClickListener call would then throw.
			for (int id : new int[]{R.id.sharePoetry, R.id.favorite, R.id.favoriteText, R.id.comment,
			  R.id.commentText, R.id.up, R.id.upText, R.id.author, R.id.userHeadImg, R.id.city}) {
				view.findViewById(id).setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// A position of -1 (NO_POSITION) means the row is being removed or changed, so such
			// clicks are dropped.
			if (listener != null && position >= 0) {
				listener.onItemClick(v, position, poetries.get(position));
			}
		}
	}
}
