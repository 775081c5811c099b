package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;

import uz.ssd.muzix.R;
import adapter.SongAdapter2;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;

/**
 * Lists songs either for the shared search query and genre ids (mode "simple") or for one artist (mode
 * "byArtist"), and fetches further pages while the user scrolls.
 */
public class SongsListFragment extends BaseFragment {
    private TextView header;
    private RecyclerView songList;
    private ArrayList<Song> songs;
    private InteractionListener listener;
    /**
     * query and filterIds record what the shown list was fetched for. They are compared with
     * AppState to decide whether to start over.
     */
    private String query = "";
    private int offset = 0;
    private JSONArray filterIds = new JSONArray();
    private String mode = "simple";
    private int artistId;
    private int preloadThreshold = 2;
    private int maxCount = 0;
    private boolean canLoadMore = true;

    private void updateAdapter(ArrayList<Song> incomingSongs) {
        ((SongAdapter2) songList.getAdapter()).addSongs(incomingSongs);
    }

    public void showSongs(ArrayList<Song> incomingSongs) {
        if (mode.equals("simple")) {
            // A changed query or genre ids, or an offset of zero or less, replaces the adapter with
            // this result. Otherwise the result is appended as the next page.
            if (!filterIds.toString().equals(AppState.genreIds.toString()) || !query.equals(AppState.searchQuery) || offset <= 0) {
                songs = incomingSongs;
                maxCount = 0;
                songList.setAdapter(new SongAdapter2(incomingSongs, listener));
                if (songs.size() != 0) {
                    return;
                }
                // The listener is the attached context, so it doubles as the toast's Context.
                Toast.makeText((Context) this.listener, "Композиции не найдены", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (!mode.equals("byArtist")) {
            // Results arriving in any other mode are dropped.
            return;
        } else {
            // In artist mode only the first result creates the adapter. Later pages fall through
            // and append.
            if (songList.getAdapter() == null) {
                songs = incomingSongs;
                songList.setAdapter(new SongAdapter2(incomingSongs, listener));
                if (songs.size() != 0) {
                    return;
                }
                Toast.makeText((Context) this.listener, "Композиции не найдены", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        updateAdapter(incomingSongs);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void loadAllSongs() {
        if (songList == null || listener == null) {
            return;
        }
        // Resets to offset 0 and refetches only when nothing is shown yet or the query or genre ids
        // differ from the last fetch. Genre ids are compared by their JSON text.
        if (songList.getAdapter() == null || !query.equals(AppState.searchQuery) || !filterIds.toString().equals(AppState.genreIds.toString())) {
            // The old rows must not count as growth: no further page is asked for until the new
            // first page arrives.
            offset = 0;
            maxCount = Integer.MAX_VALUE;
            canLoadMore = true;
            query = AppState.searchQuery;
            filterIds = AppState.genreIds;
            listener.showLoading();
            new MuzixApi().searchTracks((Context) listener, (ServiceListener) listener, query, offset, filterIds);
        }
    }

    public void loadByArtist(int artistId) {
        if (songList == null || listener == null) {
            return;
        }
        this.artistId = artistId;
        mode = "byArtist";
        // The fetch runs only while no adapter exists. A later call for another artist updates
        // artistId but does not reload the shown list.
        if (songList.getAdapter() == null) {
            offset = 0;
            maxCount = 0;
            listener.showLoading();
            new MuzixApi().loadArtistTracks((Context) listener, (ServiceListener) listener, artistId, offset);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement InteractionListener. The same object is later cast to Context
        // and ServiceListener for fetches.
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            songs = getArguments().getParcelableArrayList("items");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_songs_list, container, false);
        header = root.findViewById(R.id.headerText);
        header.setText("Композиции:");
        songList = root.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        songList.setLayoutManager(manager);
        songList.setOnScrollListener(new ScrollListener(manager));
        // An empty or missing list leaves the adapter null, so the next load call fetches from
        // scratch.
        if (songs != null && songs.size() > 0) {
            songList.setAdapter(new SongAdapter2(songs, listener));
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, loadAllSongs and loadByArtist return early until the next
        // attach.
        listener = null;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        int firstVisible;
        int visibleCount;
        private LinearLayoutManager layoutManager;
        int totalCount;

        public ScrollListener(LinearLayoutManager manager) {
            layoutManager = manager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleCount = recyclerView.getChildCount();
            totalCount = layoutManager.getItemCount();
            firstVisible = layoutManager.findFirstVisibleItemPosition();
            // canLoadMore is true while a requested page is pending. When the count grows past
            // maxCount, the new count is stored and the near-end check below is armed.
            if (canLoadMore && totalCount > maxCount) {
                canLoadMore = false;
                maxCount = totalCount;
            }
            // Request the next page once the end of the list comes within the preload threshold
            if (!canLoadMore && totalCount - visibleCount <= firstVisible + preloadThreshold) {
                // This is set before loading, so further scroll events cannot request the same
                // page again until the count grows.
                canLoadMore = true;
                loadMore();
            }
        }

        private void loadMore() {
            if (songList.getAdapter() != null) {
                // The offset comes from the adapter, not from the previous request.
                offset = songList.getAdapter().getItemCount();
                if (mode.equals("simple")) {
                    listener.showLoading();
                    new MuzixApi().searchTracks((Context) listener, (ServiceListener) listener, query, offset, filterIds);
                } else if (mode.equals("byArtist")) {
                    listener.showLoading();
                    new MuzixApi().loadArtistTracks((Context) listener, (ServiceListener) listener, artistId, offset);
                }
            }
        }
    }
}
