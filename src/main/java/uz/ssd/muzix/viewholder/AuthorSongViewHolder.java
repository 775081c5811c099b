/*
 * Holds the views of one row: a cover, a title, an author and four action buttons, plus the
 * Playlist assigned to that row. create resolves the views once by id, and the constructor only
 * stores them. Callers then read the public fields and item when binding or handling clicks.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Playlist;

public class AuthorSongViewHolder extends RecyclerView.ViewHolder {
	public RelativeLayout container;
	public ImageView cover;
	public TextView title;
	public TextView author;
	public ImageButton likeButton;
	public ImageButton addButton;
	public ImageButton giftButton;
	public ImageButton playButton;

	private Playlist item;

	/**
	 * The four ImageButton parameters share one type, so a swapped likeButton, addButton,
	 * giftButton or playButton still compiles and wires the wrong view; keep this exact order.
	 */
	public AuthorSongViewHolder(View v,
	                            RelativeLayout container,
	                            ImageView cover,
	                            TextView title,
	                            TextView author,
	                            ImageButton likeButton,
	                            ImageButton addButton,
	                            ImageButton giftButton,
	                            ImageButton playButton) {
		super(v);
		this.container = container;
		this.cover = cover;
		this.title = title;
		this.author = author;
		this.likeButton = likeButton;
		this.addButton = addButton;
		this.giftButton = giftButton;
		this.playButton = playButton;
	}

	public static AuthorSongViewHolder create(View v) {

		// findViewById searches the row and its descendants and returns null when an id is
		// missing, so every id below must exist in the row layout.
		RelativeLayout container = v.findViewById(R.id.containerRL);
		ImageView cover = v.findViewById(R.id.cover);
		TextView title = v.findViewById(R.id.titleText);
		TextView author = v.findViewById(R.id.authorText);
		ImageButton likeButton = v.findViewById(R.id.likeBtn);
		ImageButton addButton = v.findViewById(R.id.addBtn);
		ImageButton giftButton = v.findViewById(R.id.giftBtn);
		ImageButton playButton = v.findViewById(R.id.playBtn);

		return new AuthorSongViewHolder(v, container, cover, title, author, likeButton, addButton, giftButton, playButton);
	}

	public Playlist getItem() {
		return item;
	}

	/**
	 * item stays null until this is called, and a recycled holder keeps its previous Playlist
	 * until it is called again.
	 */
	public void setItem(Playlist item) {
		this.item = item;
	}
}
