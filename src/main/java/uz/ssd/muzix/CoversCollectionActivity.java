/*
 * Lets the user pick one cover from a grid and hands it back to the caller. The column count
 * depends on the current orientation, and the list comes from a cache in AppState. A cover
 * selection reported through onInteraction ends the screen with that item as the result.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapter.CoverAdapter;
import uz.ssd.muzix.data.DefaultCoverDao;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.util.AppState;

public class CoversCollectionActivity extends BaseMusicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_covers_collection);
        setupToolbar("Коллекция обложек");

        GridLayoutManager layoutManager;
        // detects device orientation
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columnCountPortCovers));
        } else { // ORIENTATION_LANDSCAPE
            layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columnCountLandCovers));
        }

        RecyclerView rv = findViewById(R.id.list);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(layoutManager);

        // Covers are cached in AppState.defaultCovers. They are loaded from DefaultCoverDao only when
        // that cache is null or empty, then stored for later opens.
        ArrayList<Artist> covers = AppState.defaultCovers;
        if (covers == null || covers.size() == 0) {
            DefaultCoverDao dao = new DefaultCoverDao(this);
            covers = dao.loadDefaultCovers();
            AppState.defaultCovers = covers;
        }
        CoverAdapter adapter = new CoverAdapter(covers, this);
        rv.setAdapter(adapter);
        // The result starts as cancelled, so leaving with back returns RESULT_CANCELED, and only a
        // selection replaces it.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onInteraction(String category, String action, Parcelable item) {
        // Only a "cover"/"selected" interaction closes the screen. The picked cover travels under
        // "item", the key CreateGiftActivity reads for request 999.
        if (category.equals("cover") && action.equals("selected")) {
            Intent intent = new Intent();
            intent.putExtra("item", item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
