/*
 * Caches the photo, the play, like, add and gift buttons, the song name and artist texts, and the
 * container of one track row, and keeps the Song last set on it. Its constructor starts with photo
 * and ends with container, unlike the other holders, so argument lists cannot be copied from them.
 */
package uz.ssd.muzix.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.R;
import uz.ssd.muzix.model.Song;

public class TrackViewHolder extends RecyclerView.ViewHolder {
	public ImageView photo;
	public ImageButton playButton;
	public ImageButton likeButton;
	public ImageButton addButton;
	public TextView songName;
	public TextView songArtist;
	public ImageButton giftButton;
	public RelativeLayout container;

	private Song item;

	public TrackViewHolder(View v,
	                       ImageView photo,
	                       ImageButton playButton,
	                       ImageButton likeButton,
	                       ImageButton addButton,
	                       TextView songName,
	                       TextView songArtist,
	                       ImageButton giftButton,
	                       RelativeLayout container) {
		super(v);

		this.photo = photo;
		this.playButton = playButton;
		this.likeButton = likeButton;
		this.addButton = addButton;
		this.songName = songName;
		this.songArtist = songArtist;
		this.giftButton = giftButton;
		this.container = container;
	}

	/**
	 * The row layout must define photo, playBtn, likeBtn, addBtn, songName, songArtist, giftBtn
	 * and containerRL. A missing id leaves that field null, and the holder fails only when that
	 * field is first used.
	 */
	public static TrackViewHolder create(View v) {
		ImageView photo = v.findViewById(R.id.photo);
		ImageButton playButton = v.findViewById(R.id.playBtn);
		ImageButton likeButton = v.findViewById(R.id.likeBtn);
		ImageButton addButton = v.findViewById(R.id.addBtn);
		TextView songName = v.findViewById(R.id.songName);
		TextView songArtist = v.findViewById(R.id.songArtist);
		ImageButton giftButton = v.findViewById(R.id.giftBtn);
		RelativeLayout container = v.findViewById(R.id.containerRL);

		return new TrackViewHolder(v, photo, playButton, likeButton, addButton, songName, songArtist, giftButton, container);
	}

	public Song getItem() {
		return item;
	}

	/**
	 * Until this is called, item is null, and on a recycled holder it still holds the previous
	 * Song.
	 */
	public void setItem(Song item) {
		this.item = item;
	}
}
