/*
 * Caches the cover image and the title and author texts of one row, and keeps the Album2 last
 * assigned through setItem.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Album2;

public class CoverTitleViewHolder extends RecyclerView.ViewHolder {
	public ImageView cover;
	public TextView title;
	public TextView author;

	private Album2 item;

	public CoverTitleViewHolder(View v,
	                            ImageView cover,
	                            TextView title,
	                            TextView author) {
		super(v);
		this.cover = cover;
		this.title = title;
		this.author = author;
	}

	/**
	 * Each lookup returns null if its id is missing from the row layout. Unlike several other
	 * holders here, this one looks up no container view.
	 */
	public static CoverTitleViewHolder create(View v) {
		ImageView cover = v.findViewById(R.id.cover);
		TextView title = v.findViewById(R.id.titleText);
		TextView author = v.findViewById(R.id.authorText);

		return new CoverTitleViewHolder(v, cover, title, author);
	}

	public Album2 getItem() {
		return item;
	}

	public void setItem(Album2 item) {
		this.item = item;
	}
}
