package uz.ssd.muzix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import d.d.a.b.d_2;
import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.InteractionListener;

/**
 * Shows a track's photo, artist and title, taken from the arguments that newInstance stores.
 */
public class TrackCoverFragment extends BaseFragment {
    private InteractionListener listener;
    private String photoURL;
    private String artistName;
    private String songName;

    private ImageView photoView;
    private View touchZone;
    private TextView artistText;
    private TextView songText;

    /**
     * Each value is stored under a fixed key. b0 reads them back under the same keys, so a rename
     * must change both places.
     */
    public static TrackCoverFragment newInstance(String coverURL, String photoURL, String artistName, String songName) {
        TrackCoverFragment fragment = new TrackCoverFragment();
        Bundle bundle = new Bundle();

        bundle.putString("coverURL", coverURL);
        bundle.putString("photoURL", photoURL);
        bundle.putString("artistName", artistName);
        bundle.putString("songName", songName);

        fragment.j1(bundle);

        return fragment;
    }



    public void onTrackStarted() {
    }

    public void onTrackStopped() {
    }

    @Override
    public void Y(Context context)  {
        super.Y(context);
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IAdapterInteractionListener");
        }
    }

    @Override
    public void b0(Bundle bundle) {
        super.b0(bundle);

        if (m() != null) {
            m().getString("coverURL");
            photoURL = m().getString("photoURL");
            artistName = m().getString("artistName");
            songName = m().getString("songName");
        }
    }


    @Override
    public View f0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_track_cover, container, false);
        touchZone = root.findViewById(R.id.touchZone);
        touchZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after j0, so taps after that are ignored instead of
                // failing.
                if (listener != null) {
                    listener.logEvent("player", "tapped", null);
                }
            }
        });

        photoView = (ImageView) root.findViewById(R.id.photo);
        d_2.g().c(photoURL, photoView);
        artistText = (TextView) root.findViewById(R.id.playingArtistText);
        artistText.setText(artistName);
        songText = (TextView) root.findViewById(R.id.playingSongText);
        // The selected state lets the title scroll when the layout uses a marquee.
        songText.setSelected(true);
        songText.setText(songName);

        return root;
    }

    @Override
    public void j0() {
        super.j0();
        listener = null;
    }
}
