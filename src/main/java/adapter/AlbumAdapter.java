/*
 * Binds a list of Album objects into rows of the item_album layout and turns taps into calls on an
 * InteractionListener tagged "album". Each bound holder keeps its album through setItem, and every
 * click handler reports holder.getItem() with an action of play, add, like or gift. The like
 * handler also flips the album's liked flag and asks for the row to be rebound, which redraws the
 * like icon. addItems appends to the list the adapter was built with and announces only the new
 * range.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.SongViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.util.AppState;

public class AlbumAdapter extends RecyclerView.Adapter<SongViewHolder> {

	private final ArrayList<Album> items;
	private final InteractionListener listener;
	
	public AlbumAdapter(ArrayList<Album> items, InteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(SongViewHolder viewHolder, int position) {
		final Album album = items.get(position);
		// Stored on the holder so the click handlers below read the album from the holder, not
		// from the position.
		viewHolder.setItem(album);
		
		ImageLoader.getInstance().displayImage(album.getCoverUrl(), viewHolder.cover, AppState.displayOptions);
		viewHolder.title.setText(album.getTitle());
		viewHolder.artist.setText(album.getArtist());
		
		// The row, its cover and its play button all send the same "album"/"play" event, so a tap
		// on any of the three has one effect.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("album", "play", viewHolder.getItem());
				}
			}
		});
		viewHolder.cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("album", "play", viewHolder.getItem());
				}
			}
		});
		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("album", "play", viewHolder.getItem());
				}
			}
		});
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("album", "add", viewHolder.getItem());
				}
			}
		});
		// The icon is chosen on every bind because holders are reused and would otherwise keep the
		// previous album's icon.
		if(!album.isLiked()) {
			viewHolder.likeButton.setImageResource(R.drawable.like_btn);
		}else {
			viewHolder.likeButton.setImageResource(R.drawable.like_selected_btn);
		}
		viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// The flag is flipped before notifyItemChanged so the rebind picks the new
					// icon and the listener receives the album in its new state; with no listener
					// the flag stays as it is.
					album.setLiked(!album.isLiked());
					notifyItemChanged(position);
					listener.onInteraction("album", "like", viewHolder.getItem());
				}
			}
		});
		viewHolder.giftButton.setVisibility(View.VISIBLE);
		viewHolder.giftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("album", "gift", viewHolder.getItem());
				}
			}
		});
	}

	@Override
	public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return SongViewHolder.create(inflater.inflate(R.layout.item_album, 
				parent, false));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Returns early on an empty list; a null argument throws. Example: 3 items plus 2 gives
	 * lastPosition 3 and 2, both passed to notifyItemRangeInserted.
	 */
	public void addItems(ArrayList<Album> items) {
		if(this.items == null || items.size() <= 0) {
			return;
		}
		int lastPosition = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(lastPosition, items.size());
	}
}
