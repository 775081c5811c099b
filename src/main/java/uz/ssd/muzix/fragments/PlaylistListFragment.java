/*
 * Shows playlists in three modes, search results, the user's own and bookmarked ones, sharing one
 * list and header. The show methods set the mode and ask MuzixApi for data with the host as
 * Context and ServiceListener; showPlaylists and showSearchResults are where responses are put on
 * screen. The query, genre filter and page offset of a search are copied from AppState so a later
 * call can tell whether the search changed. Scrolling near the end fetches more search results
 * with the same armed and pending scheme as the track search, and never pages in my or liked mode.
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
import adapter.PlaylistAdapter;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;

public class PlaylistListFragment extends BaseFragment
{
	private InteractionListener listener;
	private RecyclerView list;
	private ArrayList<Playlist> playlists;
	/**
	 * One of search, my or liked; loadMore reads it to stop paging outside search.
	 */
	private String mode = "search";
	private String title = "Плейлисты:";
	private String query = "";
	/**
	 * Offset of the next search request: 0 for a first page, otherwise the row count at request
	 * time.
	 */
	private int page = 0;
	/**
	 * Genre ids of the current search, compared with AppState.genreIds by their JSON text.
	 */
	private JSONArray filterIds = new JSONArray();
	private int prefetchThreshold = 2;
	private int lastTotal = 0;
	private boolean canLoadMore = true;

	private TextView headerText;

	/**
	 * Appends to the current adapter, which must be a PlaylistAdapter already set by an earlier
	 * replace.
	 */
	private void updatePlaylists(ArrayList<Playlist> playlists)
	{
		((PlaylistAdapter)list.getAdapter()).addItems(playlists);
	}

	public ArrayList<Playlist> getPlaylists()
	{
		return playlists;
	}

	/**
	 * Replaces the whole list and keeps the items so getPlaylists and a later onCreateView can
	 * reuse them; before the view exists only the items are kept.
	 */
	public void showPlaylists(ArrayList<Playlist> items)
	{
		playlists = items;
		if(list != null) {
			list.setAdapter(new PlaylistAdapter(playlists, listener));
			if (playlists.size() == 0) {
				Toast.makeText((Context) listener, "Плейлисты не найдены", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showSearchResults(ArrayList<Playlist> items)
	{
		// Results replace the list when the query or genres in AppState no longer match the sent
		// ones, or when this was a first page; only a later page of the same search is appended.
		// Resetting lastTotal lets the new rows arm loading again.
		if(!filterIds.toString().equals(AppState.genreIds.toString())
			|| !query.equals(AppState.searchQuery)
			|| page <= 0) {
			playlists = items;
			lastTotal = 0;
			if(list != null) {
				list.setAdapter(new PlaylistAdapter(playlists, listener));
				if (playlists.size() == 0) {
					Toast.makeText((Context) listener, "Плейлисты не найдены", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			updatePlaylists(items);
		}
	}

	public void setHeaderTitle(String title)
	{
		this.title = title;
		if(headerText != null)
			headerText.setText(this.title);
	}

	public void showLikedPlaylists()
	{
		// Bookmarks are requested on every call; the header, page and query are set only while the
		// list has no adapter.
		if(list != null && listener != null) {
			mode = "liked";
			if(list.getAdapter() == null) {
				headerText.setText(title);
				page = 0;
				query = AppState.searchQuery;
			}

			listener.showLoading();
			MuzixApi api = new MuzixApi();
			api.loadPlaylistBookmarks((Context) listener, (ServiceListener) listener, AppState.user.getId());
		}
	}

	public void showMyPlaylists()
	{
		if(list != null && listener != null) {
			mode = "my";
			// Own playlists load only once, while the list has no adapter; later calls just switch
			// the mode.
			if(list.getAdapter() == null) {
				headerText.setText(title);
				page = 0;
				query = AppState.searchQuery;
				listener.showLoading();
				MuzixApi api = new MuzixApi();
				api.loadUserPlaylists((Context) listener, (ServiceListener) listener);
			}
		}
	}

	public void showSearchPlaylists()
	{
		if(list != null && listener != null) {
			mode = "search";
			// Nothing is fetched when the list already shows the same query and genres, so
			// returning to search mode keeps the current results.
			if(list.getAdapter() == null
				|| !query.equals(AppState.searchQuery)
				|| !filterIds.toString().equals(AppState.genreIds.toString())) {
				headerText.setText(title);
				page = 0;
				// The old rows must not count as growth: further loading stays locked until the new
				// first page arrives, which counts from zero again.
				lastTotal = Integer.MAX_VALUE;
				canLoadMore = true;
				query = AppState.searchQuery;
				filterIds = AppState.genreIds;
				listener.showLoading();
				MuzixApi api = new MuzixApi();
				api.searchPlaylists((Context) listener, (ServiceListener) listener, query, page, filterIds);
			}
		}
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
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			playlists = getArguments().getParcelableArrayList("items");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_playlist_list, container, false);

		headerText = view.findViewById(R.id.headerText);
		headerText.setText(title);

		list = view.findViewById(R.id.list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		list.setLayoutManager(layoutManager);

		list.setOnScrollListener(new PlaylistsLoadMoreListener(layoutManager));

		if(playlists != null && playlists.size() > 0) {
			list.setAdapter(new PlaylistAdapter(playlists, listener));
		}

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	// Requests the next page of search results when the end of the list comes near
	private class PlaylistsLoadMoreListener extends RecyclerView.OnScrollListener
	{
		int visibleCount, totalCount, firstVisible;

		private LinearLayoutManager layoutManager;

		public PlaylistsLoadMoreListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);

			visibleCount = recyclerView.getChildCount();
			totalCount = layoutManager.getItemCount();
			firstVisible = layoutManager.findFirstVisibleItemPosition();

			if(canLoadMore && totalCount > lastTotal) {
				canLoadMore = false;
				lastTotal = totalCount;
			}

			if(!canLoadMore && (totalCount - visibleCount) <= (firstVisible + prefetchThreshold)) {
				canLoadMore = true;

				loadMore();
			}
		}

		private void loadMore()
		{
			// Own and bookmarked playlists are fetched whole, so only search mode pages.
			if (list.getAdapter() == null || mode.equals("my") || mode.equals("liked"))
				return;

			// As in the track search, the row count is the offset: with 30 rows the next request
			// starts at 30.
			page = list.getAdapter().getItemCount();
			listener.showLoading();
			MuzixApi api = new MuzixApi();
			api.searchPlaylists((Context) listener, (ServiceListener) listener, query, page, filterIds);
		}
	}
}
