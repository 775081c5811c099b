/*
 * Shows Genre objects as artist rows in the item_artist layout, loading each photo by URL and
 * setting the name. Tapping the row container or the photo sends the "artist"/"tapped" event with
 * the Genre stored on the holder. addItems appends to the list passed to the constructor and
 * signals just the inserted range.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.ArtistViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Genre;
import uz.ssd.muzix.util.AppState;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistViewHolder> {

	/**
	 * The same list object the caller passed in, so addItems grows it in place.
	 */
	private final ArrayList<Genre> items;
	private final InteractionListener listener;
	
	public ArtistAdapter(ArrayList<Genre> items, InteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(ArtistViewHolder viewHolder, int position) {
		final Genre genre = items.get(position);
		// Kept on the holder so both click handlers report the bound Genre.
		viewHolder.setItem(genre);
		
		ImageLoader.getInstance().displayImage(genre.getPhotoUrl(), viewHolder.photo, AppState.displayOptions);
		viewHolder.artist.setText(genre.getName());
		
		// The container and photo handlers are identical, so a tap on either reports the same
		// event; a null listener makes both do nothing.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("artist", "tapped", 
							viewHolder.getItem());
				}
			}
		});
		viewHolder.photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("artist", "tapped", 
							viewHolder.getItem());
				}
			}
		});
	}

	@Override
	public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return ArtistViewHolder.create(inflater.inflate(R.layout.item_artist, 
				parent, false));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * lastPosition is read before addAll. Example: 4 items plus 3 passes 4 and 3 to
	 * notifyItemRangeInserted.
	 */
	public void addItems(ArrayList<Genre> items) {
		if(this.items == null || items.size() <= 0) {
			return;
		}
		int lastPosition = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(lastPosition, items.size());
	}
}
