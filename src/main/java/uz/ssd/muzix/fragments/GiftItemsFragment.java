/*
 * Shows the tracks picked for a gift, taken from the static list
 * CreateGiftActivity.selectedTracks, in a SongAdapter using MODE_REMOVE. The adapter is built when
 * the view is created, in onResume if it is still missing, and rebuilt by refreshItems when the
 * list is replaced.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uz.ssd.muzix.CreateGiftActivity;
import uz.ssd.muzix.R;
import adapter.SongAdapter;
import uz.ssd.muzix.callback.InteractionListener;

public class GiftItemsFragment extends BaseFragment {

    private InteractionListener listener;
    private RecyclerView itemList;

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
            getArguments().getParcelableArrayList("items");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_gift_step2, container, false);

        final Context context = rootView.getContext();

        itemList = rootView.findViewById(R.id.list);
        // Declares that the list's own size does not depend on its contents, so item changes need
        // no full relayout.
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(context));
        // With no tracks yet the adapter stays unset; onResume or refreshItems builds it later.
        if (CreateGiftActivity.selectedTracks != null) {
            itemList.setAdapter(new SongAdapter(CreateGiftActivity.selectedTracks, listener, SongAdapter.MODE_REMOVE));
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CreateGiftActivity.selectedTracks != null) {

            // Only a missing adapter is built here; an existing one is kept, so a replaced list
            // needs refreshItems.
            if (itemList.getAdapter() == null) {
                itemList.setAdapter(new SongAdapter(CreateGiftActivity.selectedTracks, listener, SongAdapter.MODE_REMOVE));
                itemList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void refreshItems() {
        // Does nothing before the view exists or while there are no tracks, so callers need not
        // check either. An existing adapter still holds the list that selectedTracks replaced, so
        // it gives way to one over the new list.
        if (itemList != null && CreateGiftActivity.selectedTracks != null) {
            if (itemList.getAdapter() == null) {
                itemList.setAdapter(new SongAdapter(CreateGiftActivity.selectedTracks, listener, SongAdapter.MODE_REMOVE));
                itemList.getAdapter().notifyDataSetChanged();
            } else {
                // Passing false keeps the current rows as views the new adapter can reuse, instead
                // of recycling them all first.
                itemList.swapAdapter(new SongAdapter(CreateGiftActivity.selectedTracks, listener, SongAdapter.MODE_REMOVE), false);
            }
        }
    }

}
