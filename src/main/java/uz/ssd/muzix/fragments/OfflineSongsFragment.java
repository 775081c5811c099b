/*
 * Lists the tracks of one playlist that OfflineTrackStore reports as playable offline. newInstance
 * packs the playlist into the arguments, onCreate reads it back, and onCreateView queries the
 * store by the playlist's id each time the view is created.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uz.ssd.muzix.R;
import adapter.OfflineSongAdapter;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.data.OfflineTrackStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;

public class OfflineSongsFragment extends BaseFragment
{
	private InteractionListener listener;
	private Playlist playlist;

	public static OfflineSongsFragment newInstance(Playlist item)
	{
		OfflineSongsFragment fragment = new OfflineSongsFragment();

		Bundle arguments = new Bundle();
		arguments.putParcelable("item", item);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof InteractionListener) {
			listener = (InteractionListener) context;
		} else {
			// Hosts that do not implement InteractionListener fail at attach with a
			// RuntimeException.
			throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			playlist = getArguments().getParcelable("item");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_offline_songs_list, container, false);

		RecyclerView list = view.findViewById(R.id.list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		list.setLayoutManager(layoutManager);

		OfflineTrackStore store = new OfflineTrackStore(getContext());
		ArrayList<Song> tracks = store.getPlayableTracks(playlist.getId());
		// With a null or empty result no adapter is set, so the list stays blank.
		if(tracks != null && tracks.size() > 0) {
			OfflineSongAdapter adapter = new OfflineSongAdapter(tracks, listener);
			list.setAdapter(adapter);
		}

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}
}
