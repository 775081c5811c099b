/*
 * Binds a list of songs to identical rows. Each row loads its thumbnail through the shared image
 * loader and shows the song name and artist. Every tap goes to one InteractionListener as "song"
 * plus an action ("play", "add", "like" or "gift"), together with the holder's item. With a null
 * listener, taps do nothing. The list passed in is held by reference, so addSongs and the like
 * toggle change the caller's list and Song objects.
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

public class SongAdapter2 extends RecyclerView.Adapter<TrackViewHolder> {
    /**
     * Held by reference, not copied. It may be null, in which case getItemCount reports no rows
     * and addSongs does nothing.
     */
    private final ArrayList<Song> songs;
    private final InteractionListener listener;

    public SongAdapter2(ArrayList<Song> songs, InteractionListener listener) {
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TrackViewHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.setItem(song);
        ImageLoader.getInstance().displayImage(song.getThumbUrl(), holder.photo, AppState.displayOptions);
        holder.songName.setText(song.getName());
        holder.songArtist.setText(song.getArtistName());
        // The row container, the photo and the play button all send the same "play" action, so
        // tapping any of the three starts the same song.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("song", "play", holder.getItem());
            }
        });
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("song", "play", holder.getItem());
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("song", "play", holder.getItem());
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("song", "add", holder.getItem());
            }
        });
        // The like icon is chosen from the favorite flag on every bind, because a recycled holder
        // would otherwise keep the icon of the row it showed before.
        if(!song.isFavorite()) {
            holder.likeButton.setImageResource(R.drawable.like_song_btn);
        } else {
            holder.likeButton.setImageResource(R.drawable.like_song_btn_selected);
        }
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the model before notifyItemChanged, so the rebind draws
                // the new icon, and the listener then receives the song in its updated state. With
                // a null listener even the toggle is skipped.
                if(listener != null) {
                    song.setFavorite(!song.isFavorite());
                    notifyItemChanged(position);
                    listener.onInteraction("song", "like", holder.getItem());
                }
            }
        });
        // Forced visible on every bind, whatever state the reused holder was left in.
        holder.giftButton.setVisibility(View.VISIBLE);
        holder.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("song", "gift", holder.getItem());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    /**
     * Each position reports its own view type, so RecyclerView only reuses a holder at the same
     * position. onCreateViewHolder ignores the type, so the inflated layout is the same either
     * way.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    //add all items to list and notify the change
    public void addSongs(ArrayList<Song> items) {
        // items must be non-null, and an empty batch sends no notification. New rows are appended
        // after the current end: 10 songs plus 5 new ones gives notifyItemRangeInserted(10, 5).
        if (songs != null && items.size() > 0) {
            int startInsertPosition = songs.size();
            songs.addAll(items);
            notifyItemRangeInserted(startInsertPosition, items.size());
        }
    }
}
