/*
 * Shows a paged, vertically scrolling list of albums, either from a text and genre search or for
 * one artist, depending on mode. Requests go through MuzixApi with the host activity as context
 * and result listener. Results come back through showAlbums, which either replaces the adapter or
 * appends to it. Paging state (offset, lastCount, loadEnabled) is shared: the scroll listener asks
 * for the next page near the end of the list, and reloadAlbums, loadByArtist and showAlbums reset
 * it.
 */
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
import adapter.AlbumAdapter;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;

public class AlbumsFragment extends BaseFragment {

    private ArrayList<Album> albums;
    private InteractionListener listener;
    private RecyclerView recyclerView;

    private TextView headerText;

    /**
     * Search text and genre ids of the last request; showAlbums compares them with AppState to
     * tell a new search from a further page.
     */
    private String query = "";
    /**
     * Position of the first album to request: 0 for a new list, otherwise the number of rows
     * already shown.
     */
    private int offset = 0;
    private JSONArray filterIds = new JSONArray();
    /**
     * Either "simple" (search) or "byArtist"; with any other value showAlbums drops results and
     * paging sends nothing.
     */
    private String mode = "simple";
    private int artistId;

    // Scroll params
    private int threshold = 2;
    /**
     * Item count at which the scroll trigger was last armed; another page is requested only after
     * the list grows past it.
     */
    private int lastCount = 0;
    /**
     * False while armed, waiting for the scroll to near the end; true after a request until the
     * list grows again.
     */
    private boolean loadEnabled = true;

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    /**
     * Asks for at most one page per growth of the list: the first check arms when the item count
     * exceeds lastCount, and the second fires near the end. A page that adds no rows leaves the
     * count at lastCount, so paging stops there.
     */
    private class AlbumScrollListener extends RecyclerView.OnScrollListener {

        private LinearLayoutManager layoutManager;
        int firstVisible;
        int totalCount;
        int visibleCount;

        public AlbumScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleCount = recyclerView.getChildCount();
            totalCount = layoutManager.getItemCount();
            firstVisible = layoutManager.findFirstVisibleItemPosition();

            if (loadEnabled && totalCount > lastCount) {
                loadEnabled = false;
                lastCount = totalCount;
            }

            // Fires near the end of the list. With 20 items, 5 on screen and threshold 2, this
            // holds once firstVisible reaches 13.
            if (!loadEnabled && totalCount - visibleCount <= (firstVisible + threshold)) {
                loadEnabled = true;

                loadNextPage();
            }
        }

        private void loadNextPage() {
            if (recyclerView.getAdapter() != null) {
                // The next page starts after the shown rows: with 20 albums loaded the request
                // uses offset 20.
                offset = recyclerView.getAdapter().getItemCount();

                if (mode.equals("simple")) {

                    // ---------- Loading more albums ----------
                    listener.showLoading();
                    // The casts need the fragment attached, since onDetach clears listener, and a
                    // host that also implements ServiceListener.
                    new MuzixApi().searchAlbums((Context) listener, (ServiceListener) listener, query, offset, filterIds);

                } else if (mode.equals("byArtist")) {

                    // ---------- Loading more albums ----------
                    listener.showLoading();
                    new MuzixApi().loadArtistAlbums((Context) listener, (ServiceListener) listener, artistId, offset);

                }

            }
        }

    }

    // ---------- Updating list by new data ----------
    private void updateAdapter(ArrayList<Album> items) {
        // Reached only with an adapter in place. In search mode offset becomes positive only in
        // loadNextPage, which needs one, and in artist mode showAlbums checks it first.
        AlbumAdapter adapter = (AlbumAdapter) recyclerView.getAdapter();
        adapter.addItems(items);
    }
    // ---------- Show found albums after search ----------
    public void showAlbums(ArrayList<Album> items) {
        if (mode.equals("simple")) {

            // ---------- New search exist or list is empty ----------
            if (!filterIds.toString().equals(AppState.genreIds.toString()) || !query.equals(AppState.searchQuery) || offset <= 0) {
                // Genre ids compare as JSON text, so [3,5] matches [3,5] but not [5,3]. Albums are
                // stored before the view check so onCreateView can show them later, and lastCount
                // 0 lets the new rows arm the scroll trigger.
                albums = items;
                lastCount = 0;


                if (recyclerView == null) {
                    return;
                }

                recyclerView.setAdapter(new AlbumAdapter(items, listener));

                if (albums.size() == 0) {
                    Toast.makeText((Context) listener, "Альбомы не найдены", Toast.LENGTH_SHORT).show();
                }

                return;
            }

        } else if (mode.equals("byArtist")) {
            // The first artist result fills an empty list; once an adapter exists, each result is
            // appended.
            if (recyclerView == null || recyclerView.getAdapter() == null) {

                albums = items;


                if (recyclerView == null) {
                    return;
                }

                recyclerView.setAdapter(new AlbumAdapter(items, listener));

                if (albums.size() == 0) {
                    Toast.makeText((Context) listener, "Альбомы не найдены", Toast.LENGTH_SHORT).show();
                }

                return;

            }
        } else {
            return;
        }

        // ---------- Update already created adapter ----------
        updateAdapter(items);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void reloadAlbums() {
        if (recyclerView == null || listener == null) {
            return;
        }

        // Skips the request when the current AppState search is already shown; with no adapter
        // yet, the search runs even if nothing changed.
        if (recyclerView.getAdapter() != null && query.equals(AppState.searchQuery) && filterIds.toString().equals(AppState.genreIds.toString())) {
            // ---------- Do nothing ----------
            return;
        }

        // Paging is reset before the request, so the response replaces the list. The old rows must
        // not count as growth: no further page is asked for until the new first page arrives.
        offset = 0;
        lastCount = Integer.MAX_VALUE;
        loadEnabled = true;
        query = AppState.searchQuery;
        filterIds = AppState.genreIds;

        listener.showLoading();

        // ---------- Loading albums ----------
        new MuzixApi().searchAlbums((Context) listener, (ServiceListener) listener, query, offset, filterIds);
    }

    public void loadByArtist(int artist) {
        if (recyclerView == null || listener == null) {
            return;
        }
        // artistId and mode are stored even if the early return below follows, so later pages use
        // this artist.
        this.artistId = artist;
        mode = "byArtist";

        if (recyclerView.getAdapter() != null) {
            return;
        }

        offset = 0;
        lastCount = 0;

        // ---------- Loading albums ----------
        new MuzixApi().loadArtistAlbums((Context) listener, (ServiceListener) listener, artist, offset);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albums = getArguments().getParcelableArrayList("items");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_list, container, false);

        headerText = view.findViewById(R.id.headerText);
        headerText.setText("Альбомы:");

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setOnScrollListener(new AlbumScrollListener(llm));

        // An empty or missing list leaves the adapter unset, which lets reloadAlbums and
        // loadByArtist fetch a first page.
        if (albums != null && albums.size() > 0) {
            recyclerView.setAdapter(new AlbumAdapter(albums, listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // reloadAlbums and loadByArtist test for null and do nothing after detach.
        listener = null;
    }

}
