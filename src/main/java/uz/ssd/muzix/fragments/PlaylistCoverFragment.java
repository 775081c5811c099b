/*
 * Shows and sets the cover of a playlist being built, keeping it in static fields of
 * CreatePlaylistActivity that onResume reads back. A cover is either a bitmap or an Artist whose
 * URL ImageLoader loads, and each setter clears the other. Unlike the gift cover step, choosing
 * either one also tells the host to move to the next step.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import uz.ssd.muzix.CreatePlaylistActivity;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.InteractionListener;
import uz.ssd.muzix.model.Artist;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlaylistCoverFragment extends BaseFragment {

    private ImageView coverView;
    private InteractionListener listener;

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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_playlist_step1, container, false);

        coverView = rootView.findViewById(R.id.cover);

        Button button = rootView.findViewById(R.id.changeCoverBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the host to show its cover popup; nothing changes here until a setter
                // is called.
                listener.onInteraction("step1", "show_popup", null);
            }
        });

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
        if (CreatePlaylistActivity.coverBitmap != null) {
            coverView.setImageBitmap(CreatePlaylistActivity.coverBitmap);
        }
        // Both checks run, but each setter clears the other field, so after either one only one
        // cover is shown.
        if (CreatePlaylistActivity.coverItem != null) {
            ImageLoader.getInstance().displayImage(CreatePlaylistActivity.coverItem.getUrl(), coverView);
        }
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        coverView.setImageBitmap(coverBitmap);
        CreatePlaylistActivity.coverItem = null;
        CreatePlaylistActivity.coverBitmap = coverBitmap;
        // Reported only after the static fields are updated; it needs the fragment attached, since
        // onDetach clears listener.
        listener.onInteraction("step1", "nextStep", null);
    }

    public void setCoverItem(Artist artist) {
        // Clearing the bitmap keeps onResume from showing it alongside this artist cover.
        CreatePlaylistActivity.coverBitmap = null;
        CreatePlaylistActivity.coverItem = artist;
        ImageLoader.getInstance().displayImage(artist.getUrl(), coverView);
        listener.onInteraction("step1", "nextStep", null);
    }

}
