/*
 * Renders a home-screen playlist strip with three row kinds: a cover tile, a cover tile with a
 * like button, or a trailing "more" button. getItemViewType chooses the kind from the showMore and
 * showLike flags, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches
 * on the holder's exact class. With showMore on, the last list slot becomes the more button,
 * whatever playlist it holds. Taps go to the InteractionListener as "playlist" plus "play", "like"
 * or "more".
 */
package uz.ssd.muzix.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.LikeViewHolder;
import uz.ssd.muzix.viewholder.PhotoViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.util.AppState;

public class DashPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private InteractionListener listener;
    private ArrayList<Playlist> playlists;
    /**
     * Unboxed when read, so neither flag may be null. showMore is checked first and overrides
     * showLike.
     */
    private Boolean showMore;
    private Boolean showLike;

    public DashPlaylistAdapter(InteractionListener listener, ArrayList<Playlist> playlists, Boolean showMore, Boolean showLike) {
        this.listener = listener;
        this.playlists = playlists;
        this.showMore = showMore;
        this.showLike = showLike;
    }

    /**
     * Removes the first playlist with a matching id, then rebinds all later rows so their captured
     * positions stay valid. For example, removing index 1 of 4 gives notifyItemRemoved(1) and
     * notifyItemRangeChanged(1, 2).
     */
    public void removePlaylist(Playlist playlist) {
        if(playlists != null && playlists.size() > 0) {
            for(int i=0; i<playlists.size(); i++) {
                if(playlists.get(i).getId() == playlist.getId()) {
                    playlists.remove(i);
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, getItemCount() - i);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 playlists and showMore, positions 0 and 1 are tiles (0) and position 2 is the
        // more button (1). Only when showMore is off does showLike make every row type 2.
        if(showMore) {
            return position == playlists.size() - 1 ? 1 : 0;
        } else if(showLike) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Exact-class checks: a holder of any other class falls through every branch and is left
        // unbound.
        if (holder.getClass().equals(PhotoViewHolder.class)) {
            // This branch captures the Playlist object at bind time, while the like-tile branch
            // below reads playlists.get(position) when the click happens.
            final Playlist playlist = playlists.get(position);
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            ImageLoader.getInstance().displayImage(playlist.getCoverUrl(), viewHolder.getPhoto(), AppState.displayOptions);

            viewHolder.getPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("playlist", "play", playlist);
                }
            });
        }
        else if(holder.getClass().equals(MoreHolder.class)) {
            MoreHolder viewHolder = (MoreHolder) holder;
            viewHolder.moreButton.setText("Все");
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends "more" with no item, regardless of which playlist occupies the last
                    // slot.
                    if(listener != null) listener.onInteraction("playlist", "more", null);
                }
            });
        }
        else if(holder.getClass().equals(LikeViewHolder.class)) {
            final LikeViewHolder viewHolder = (LikeViewHolder) holder;

            ImageLoader.getInstance().displayImage(playlists.get(position).getCoverUrl(), viewHolder.getPhoto(), AppState.displayOptions);
            viewHolder.getPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("playlist", "play", playlists.get(position));
                }
            });
            viewHolder.getLikeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("playlist", "like", playlists.get(position));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Each viewType matches a value from getItemViewType: 0 tile, 1 more button, 2 tile with
        // like.
        if(viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dash_photo, parent, false);

            return PhotoViewHolder.create(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_more_playlists, parent, false);

            return new MoreHolder(view);
        } else if(viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_like_dash_photo, parent, false);

            return LikeViewHolder.create(view);
        }

        return null;
    }

    /**
     * Holds the button found in the more layout.
     */
    private class MoreHolder extends RecyclerView.ViewHolder {
        Button moreButton;

        public MoreHolder(View itemView) {
            super(itemView);

            moreButton = itemView.findViewById(R.id.moreBtn);
        }
    }
}
