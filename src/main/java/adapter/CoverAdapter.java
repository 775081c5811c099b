/*
 * Shows Artist covers in rows of the item_simpe_cover layout, each loaded by URL, and reports a
 * tap on a cover as a "cover"/"selected" event carrying that Artist.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.CoverViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.util.AppState;

public class CoverAdapter extends RecyclerView.Adapter<CoverViewHolder> {

	private final ArrayList<Artist> items;
	private final InteractionListener listener;
	
	public CoverAdapter(ArrayList<Artist> items, InteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return CoverViewHolder.create(inflater.inflate(R.layout.item_simpe_cover, parent, false));
	}

	@Override
	public int getItemCount() {
		// The list is read directly, so it must be non-null from construction onward.
		return items.size();
	}

	@Override
	public void onBindViewHolder(CoverViewHolder viewHolder, int position) {
		final Artist artist = items.get(position);
		// No item is stored on the holder here; the click handler captures the Artist bound at
		// this moment.
		ImageLoader.getInstance().displayImage(artist.getUrl(), viewHolder.cover, AppState.displayOptions);
		viewHolder.cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onInteraction("cover", "selected", artist);
				}
			}
		});
	}
}
