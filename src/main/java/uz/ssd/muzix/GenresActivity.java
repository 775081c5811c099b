/*
 * Lets the user pick genres from a checkable list whose first row, added here with id -1, stands
 * apart from the genres loaded through GenreDao. Tapping that first row clears every other check,
 * and tapping any other row unchecks the first one. The menu button returns the checked Folder
 * objects as "selectedGenres" with RESULT_OK.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import adapter.GenreAdapter;
import uz.ssd.muzix.data.GenreDao;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.util.AppState;

public class GenresActivity extends BaseMusicActivity implements AdapterView.OnItemClickListener {

    private ListView genresList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        setupToolbar("Жанры");
        setupMainMenu();
        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);
        genresList = findViewById(R.id.genresList);
        genresList.setOnItemClickListener(this);
        // Genres are loaded once into AppState.genres and reused by later instances.
        if (AppState.genres == null)
            AppState.genres = new GenreDao(this).loadGenres();
        ArrayList<Folder> folders = new ArrayList<>();
        // Position 0 is this extra row, so each genre from AppState.genres sits one position later
        // in the adapter than in that list.
        folders.add(new Folder(-1, "Все жанры"));
        folders.addAll(AppState.genres);
        genresList.setAdapter(new GenreAdapter(this, folders));
        genresList.setItemChecked(0, true);
        // Set in advance, so leaving without the menu button reports RESULT_CANCELED to the
        // caller.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.actionMenuBtn).setTitle("Выбрать");
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Keeps the first row apart from the genre rows; notifyDataSetChanged then redraws the
        // rows so their checked look matches.
        if (position == 0) {
            genresList.clearChoices();
            genresList.setItemChecked(0, true);
        } else {
            genresList.setItemChecked(0, false);
        }
        ((GenreAdapter) genresList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionMenuBtn) {
            SparseBooleanArray checked = genresList.getCheckedItemPositions();
            ArrayList<Folder> selectedGenres = new ArrayList<>();
            // Walks every adapter position. For example, with rows 2 and 5 checked and row 0
            // unchecked, the result holds exactly those two folders.
            for (int i = 0; i < genresList.getAdapter().getCount(); i++) {
                if (checked.get(i)) {
                    selectedGenres.add(((GenreAdapter) genresList.getAdapter()).getItem(i));
                }
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedGenres", selectedGenres);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
