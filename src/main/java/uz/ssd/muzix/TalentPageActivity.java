package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.muzix.adapter.home.DashAlbumAdapter;
import uz.ssd.muzix.adapter.home.DashPlaylistAdapter;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Talent;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Shows one talent passed as the "talent" parcelable. The extra is required because its fields are
 * read at once.
 */
public class TalentPageActivity extends BaseMusicActivity {

    private RecyclerView playlistsList, albumsList;
    private ImageView photoView;
    private TextView artistNameText, genresText, aboutText;
    private ImageButton likeButton;

    private Talent talent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_page);

        setupToolbar("Muzix");
        setupMainMenu();

        talent = getIntent().getParcelableExtra("talent");

        artistNameText = (TextView)findViewById(R.id.artistName);
        artistNameText.setText(talent.getName());

        genresText = (TextView)findViewById(R.id.genresText);
        // A space is added after each comma, e.g. "pop,rock" becomes "pop, rock", here and after
        // the reload in startService2.
        genresText.setText("Жанры: " + talent.getGenres().replaceAll(",", ", "));

        aboutText = (TextView)findViewById(R.id.aboutText);


        likeButton = (ImageButton) findViewById(R.id.likeBtn);
        if (!talent.isLiked()){
            likeButton.setImageResource(R.drawable.icon_like_talent);
        }
        else {
            likeButton.setImageResource(R.drawable.icon_like_talent_selected);
        }

        likeButton.setOnClickListener(this);

        photoView = (ImageView)findViewById(R.id.photo);
        ImageLoader.getInstance().displayImage(talent.getPhotoUrl(), photoView);

        playlistsList =(RecyclerView)findViewById(R.id.playlistsList);
        playlistsList.setHasFixedSize(true);
        playlistsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        albumsList =(RecyclerView)findViewById(R.id.albumsList);
        albumsList.setHasFixedSize(true);
        albumsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while no adapter is set. Adapters are set when action 32 arrives, so resuming
        // later does not reload.
        if (playlistsList.getAdapter() == null) {
            new MuzixApi().loadTalent(this, this, talent.getId());
        }
    }

    @Override
    public void onClick(View view){
        // The icon and the talent object flip locally before the request is sent. Other views go
        // to the base handler.
        if (view.getId() == R.id.likeBtn){
            if (!talent.isLiked()){
                likeButton.setImageResource(R.drawable.icon_like_talent_selected);
                talent.setLiked(true);
            }
            else {
                likeButton.setImageResource(R.drawable.icon_like_talent);
                talent.setLiked(false);
            }
            new MuzixApi().addBookmark(this, this, "user", talent.getId());
        }

        else{

            super.onClick(view);
        }
    }

    @Override
    public void startService2(Intent data) {
        super.startService2(data);
        // Action 32 is the talent response. Texts and the like icon come from the talent passed in
        // the intent. Both lists are parsed from the same response string.
        if (data.getIntExtra("action", -1) == 32) {
            if (!talent.isLiked()){
                likeButton.setImageResource(R.drawable.icon_like_talent);

            }
            else {
                likeButton.setImageResource(R.drawable.icon_like_talent_selected);
            }
            artistNameText.setText(talent.getName());
            genresText.setText("Жанры: " + talent.getGenres().replaceAll(",", ", "));
            aboutText.setText(talent.getAbout());
            likeButton = (ImageButton) findViewById(R.id.likeBtn);
            likeButton.setOnClickListener(this);

            ImageLoader.getInstance().displayImage(talent.getPhotoUrl(), photoView);

            ArrayList<Playlist> playlists = MuzixUtils.parsePlaylists(this, data.getStringExtra("response_data"));
            ArrayList<Album> albums = MuzixUtils.parseAlbums(this, data.getStringExtra("response_data"));
            playlistsList.setAdapter(new DashPlaylistAdapter(this, playlists, false, false));
            albumsList.setAdapter(new DashAlbumAdapter(this, albums, false, false));
        }
    }
}
