/*
 * Shows Song objects as rows of item_simple_song through its own private holder, with each row's
 * behavior set by the mode given at construction. In MODE_ADD only the add button shows and in
 * MODE_REMOVE only the remove button; tapping either one removes the song from this adapter's list
 * and reports "add" or "remove". In MODE_NONE both buttons are hidden and a tap on the row reports
 * "tapped". Each position is its own view type, so holders are not shared between positions.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.AppState;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Decides which action button, if any, each row shows
	public static int MODE_NONE = -1;
	/**
	 * A mode other than -1, 0 or 1 matches no branch in onBindViewHolder, so the row gets its text
	 * and image but no button visibility or click handler.
	 */
	public static int MODE_ADD = 0;
	public static int MODE_REMOVE = 1;
	
	/**
	 * Defaults to MODE_ADD's value 0, but the constructor always overwrites it.
	 */
	private int mode = 0;
	
	private final ArrayList<Song> items;
	private final InteractionListener listener;
	
	public SongAdapter(ArrayList<Song> items, InteractionListener listener, int mode) {
		this.items = items;
		this.listener = listener;
		this.mode = mode;
	}
	
	public void addItems(ArrayList<Song> items) {
		// Returns early on an empty list. Example: 2 items plus 3 gives lastPosition 2 and 3 rows inserted there.
		if(this.items == null || items.size() <= 0) {
			return;
		}
		int lastPosition = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(lastPosition, items.size());
	}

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
		// A holder made for one position is only ever bound at that position, because holders are
		// pooled by view type.
		return position;
	}

	/**
	 * onCreateViewHolder only creates SongViewHolder, so the cast holds for holders it made.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final Song song = items.get(position);
		// The song is set on the holder before the views are filled, so the click handlers can
		// report holder.getSong().
		SongViewHolder holder = (SongViewHolder)viewHolder;
		holder.setSong(song);
		ImageLoader.getInstance().displayImage(song.getThumbUrl(), holder.photo, AppState.displayOptions);
		holder.title.setText(song.getName());
		holder.artist.setText(song.getArtistName());
		
		if(mode == MODE_ADD) {
			holder.removeButton.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
			
			// Add and remove both take the song out of this list by equality, dropping its first
			// match, then call notifyItemRemoved(position), log, and call notifyDataSetChanged().
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						items.remove(song);
						notifyItemRemoved(position);
						listener.onInteraction("song", "add", 
								holder.getSong());
						notifyDataSetChanged();
					}
				}
			});
		}else if(mode == MODE_REMOVE) {
			holder.addButton.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.VISIBLE);
			
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						items.remove(song);
						notifyItemRemoved(position);
						listener.onInteraction("song", "remove", 
								holder.getSong());
						notifyDataSetChanged();
					}
				}
			});
		}else if(mode == MODE_NONE) {
			holder.addButton.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.GONE);
			// Only in this mode is the container clickable; in the other two modes only the
			// visible button reacts.
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onInteraction("song", "tapped", 
								holder.getSong());
					}
				}
			});
		}
	}

	/**
	 * viewType is ignored; every row inflates item_simple_song.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.item_simple_song, parent, false);
		return new SongViewHolder(v);
	}
	
	/**
	 * Private holder that owns the row's views and the bound Song; the views are looked up once by
	 * id in the constructor.
	 */
	private class SongViewHolder extends RecyclerView.ViewHolder {
		
		RelativeLayout container;
		ImageView photo;
		TextView title;
		TextView artist;
		ImageButton addButton;
		ImageButton removeButton;
		
		/**
		 * Set on every bind and read by the click handlers, so they report the song this holder
		 * currently shows.
		 */
		Song song;

		public SongViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.containerRL);
			photo = itemView.findViewById(R.id.photo);
			title = itemView.findViewById(R.id.songName);
			artist = itemView.findViewById(R.id.songArtist);
			addButton = itemView.findViewById(R.id.addBtn);
			removeButton = itemView.findViewById(R.id.removeBtn);
		}

		public Song getSong() {
			return song;
		}

		public void setSong(Song song) {
			this.song = song;
		}
	}
}
