/*
 * Caches the container, cover, title and artist text, and the like, add, play and gift buttons of
 * one row, and keeps the Album last assigned through setItem. create finds the views once, the
 * constructor just stores them, and callers read the public fields.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Album;

public class SongViewHolder extends RecyclerView.ViewHolder {
	public RelativeLayout container;
	public ImageView cover;
	public TextView title;
	public TextView artist;
	public ImageButton likeButton;
	public ImageButton addButton;
	public ImageButton playButton;
	public ImageButton giftButton;

	private Album item;

	/**
	 * Here playButton comes before giftButton, the reverse of AuthorSongViewHolder. All four
	 * buttons are ImageButton, so a swapped argument compiles and wires the wrong view.
	 */
	public SongViewHolder(View v,
	                      RelativeLayout container,
	                      ImageView cover,
	                      TextView title,
	                      TextView artist,
	                      ImageButton likeButton,
	                      ImageButton addButton,
	                      ImageButton playButton,
	                      ImageButton giftButton) {
		super(v);

		this.container = container;
		this.cover = cover;
		this.title = title;
		this.artist = artist;
		this.likeButton = likeButton;
		this.addButton = addButton;
		this.playButton = playButton;
		this.giftButton = giftButton;
	}

	public static SongViewHolder create(View v) {
		RelativeLayout container = v.findViewById(R.id.containerRL);
		ImageView cover = v.findViewById(R.id.cover);
		TextView title = v.findViewById(R.id.titleText);
		TextView artist = v.findViewById(R.id.artistText);
		ImageButton likeButton = v.findViewById(R.id.likeBtn);
		ImageButton addButton = v.findViewById(R.id.addBtn);
		ImageButton playButton = v.findViewById(R.id.playBtn);
		ImageButton giftButton = v.findViewById(R.id.giftBtn);

		return new SongViewHolder(v, container, cover, title, artist, likeButton, addButton, playButton, giftButton);
	}


	public Album getItem() {
		return item;
	}

	/**
	 * item is null until first set, and when RecyclerView recycles the holder the old Album
	 * remains until it is replaced.
	 */
	public void setItem(Album item) {
		this.item = item;
	}
}
