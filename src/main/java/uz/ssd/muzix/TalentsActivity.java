package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapter.TalentAdapter;
import uz.ssd.muzix.model.Talent;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.MuzixUtils;

public class TalentsActivity extends BaseMusicActivity {

    private RecyclerView recyclerView;
    private int itemCount = 0;

    private int visibleThreshold = 2;
    private int previousTotal = 0;
    /**
     * Starts true so that the first page's arrival, not an early scroll, is what enables paging.
     */
    private boolean loading = true;

    private class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;


        public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
            this.layoutManager = linearLayoutManager;
        }

        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Cleared only when the item count grows past previousTotal, so a page that adds no
            // items leaves loading true and stops further requests.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Loads the next page once no more than visibleThreshold items remain below the first
            // visible one. With 20 items, 5 on screen and a threshold of 2, this fires when the
            // first visible position reaches 13.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached

                loading = true;
                loadNextPage();
            }
        }
    }

    private void loadNextPage() {
        if (recyclerView.getAdapter() != null) {
            // The current item count is the offset of the next page.
            itemCount = recyclerView.getAdapter().getItemCount();
            MuzixApi muzixApi = new MuzixApi();
            muzixApi.loadTalents(this, this, itemCount);
        }
    }

    @Override
    public void startService2(Intent intent) {
        super.startService2(intent);
        int action = intent.getIntExtra("action", -1);
        if (action==31) {
            String response = intent.getStringExtra("response_data");
            ArrayList<Talent> talents = MuzixUtils.parseTalents(response);
            // The first response creates the adapter, and later responses append to it.
            if (recyclerView.getAdapter() == null) {
                TalentAdapter songAdapter = new TalentAdapter(talents, this);
                recyclerView.setAdapter(songAdapter);
            } else {
                ((TalentAdapter) recyclerView.getAdapter()).addTalents(talents);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talents);

        setupToolbar("Таланты");
        setupMainMenu();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        itemCount=0;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(new EndlessScrollListener(mLayoutManager));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the first page only while no adapter exists, so resuming keeps the loaded list.
        if (recyclerView.getAdapter() == null) {
            MuzixApi muzixApi = new MuzixApi();
            muzixApi.loadTalents(this, this, 0);
        }
    }

    @Override
    public void logEvent(String category, String action, Parcelable data) {
        // Only talent "details" events open the talent page. All other events go to the base
        // class.
        if (category.equals("talent") && action.equals("details")) {
            Intent intent = new Intent(this, TalentPageActivity.class);
            intent.putExtra("talent", data);
            startActivity(intent);
        } else super.logEvent(category, action, data);
    }


}
