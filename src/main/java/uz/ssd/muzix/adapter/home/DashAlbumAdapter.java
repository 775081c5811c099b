/*
 * Renders a home-screen album strip with three row kinds: a cover tile, a cover tile with a like
 * button, or a trailing "more" button. getItemViewType picks the kind from the showMore and
 * showLike flags, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * dispatches on the holder's exact class. With showMore on, the last Album in the list is drawn as
 * the more button, and its id selects which "more" action is sent. Taps reach the
 * InteractionListener as "album" plus an action.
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
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.util.AppState;

public class DashAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private InteractionListener listener;
    private ArrayList<Album> albums;
    /**
     * Both flags are unboxed in getItemViewType, so they must not be null. showMore takes
     * precedence over showLike.
     */
    private Boolean showMore;
    private Boolean showLike;

    public DashAlbumAdapter(InteractionListener listener, ArrayList<Album> albums, Boolean showMore, Boolean showLike) {
        this.listener = listener;
        this.albums = albums;
        this.showMore = showMore;
        this.showLike = showLike;
    }

    /**
     * Removes only the first album whose id matches. It then notifies the removal and rebinds
     * every shifted row, so click handlers that captured positions point at the right albums.
     * Removing index 2 of 6 calls notifyItemRemoved(2), then notifyItemRangeChanged(2, 3), since
     * the count is already 5.
     */
    public void removeAlbum(Album album) {
        if(albums != null && albums.size() > 0) {
            for(int i=0; i<albums.size(); i++) {
                if(albums.get(i).getId() == album.getId()) {
                    albums.remove(i);
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, getItemCount() - i);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 albums and showMore, positions 0 to 3 give 0 (plain tile) and position 4 gives 1
        // (more button), and showLike has no effect. With only showLike, every row is type 2.
        if(showMore) {
            return position == albums.size() - 1 ? 1 : 0;
        } else if(showLike) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Compares exact classes, so a subclass of these holders would match no branch and stay
        // unbound.
        if (holder.getClass().equals(PhotoViewHolder.class)) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            ImageLoader.getInstance().displayImage(albums.get(position).getCoverUrl(), viewHolder.getPhoto(), AppState.displayOptions);

            viewHolder.getPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album is fetched at click time using the position captured at bind time.
                    if(listener != null) listener.onInteraction("album", "play", albums.get(position));
                }
            });
        }
        else if(holder.getClass().equals(MoreHolder.class)) {
            MoreHolder viewHolder = (MoreHolder) holder;
            viewHolder.moreButton.setText("Все");
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ids -1 and -2 send an action ("moreZAR" or "moreUZ", with no item). Any
                    // other id on the more row makes the tap do nothing.
                    if(listener != null) {
                        if(albums.get(position).getId() == -1)
                            listener.onInteraction("album", "moreZAR", null);
                        else if(albums.get(position).getId() == -2)
                            listener.onInteraction("album", "moreUZ", null);
                    }
                }
            });
        }
        else if(holder.getClass().equals(LikeViewHolder.class)) {
            final LikeViewHolder viewHolder = (LikeViewHolder) holder;

            ImageLoader.getInstance().displayImage(albums.get(position).getCoverUrl(), viewHolder.getPhoto(), AppState.displayOptions);
            viewHolder.getPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("album", "play", albums.get(position));
                }
            });
            viewHolder.getLikeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onInteraction("album", "like", albums.get(position));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // The numbers mirror getItemViewType: 0 is a plain tile, 1 the more button, 2 a tile with
        // a like button.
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
     * Wraps the single button of the more layout, which is the only view this row kind needs.
     */
    private class MoreHolder extends RecyclerView.ViewHolder {
        Button moreButton;

        public MoreHolder(View itemView) {
            super(itemView);

            moreButton = itemView.findViewById(R.id.moreBtn);
        }
    }
}
