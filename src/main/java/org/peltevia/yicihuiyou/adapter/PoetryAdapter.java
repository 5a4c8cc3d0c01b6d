/*
 * Binds each Poetry in the caller's list to an item_poetry row. Poems of type "write" show an
 * image that Glide loads with PoetryFileDecoder; all others show text in the app typeface with a
 * bold first line. The favourite icon comes from the FavoriteManager singleton, not from the poem.
 * Each view holder sends the row and eight child views to one listener, which tells them apart by
 * the clicked view.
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
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.PoetryFileDecoder;

/**
 * Poem rows with the author, the poem (text, or the decoded handwriting) and its up, comment and
 * favourite counts. The caller's list is used directly; every click goes to one listener.
 */
public class PoetryAdapter extends RecyclerView.Adapter<PoetryAdapter.PoetryViewHolder> {
	/**
	 * The caller's list object itself. Changes to it show only after the caller notifies the
	 * adapter.
	 */
	private final List<Poetry> poetries;
	private final Context context;
	private PoetryClickListener listener;

	public PoetryAdapter(Context context, List<Poetry> poetries) {
		this.context = context;
		this.poetries = poetries;
	}

	public void setClickListener(PoetryClickListener listener) {
		this.listener = listener;
	}

	@Override
	public PoetryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PoetryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_poetry, parent, false));
	}

	@Override
	public void onBindViewHolder(PoetryViewHolder holder, int position) {
		Poetry poetry = poetries.get(position);
		MyUser author = poetry.getAuthor();
		// A poem without an author shows an empty name.
		holder.author.setText(author == null ? "" : author.getNickName());
		String url;
		// url is assigned inside the condition, so Glide is called only with a non-empty URL.
		if (author != null && author.getHeadIcon() != null && !TextUtils.isEmpty(url = author.getHeadIcon().getUrl())) {
			Glide.with(context).load(url).dontAnimate().placeholder(R.mipmap.default_user_icon)
			  .error(R.mipmap.default_user_icon).into(holder.userHeadImg);
		} else {
			// Set explicitly so a recycled row does not keep another author's avatar.
			holder.userHeadImg.setImageResource(R.mipmap.default_user_icon);
		}
		// The constant goes first, so a null type counts as text.
		boolean write = "write".equals(poetry.getType());
		// Both views are set on every bind, because a recycled row may last have shown the other
		// kind of poem.
		holder.content.setVisibility(write ? View.GONE : View.VISIBLE);
		holder.poetryImg.setVisibility(write ? View.VISIBLE : View.GONE);
		if (write) {
			// A poem with no file passes an empty string instead of dereferencing null. SOURCE
			// caching keeps the downloaded file on disk, and the decoder built for this poem turns
			// it into the image.
			Glide.with(context)
			  .load(poetry.getPoetryFile() == null ? "" : poetry.getPoetryFile().getUrl())
			  .cacheDecoder(new PoetryFileDecoder(poetry))
			  .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			  .placeholder(R.mipmap.bg_loading_small)
			  .error(R.mipmap.loading_error)
			  .into(holder.poetryImg);
		} else {
			// The typeface is taken from the application context, not the adapter's context.
			holder.content.setTypeface(FontUtils.getTypeface(App.context));
			holder.content.setText(SpanUtils.boldFirstLine(poetry.getContent()));
		}
		holder.upText.setText(String.valueOf(poetry.getUp()));
		holder.commentText.setText(String.valueOf(poetry.getComNum()));
		holder.favoriteText.setText(String.valueOf(poetry.getFavoriteNum()));
		// Whether the poem is a favourite is looked up by objectId in FavoriteManager, so it
		// reflects local state rather than a field of the poem.
		holder.favorite.setImageResource(FavoriteManager.getInstance().isFavorite(poetry.getObjectId())
		  ? R.mipmap.icon_love_fill : R.mipmap.icon_love);
	}

	@Override
	public int getItemCount() {
		return poetries.size();
	}

	public interface PoetryClickListener {
		void onClick(View v, int position, Poetry poetry);
	}

	class PoetryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView author;
		final ImageView userHeadImg;
		final TextView content;
		final ImageView poetryImg;
		final TextView upText;
		final TextView commentText;
		final TextView favoriteText;
		final ImageView favorite;

		PoetryViewHolder(View view) {
			super(view);
			author = (TextView) view.findViewById(R.id.author);
			userHeadImg = (ImageView) view.findViewById(R.id.userHeadImg);
			content = (TextView) view.findViewById(R.id.content);
			poetryImg = (ImageView) view.findViewById(R.id.poetryImg);
			upText = (TextView) view.findViewById(R.id.upText);
			commentText = (TextView) view.findViewById(R.id.commentText);
			favoriteText = (TextView) view.findViewById(R.id.favoriteText);
			favorite = (ImageView) view.findViewById(R.id.favorite);
			view.setOnClickListener(this);
			// Each of these ids must exist in item_poetry. findViewById returns null for a missing
			// id, and the setOnClickListener call would then throw.
			for (int id : new int[]{R.id.up, R.id.upText, R.id.author, R.id.userHeadImg, R.id.comment,
			  R.id.commentText, R.id.favorite, R.id.favoriteText}) {
				view.findViewById(id).setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// getAdapterPosition is -1 (NO_POSITION) while a row is being removed or changed, so
			// such clicks are dropped.
			if (listener != null && position >= 0) {
				listener.onClick(v, position, poetries.get(position));
			}
		}
	}
}
