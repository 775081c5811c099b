/*
 * Lists the user's playlists. Each row shows a cover, title, online or offline status, a download
 * progress bar and buttons for details, delete, download and download more. Offline state is read
 * fresh from OfflineSourceStore on every bind, so the id-lookup methods only need
 * notifyItemChanged to redraw a row with current progress. Taps go to the InteractionListener as
 * "playlist" plus an action, with the Playlist captured at bind time.
 */
package uz.ssd.muzix.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.viewholder.DownloadViewHolder;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.util.AppState;

public class MyPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Also used as the Context for OfflineSourceStore in onBindViewHolder, so it must be a Context
     * instance, or that cast throws.
     */
    private InteractionListener listener;
    private ArrayList<Playlist> playlists;

    public MyPlaylistAdapter(InteractionListener listener, ArrayList<Playlist> playlists) {
        this.listener = listener;
        this.playlists = playlists;
    }

    // only the last argument is used to find the playlist
    public void updateDownloadProgress(int trackCount, int availableTrackCount, int playlistId) {
        // Rebinds only the first row with that id; an empty list or no match does nothing.
        if(playlists != null && playlists.size() > 0) {
            for(int i=0; i<playlists.size(); i++) {
                if(playlists.get(i).getId() == playlistId) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebinds the first row with this id, the same lookup as updateDownloadProgress and
     * refreshPlaylist.
     */
    public void markPlaylistChanged(int playlistId) {
        if(playlists != null && playlists.size() > 0) {
            for(int i=0; i<playlists.size(); i++) {
                if(playlists.get(i).getId() == playlistId) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Deletes the first matching playlist, then rebinds the rows after it. Removing index 0 of 3
     * gives notifyItemRemoved(0) and notifyItemRangeChanged(0, 2).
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
        // There is only one row kind, so every holder comes from item_my_playlist.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);
        final DownloadViewHolder viewHolder = (DownloadViewHolder) holder;

        ImageLoader.getInstance().displayImage(playlist.getCoverUrl(), viewHolder.cover, AppState.displayOptions);
        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("playlist", "my_details", playlist);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("playlist", "delete", playlist);
            }
        });
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("playlist", "download", playlist);
            }
        });
        viewHolder.downloadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onInteraction("playlist", "download_more", playlist);
            }
        });

        viewHolder.title.setText(playlist.getName());
        // Each bind resets the buttons to visible and hides the progress bar, so a recycled holder
        // does not carry the previous row's state. The branches below then switch on only what
        // applies.
        viewHolder.buttons.setVisibility(View.VISIBLE);
        viewHolder.downloadProgress.setVisibility(View.GONE);

        OfflineSourceStore offlineSourceStore = new OfflineSourceStore((Context) listener);

        // Three outcomes. With no offline record, the row is labelled "Онлайн" and shows only the
        // download button. A complete record is labelled "Офлайн" with both download buttons
        // hidden. A partial record adds the progress bar and the download-more button.
        if(offlineSourceStore.exists(playlist.getId())) {
            viewHolder.info.setText("Офлайн");
            if(offlineSourceStore.isComplete(playlist.getId()))
                viewHolder.downloadMoreButton.setVisibility(View.GONE);
            else {
                // The share of playable tracks in percent: 3 of 12 gives 300 / 12 = 25.0, shown as
                // 25 on a bar of max 100. intValue truncates, so 2 of 3 shows 66.
                Float percentage = (offlineSourceStore.getPlayableTrackCount(playlist.getId()) * 100f) / offlineSourceStore.getTrackCount(playlist.getId());
                viewHolder.downloadProgress.setMax(100);
                viewHolder.downloadProgress.setProgress(percentage.intValue());
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadMoreButton.setVisibility(View.VISIBLE);
            }

            viewHolder.downloadButton.setVisibility(View.GONE);
        } else {
            viewHolder.info.setText("Онлайн");
            viewHolder.downloadMoreButton.setVisibility(View.GONE);
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_playlist, parent, false);

        return DownloadViewHolder.create(view);
    }

    /**
     * Uses the same first-match-by-id lookup, rebinding only that row so it rereads the store.
     */
    public void refreshPlaylist(int id) {
        if(playlists != null && playlists.size() > 0) {
            for(int i=0; i<playlists.size(); i++) {
                if(playlists.get(i).getId() == id) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
