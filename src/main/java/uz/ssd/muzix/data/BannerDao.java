/*
 * Caches banner ads in the banners table of the shared database: saveBanners replaces the whole
 * table with what MuzixUtils.parseAds reads from a JSON string, and loadBanners reads the rows
 * back into Ad objects with the same three fields.
 */
package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import uz.ssd.muzix.model.Ad;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class BannerDao extends AppDatabase {

    public BannerDao(Context context) {
        super(context);
    }

    /**
     * Deletes all rows before inserting, so the table ends up holding only this response, and an
     * empty parsed list leaves it empty. The parsed list is returned as is, so callers need not
     * reload it.
     */
    public ArrayList<Ad> saveBanners(String jsonStr) {
        database.execSQL("delete from banners");

        ArrayList<Ad> banners = MuzixUtils.parseAds(jsonStr);

        for (int i = 0; i < banners.size(); i++) {
            Ad banner = banners.get(i);

            ContentValues bannerCV = new ContentValues();
            bannerCV.put("banner_title", banner.getTitle());
            bannerCV.put("banner_sub_title", banner.getSubTitle());
            bannerCV.put("banner_url", banner.getUrl());
            bannerCV.put("last_update_time", AppState.lastUpdateTime);

            database.insert("banners", null, bannerCV);
        }

        return banners;
    }

    public ArrayList<Ad> loadBanners() {
        Cursor c = database.rawQuery("SELECT * FROM banners", null);

        ArrayList<Ad> banners = new ArrayList<Ad>();

        // An empty table skips the loop and returns an empty list; column indexes are looked up
        // once, on the first row.
        if (c.moveToFirst()) {
            int bannerUrlColIndex = c.getColumnIndex("banner_url");
            int bannerTitleColIndex = c.getColumnIndex("banner_title");
            int bannerSubTitleColIndex = c.getColumnIndex("banner_sub_title");

            do {
                banners.add(new Ad(c.getString(bannerUrlColIndex), c.getString(bannerTitleColIndex), c.getString(bannerSubTitleColIndex)));
            } while (c.moveToNext());
        }

        c.close();

        return banners;
    }
}
