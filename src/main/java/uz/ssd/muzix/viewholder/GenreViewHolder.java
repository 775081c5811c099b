/*
 * Caches the artist name, the genres text, the like button and like count, the song count and the
 * photo of one row, and keeps the Talent last set on it. The constructor only stores views, create
 * finds them by id, and callers read the public fields and item when binding.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Talent;

public class GenreViewHolder extends RecyclerView.ViewHolder{
	public TextView artist;
	public TextView genres;
	public ImageButton likeButton;
	public TextView likeCount;
	public TextView songsCount;
	public ImageView photo;

	private Talent item;

	public GenreViewHolder(View v,
	                       TextView artist,
	                       TextView genres,
	                       ImageButton likeButton,
	                       TextView likeCount,
	                       TextView songsCount,
	                       ImageView photo) {
		super(v);
		this.artist = artist;
		this.genres = genres;
		this.likeButton = likeButton;
		this.likeCount = likeCount;
		this.songsCount = songsCount;
		this.photo = photo;
	}

	/**
	 * The lookups below run in a different order from the constructor parameters, and the call at
	 * the end reorders them to match. likeCount and songsCount are both TextView, so swapping them
	 * would compile and show the wrong numbers.
	 */
	public static GenreViewHolder create(View v) {
		TextView artist = v.findViewById(R.id.artistText);
		TextView genres = v.findViewById(R.id.genresText);
		TextView likeCount = v.findViewById(R.id.likeCountText);
		ImageButton likeButton = v.findViewById(R.id.likeBtn);
		TextView songsCount = v.findViewById(R.id.songsCountText);
		ImageView photo = v.findViewById(R.id.photo);

		return new GenreViewHolder(v, artist, genres, likeButton, likeCount, songsCount, photo);
	}


	public Talent getItem() {
		return item;
	}

	public void setItem(Talent item) {
		this.item = item;
	}
}
