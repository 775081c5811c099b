/*
 * Shows the current track's photo, artist and song name, and reports taps on a touch zone to the
 * host as a "player"/"tapped" interaction. newInstance packs the strings into the arguments
 * Bundle, onCreate copies them into fields, and onCreateView binds those fields to views, so
 * arguments have to be set before the fragment is created. onAttach takes the host context as the
 * listener and onDetach clears it, so the host must implement InteractionListener.
 */
package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.InteractionListener;

public class TrackCoverFragment extends BaseFragment {
    private InteractionListener listener;
    /**
     * photoURL, artistName and songName stay null when no arguments were set, and the views then
     * get null text and a null image URL.
     */
    private String photoURL;
    private String artistName;
    private String songName;

    private ImageView photoView;
    private View touchZone;
    private TextView artistText;
    private TextView songText;

    /**
     * Each value is stored under a fixed key. onCreate reads them back under the same keys, so a rename
     * must change both places.
     */
    public static TrackCoverFragment newInstance(String coverURL, String photoURL, String artistName, String songName) {
        TrackCoverFragment fragment = new TrackCoverFragment();
        Bundle bundle = new Bundle();

        bundle.putString("coverURL", coverURL);
        bundle.putString("photoURL", photoURL);
        bundle.putString("artistName", artistName);
        bundle.putString("songName", songName);

        fragment.setArguments(bundle);

        return fragment;
    }



    public void onTrackPaused() {
    }

    public void onTrackPlaying() {
    }

    @Override
    public void onAttach(Context context)  {
        super.onAttach(context);
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            // Failing at attach time means a host that lacks InteractionListener is caught before
            // any tap could use the listener.
            throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            getArguments().getString("coverURL");
            photoURL = getArguments().getString("photoURL");
            artistName = getArguments().getString("artistName");
            songName = getArguments().getString("songName");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_track_cover, container, false);
        touchZone = root.findViewById(R.id.touchZone);
        touchZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after onDetach, so taps after that are ignored instead of
                // failing.
                if (listener != null) {
                    listener.onInteraction("player", "tapped", null);
                }
            }
        });

        photoView = root.findViewById(R.id.photo);
        // ImageLoader is a process-wide singleton; displayImage loads the image in the background
        // and sets it into photoView when ready.
        ImageLoader.getInstance().displayImage(photoURL, photoView);
        artistText = root.findViewById(R.id.playingArtistText);
        artistText.setText(artistName);
        songText = root.findViewById(R.id.playingSongText);
        // A TextView with marquee ellipsizing only scrolls a long text while it is selected, so
        // this allows a long song name to scroll.
        songText.setSelected(true);
        songText.setText(songName);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
