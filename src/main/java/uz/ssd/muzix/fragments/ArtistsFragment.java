/*
 * Shows a paged, vertically scrolling list of artist search results for the current AppState
 * search text and genre ids, with items typed as Genre. reloadArtists starts a new search, and the
 * scroll listener asks MuzixApi for further pages near the end of the list. showArtists takes each
 * result and either replaces the list or extends it. Paging state (offset, lastCount, loadEnabled)
 * is shared by all three and decides which of the two happens.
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
import adapter.ArtistAdapter;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.model.Genre;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;

public class ArtistsFragment extends BaseFragment {

    private ArrayList<Genre> artists;
    private InteractionListener listener;
    private RecyclerView recyclerView;

    private TextView headerText;

    /**
     * Search text and genre ids of the last request, matched against AppState by showArtists.
     */
    private String query = "";
    private int offset = 0;
    private JSONArray filterIds = new JSONArray();

    // Scroll params
    private int threshold = 2;
    /**
     * Item count at which paging was last armed; another page is requested only after the list
     * grows past it, and loadEnabled stays false while armed.
     */
    private int lastCount = 0;
    private boolean loadEnabled = true;

    /**
     * Arms once per growth of the list and sends one request when the first visible row comes
     * within threshold rows of the end. A page that adds nothing therefore ends paging.
     */
    private class ArtistScrollListener extends RecyclerView.OnScrollListener {

        private LinearLayoutManager layoutManager;
        int firstVisible;
        int totalCount;
        int visibleCount;

        public ArtistScrollListener(LinearLayoutManager layoutManager) {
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

            // With 20 items, 5 on screen and threshold 2, the next page loads once firstVisible
            // reaches 13.
            if (!loadEnabled && totalCount - visibleCount <= (firstVisible + threshold)) {
                loadEnabled = true;
                loadNextPage();
            }
        }

        private void loadNextPage() {
            if (recyclerView.getAdapter() != null) {
                // The next page starts after the shown rows: with 40 artists shown the request
                // uses offset 40.
                offset = recyclerView.getAdapter().getItemCount();
                listener.showLoading();
                // ---------- Loading more artists ----------
                new MuzixApi().searchArtists((Context) listener, (ServiceListener) listener, query, offset, filterIds);

            }
        }

    }

    private void updateAdapter(ArrayList<Genre> items) {
        // Reached only when offset is positive, which loadNextPage sets only with an adapter
        // present.
        ArtistAdapter adapter = (ArtistAdapter) recyclerView.getAdapter();
        adapter.addItems(items);
    }

    public void showArtists(ArrayList<Genre> items) {
        // A result counts as a further page only if search text and genre ids, compared as JSON
        // text, still match AppState and offset is positive; otherwise it replaces the list.
        if (filterIds.toString().equals(AppState.genreIds.toString()) && query.equals(AppState.searchQuery) && offset > 0) {
            updateAdapter(items);
            return;
        }

        artists = items;
        // Resetting lastCount lets the new rows arm the scroll trigger.
        lastCount = 0;

        // ---------- New search exist or list is empty ----------
        recyclerView.setAdapter(new ArtistAdapter(artists, listener));

        if (artists.size() == 0) {
            Toast.makeText((Context) listener, "Артисты не найдены", Toast.LENGTH_SHORT).show();
        }
    }

    public void reloadArtists() {
        if (recyclerView == null || listener == null) {
            return;
        }

        // Skips the request when the current AppState search is already shown; without an adapter
        // it searches even if nothing changed.
        if (recyclerView.getAdapter() != null && query.equals(AppState.searchQuery) && filterIds.toString().equals(AppState.genreIds.toString())) {
            // ---------- Do nothing ----------
            return;
        }

        // Reset paging so the response replaces the list. The old rows must not count as growth: no
        // further page is asked for until the new first page arrives.
        offset = 0;
        lastCount = Integer.MAX_VALUE;
        loadEnabled = true;
        query = AppState.searchQuery;
        filterIds = AppState.genreIds;

        listener.showLoading();

        // ---------- Load new artists after a search change ----------
        new MuzixApi().searchArtists((Context) listener, (ServiceListener) listener, query, offset, filterIds);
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
            artists = getArguments().getParcelableArrayList("items");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artists_list, container, false);

        headerText = view.findViewById(R.id.headerText);
        headerText.setText("Артисты:");

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setOnScrollListener(new ArtistScrollListener(llm));

        // Empty or missing data leaves no adapter, so reloadArtists will fetch.
        if (artists != null && artists.size() > 0) {
            recyclerView.setAdapter(new ArtistAdapter(artists, listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // reloadArtists tests for null and does nothing after detach.
        listener = null;
    }

}
