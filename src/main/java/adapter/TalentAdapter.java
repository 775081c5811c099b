/*
 * Shows talent cards with photo, name, genre line, like and song counts, and a like icon. Taps
 * reach the InteractionListener as "talent" with "like" or "details". The like toggle changes the
 * shared Talent object before the row is redrawn.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.GenreViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Talent;
import uz.ssd.muzix.util.AppState;

public class TalentAdapter extends RecyclerView.Adapter<GenreViewHolder> {
    /**
     * Held by reference. getItemCount calls size() on it directly, so it must not be null while
     * the list is shown.
     */
    private final ArrayList<Talent> talents;
    private final InteractionListener listener;

    public TalentAdapter(ArrayList<Talent> talents, InteractionListener listener) {
        this.talents = talents;
        this.listener = listener;
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GenreViewHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talent_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final GenreViewHolder holder, final int position) {
        final Talent talent = talents.get(position);
        holder.setItem(talent);
        ImageLoader.getInstance().displayImage(talent.getPhotoUrl(), holder.photo, AppState.displayOptions);
        holder.artist.setText(talent.getName());
        // Only the commas gain a space: "pop,rock" becomes "pop, rock" after the fixed label. A
        // string already spaced, such as "pop, rock", becomes "pop,  rock" with two spaces.
        holder.genres.setText("жанры: " + talent.getGenres().replaceAll(",", ", "));
        if(!talent.isLiked()) {
            holder.likeButton.setImageResource(R.drawable.icon_like_talent);
        } else {
            holder.likeButton.setImageResource(R.drawable.icon_like_talent_selected);
        }
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so notifyItemChanged redraws the new icon, and the
                // listener is told afterwards. With no listener the tap is ignored, including the
                // toggle.
                if(listener != null) {
                    talent.setLiked(!talent.isLiked());
                    notifyItemChanged(position);
                    listener.onInteraction("talent", "like", holder.getItem());
                }
            }
        });
        // Concatenating with "" turns each count into text, so setText receives a string rather
        // than a number.
        holder.likeCount.setText(talent.getLikeCount() + "");
        holder.songsCount.setText(talent.getSongsCount() + "");
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("talent", "details", holder.getItem());
            }
        });
    }

    @Override
    public int getItemCount() {
        return talents.size();
    }

    //add all items to list and notify the change
    public void addTalents(ArrayList<Talent> items) {
        // items must be non-null, and empty batches are skipped. For example, 8 talents plus 4
        // gives notifyItemRangeInserted(8, 4).
        if (talents != null && items.size() > 0) {
            int startInsertPosition = talents.size();
            talents.addAll(items);
            notifyItemRangeInserted(startInsertPosition, items.size());
        }
    }
}
