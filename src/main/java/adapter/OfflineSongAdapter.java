/*
 * Shows Song objects as rows of the item_offline_song layout with a thumbnail, name and artist,
 * and reports taps as "song"/"play" events with the Song stored on the holder. Because
 * getItemViewType returns the position, each row has its own view type. getItemCount treats a null
 * list as zero rows, so binding never runs on it.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.TrackViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.AppState;

public class OfflineSongAdapter extends RecyclerView.Adapter<TrackViewHolder> {

	/**
	 * May be null; getItemCount guards it.
	 */
	private final ArrayList<Song> items;
	private final InteractionListener listener;
	
	public OfflineSongAdapter(ArrayList<Song> items, InteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	/**
	 * viewType is ignored: every view type inflates the same item_offline_song layout.
	 */
	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return TrackViewHolder.create(inflater.inflate(R.layout.item_offline_song, parent, false));
	}

	/**
	 * A null list counts as zero rows, so nothing binds; onBindViewHolder reads items without a check.
	 */
	@Override
	public int getItemCount() {
		if(items == null) {
			return 0;
		}
		return items.size();
	}
	
	// Every position is its own view type
	@Override
	public int getItemViewType(int position) {
		// RecyclerView pools holders by view type, so a holder made for one position is never
		// rebound at another, and a long list creates one holder per position.
		return position;
	}

	@Override
	public void onBindViewHolder(TrackViewHolder viewHolder, final int position) {
		final Song song = items.get(position);
		viewHolder.setItem(song);
		
		ImageLoader.getInstance().displayImage(song.getThumbUrl(), viewHolder.photo, AppState.displayOptions);
		viewHolder.songName.setText(song.getName());
		viewHolder.songArtist.setText(song.getArtistName());
		
		// The container, photo and play button send the same event, so a tap on any of them has
		// one effect; none react when the listener is null.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("song", "play", 
							viewHolder.getItem());
				}
			}
		});
		viewHolder.photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("song", "play", 
							viewHolder.getItem());
				}
			}
		});
		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("song", "play", 
							viewHolder.getItem());
				}
			}
		});
	}
}
