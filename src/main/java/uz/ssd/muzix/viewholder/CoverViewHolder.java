/*
 * Wraps a single-image row: create resolves its cover ImageView by id once and exposes it through
 * a public field, and the holder carries no bound item.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;

public class CoverViewHolder extends RecyclerView.ViewHolder {
	public ImageView cover;

	public CoverViewHolder(View v, ImageView cover) {
		super(v);
		this.cover = cover;
	}

	public static CoverViewHolder create(View v) {
		ImageView cover = v.findViewById(R.id.cover);

		return new CoverViewHolder(v, cover);
	}
}
