/*
 * Binds Playlist objects to rows of the item_playlist layout with a cover, name and author, and
 * forwards taps to an InteractionListener tagged "playlist". The row, cover and play button send
 * play, the add button sends add, the gift button sends gift, and the like button sends like after
 * toggling the playlist's liked flag. Each bound holder stores its Playlist, and every handler
 * reports holder.getItem(). addItems grows the constructor's list in place and signals the
 * inserted range.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.AuthorSongViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.util.AppState;

public class PlaylistAdapter extends RecyclerView.Adapter<AuthorSongViewHolder> {

	/**
	 * This is the caller's list, shared and not copied, so appends through addItems are visible to
	 * the caller.
	 */
	private final ArrayList<Playlist> items;
	private final InteractionListener listener;
	
	public PlaylistAdapter(ArrayList<Playlist> items, InteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(AuthorSongViewHolder viewHolder, int position) {
		final Playlist playlist = items.get(position);
		// Stored on the holder so the handlers below send the Playlist that is bound at tap time.
		viewHolder.setItem(playlist);

		ImageLoader.getInstance().displayImage(playlist.getCoverUrl(), viewHolder.cover, AppState.displayOptions);
		viewHolder.title.setText(playlist.getName());
		viewHolder.author.setText(playlist.getAuthorName());
		
		// The container, cover and play button handlers are the same, so any of the three fires
		// one play event.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("playlist", "play", viewHolder.getItem());
				}
			}
		});
		viewHolder.cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("playlist", "play", viewHolder.getItem());
				}
			}
		});
		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("playlist", "play", viewHolder.getItem());
				}
			}
		});
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("playlist", "add", viewHolder.getItem());
				}
			}
		});
		// The like icon follows isLiked; the click below flips that same flag.
		if(!playlist.isLiked()) {
			viewHolder.likeButton.setImageResource(R.drawable.like_btn);
		}else {
			viewHolder.likeButton.setImageResource(R.drawable.like_selected_btn);
		}
		viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag before notifyItemChanged(position) and before logging, so the event carries the
				// new state; a null listener leaves it unchanged.
				if(listener != null) {
					playlist.setLiked(!playlist.isLiked());
					notifyItemChanged(position);
					listener.onInteraction("playlist", "like", viewHolder.getItem());
				}
			}
		});
		// Made visible on each bind, so the gift button appears on every playlist row whatever
		// state a reused view had before.
		viewHolder.giftButton.setVisibility(View.VISIBLE);
		viewHolder.giftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("playlist", "gift", viewHolder.getItem());
				}
			}
		});
	}

	@Override
	public AuthorSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return AuthorSongViewHolder.create(inflater.inflate(R.layout.item_playlist, 
				parent, false));
	}

	@Override
	public int getItemCount() {
		// Reads the list with no null check, so the adapter needs a non-null list.
		return items.size();
	}
	
	/**
	 * Returns early on an empty list; a null argument throws. Example: 5 items plus 2 gives
	 * lastPosition 5 and 2 rows inserted there.
	 */
	public void addItems(ArrayList<Playlist> items) {
		if(this.items == null || items.size() <= 0) {
			return;
		}
		int lastPosition = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(lastPosition, items.size());
	}
}
