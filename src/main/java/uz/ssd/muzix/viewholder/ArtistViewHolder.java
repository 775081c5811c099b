/*
 * Caches the container, photo and artist-text views of one list row, so a RecyclerView adapter can
 * rebind them without new lookups, and holds the Genre currently assigned to that row.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Genre;

public class ArtistViewHolder extends RecyclerView.ViewHolder {
	public RelativeLayout container;
	public ImageView photo;
	public TextView artist;

	private Genre item;

	public ArtistViewHolder(View v,
	                        RelativeLayout container,
	                        ImageView photo,
	                        TextView artist) {
		super(v);
		this.container = container;
		this.photo = photo;
		this.artist = artist;
	}

	/**
	 * Each child is looked up by its id in the row. findViewById returns null when an id is
	 * absent, so the row layout must contain containerRL, photo and artistText.
	 */
	public static ArtistViewHolder create(View v) {
		RelativeLayout container = v.findViewById(R.id.containerRL);
		ImageView photo = v.findViewById(R.id.photo);
		TextView artist = v.findViewById(R.id.artistText);

		return new ArtistViewHolder(v, container, photo, artist);
	}


	public Genre getItem() {
		return item;
	}

	public void setItem(Genre item) {
		this.item = item;
	}
}
