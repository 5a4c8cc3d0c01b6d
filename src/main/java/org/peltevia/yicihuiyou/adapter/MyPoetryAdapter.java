/*
 * Lists the user's poems in RecyclerView rows that show either a rendered image or styled text,
 * plus the date and status. bindPoetry picks the branch from the poem's type. "write" poems load
 * their file URL through Glide with a PoetryFileDecoder, and "text" poems show their content in
 * the app typeface with the first line bold. The holder reports clicks on the row and on the
 * delete control to a PoetryListAdapter.OnItemClickListener, passing the clicked view so the two
 * can be told apart.
 */
package org.peltevia.yicihuiyou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.DateUtils;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.PoetryFileDecoder;

public class MyPoetryAdapter extends RecyclerView.Adapter<MyPoetryAdapter.PoetryViewHolder> {
	/**
	 * Held as given, not copied, and final, so the adapter always shows this one list and callers
	 * change it in place.
	 */
	private final List<Poetry> poetries;
	private final Context context;
	private PoetryListAdapter.OnItemClickListener listener;

	/**
	 * 设置点击监听器
	 */
	public void setListener(PoetryListAdapter.OnItemClickListener listener) {
		this.listener = listener;
	}

	public MyPoetryAdapter(Context context, @NonNull List<Poetry> poetries) {
		this.poetries = poetries;
		this.context = context;
	}

	@Override
	public PoetryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPoetryViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(PoetryViewHolder holder, int position) {
		bindPoetry(holder, position);
	}

	@Override
	public int getItemCount() {
		return poetries.size();
	}

	public PoetryViewHolder createPoetryViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_poetry, parent, false);
		return new PoetryViewHolder(view);
	}

	public void bindPoetry(PoetryViewHolder holder, int position) {
		Poetry poetry = poetries.get(position);

		String url;
		// A missing file and an empty URL both become an empty string, so the load call never
		// receives null.
		if (poetry.getPoetryFile() == null || TextUtils.isEmpty(url = poetry.getPoetryFile().getUrl())) {
			url = "";
		}

		// Each branch sets the visibility of both the text view and the image view, because a
		// holder may be reused for a poem of the other type.
		if ("write".equals(poetry.getType())) {
			holder.poetryTextView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);

			// DiskCacheStrategy.ALL keeps both the source data and the result on disk, and data
			// read back from that cache is decoded by a PoetryFileDecoder built for this poem.
			Glide.with(context)
			  .load(url)
			  .cacheDecoder(new PoetryFileDecoder(poetry))
			  .diskCacheStrategy(DiskCacheStrategy.ALL)
			  .placeholder(R.mipmap.bg_loading_small)
			  .error(R.mipmap.loading_error)
			  .into(holder.imageView);
		} else if ("text".equals(poetry.getType())) {
			holder.poetryTextView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			// The typeface is fetched through the application context, not the row's context.
			holder.poetryTextView.setTypeface(FontUtils.getTypeface(App.context));
			holder.poetryTextView.setText(SpanUtils.boldFirstLine(poetry.getContent()));
		}

		// createdAt must be set because its milliseconds are formatted directly; the status string
		// is shown as stored.
		holder.dateView.setText(DateUtils.formatTimestamp(poetry.getCreatedAt().getTime()));
		holder.statusView.setText(poetry.getStatus());
	}

	/**
	 * 自定义点击监听器
	 */
	public interface OnPoetryClickListener {
		/**
		 * 点击监听事件
		 *
		 * @param view         View
		 * @param position     点击位置
		 * @param poetryObject 诗文对象
		 */
		void onPoetryClick(View view, int position, Poetry poetryObject);
	}

	class PoetryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final TextView poetryTextView;
		private final TextView statusView;
		private final TextView dateView;
		private final ImageView imageView;

		public PoetryViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			poetryTextView = (TextView) view.findViewById(R.id.poetryText);
			statusView = (TextView) view.findViewById(R.id.status);
			dateView = (TextView) view.findViewById(R.id.poetryDate);
			imageView = (ImageView) view.findViewById(R.id.poetryImg);

			// The delete control shares the row's click handler, and the listener tells them apart
			// by the view it receives.
			view.findViewById(R.id.delPoetry).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The adapter position at click time picks which poem is reported.
				int position = getAdapterPosition();
				listener.onItemClick(v, position, poetries.get(position));
			}
		}
	}
}
