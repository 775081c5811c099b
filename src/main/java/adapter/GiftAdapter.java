/*
 * Shows Album2 gift entries as rows of the item_my_gift layout with a cover, a message and a
 * sender name. The Album2 is kept on the holder, and a tap on the cover sends a "gift"/"details"
 * event with it.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.CoverTitleViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.util.AppState;

public class GiftAdapter extends RecyclerView.Adapter<CoverTitleViewHolder> {

	private final ArrayList<Album2> items;
	private final InteractionListener listener;
	
	public GiftAdapter(ArrayList<Album2> items, InteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public CoverTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return CoverTitleViewHolder.create(inflater.inflate(R.layout.item_my_gift, 
				parent, false));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(CoverTitleViewHolder viewHolder, int position) {
		final Album2 gift = items.get(position);
		// Stored so the click handler reports whatever item the holder currently holds.
		viewHolder.setItem(gift);
		
		ImageLoader.getInstance().displayImage(gift.getCoverUrl(), viewHolder.cover, AppState.displayOptions);
		// The title view carries the message and the author view carries the sender, not an album
		// title or artist.
		viewHolder.title.setText(gift.getMessage());
		viewHolder.author.setText(gift.getSenderName());
		
		viewHolder.cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the onInteraction call is guarded; a null listener makes taps do nothing.
				if(listener != null)
					listener.onInteraction("gift", "details", 
							viewHolder.getItem());
			}
		});
	}
}
