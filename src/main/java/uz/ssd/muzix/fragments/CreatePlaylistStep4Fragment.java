/*
 * Shows the songs chosen so far in the playlist creation flow, in remove mode, and offers a save
 * button. onResume rebuilds the list from CreatePlaylistActivity.selectedSongs, and updateSongs
 * lets the host put in a new list while the view exists. The save button only forwards a step4
 * save event to the host with no parameters.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uz.ssd.muzix.CreatePlaylistActivity;
import uz.ssd.muzix.R;
import adapter.SongAdapter;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Song;

public class CreatePlaylistStep4Fragment extends BaseFragment
{
	private InteractionListener listener;
	private RecyclerView list;
	private Button saveButton;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// Hosts that do not implement InteractionListener fail at attach with a RuntimeException.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_create_playlist_step4, container, false);

		Context context = view.getContext();


		saveButton = view.findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onInteraction("step4", "save", null);
			}
		});

		list = view.findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		list.setLayoutManager(layoutManager);

		return view;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A new adapter on each resume picks up songs added or removed while the fragment was off
		// screen; with no selection the list keeps its previous adapter.
		if(CreatePlaylistActivity.selectedSongs != null)
			list.setAdapter(new SongAdapter(CreatePlaylistActivity.selectedSongs, listener, SongAdapter.MODE_REMOVE));
	}

	public void updateSongs(ArrayList<Song> items)
	{
		// list is null until onCreateView has run, so calls before then are ignored.
		if(list != null) {
			list.setAdapter(new SongAdapter(items, listener, SongAdapter.MODE_REMOVE));
			list.getAdapter().notifyDataSetChanged();
		}
	}
}
