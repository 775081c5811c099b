/*
 * Searches tracks to add to a new playlist and shows them in a list whose rows are in add mode. A
 * search from the keyboard, or a scroll near the end, calls searchTracks with the host as both
 * Context and ServiceListener; the response is not handled here, and showSongs is where results
 * are put on screen. page doubles as an offset: it is 0 for a fresh search and the current row
 * count for later pages, which decides whether showSongs replaces or appends.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;

import uz.ssd.muzix.R;
import adapter.SongAdapter;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;

public class CreatePlaylistStep3Fragment extends BaseFragment implements TextView.OnEditorActionListener
{
	private InteractionListener listener;
	private RecyclerView list;
	private String lastQuery = "";
	private int page = 0;
	private EditText searchText;

	/**
	 * Number of rows left beyond the visible ones at which the next page is requested.
	 */
	private int prefetchThreshold = 2;
	/**
	 * Row count recorded when loading was last armed; growth past it means a new page has arrived.
	 */
	private int lastTotal = 0;
	/**
	 * True while a request is out or no rows have been seen yet; set false once the row count
	 * grows, which arms the next request.
	 */
	private boolean canLoadMore = true;

	@Override
	public void onAttach(Context context)
	{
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
			getArguments().getParcelableArrayList("items");
		}
	}

	public void showSongs(ArrayList<Song> songs)
	{
		// Page 0, or no adapter yet, means a fresh search and the results replace the list, whose
		// growth is then counted from zero. Any other page is appended.
		if (list.getAdapter() == null || page == 0) {
			list.setAdapter(new SongAdapter(songs, listener, SongAdapter.MODE_ADD));
			lastTotal = 0;
		}else {
			((SongAdapter)list.getAdapter()).addItems(songs);
		}

		list.getAdapter().notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_create_playlist_step3, container, false);

		searchText = view.findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(this);

		list = view.findViewById(R.id.list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		list.setLayoutManager(layoutManager);

		list.setOnScrollListener(new SongsLoadMoreListener(layoutManager));

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			// Page returns to 0 only when the text differs from the last query; submitting the
			// same text again keeps the current offset.
			if(!lastQuery.equals(searchText.getText().toString())) {
				page = 0;
			}

			lastQuery = searchText.getText().toString();

			MuzixApi api = new MuzixApi();
			api.searchTracks((Context) listener, (ServiceListener) listener, searchText.getText().toString(), page, new JSONArray());
		}

		return false;
	}

	// Requests the next page when the end of the list comes near
	private class SongsLoadMoreListener extends RecyclerView.OnScrollListener
	{
		int visibleCount, totalCount, firstVisible;

		private LinearLayoutManager layoutManager;

		public SongsLoadMoreListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);

			visibleCount = recyclerView.getChildCount();
			totalCount = layoutManager.getItemCount();
			firstVisible = layoutManager.findFirstVisibleItemPosition();

			// Example: lastTotal is 0 and 20 rows arrive, so lastTotal becomes 20 and loading is
			// armed.
			if (canLoadMore && totalCount > lastTotal) {
				canLoadMore = false;
				lastTotal = totalCount;
			}

			// With 20 rows, 8 visible and the first visible at 10, 20 - 8 = 12 ≤ 10 + 2, so the
			// next page is requested; loading stays disarmed until the row count passes 20, so
			// further scrolling sends no repeat request.
			if (!canLoadMore && (totalCount - visibleCount) <= (firstVisible + prefetchThreshold)) {
				canLoadMore = true;

				loadMore();
			}
		}

		private void loadMore()
		{
			if (list.getAdapter() == null)
				return;

			// The current row count becomes the offset, so with 20 rows shown the request starts
			// at 20 and showSongs appends its results.
			page = list.getAdapter().getItemCount();

			MuzixApi api = new MuzixApi();
			api.searchTracks((Context) listener, (ServiceListener) listener, lastQuery, page, new JSONArray());
		}
	}
}
