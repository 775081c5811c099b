/*
 * Pages through views built in advance. instantiateItem attaches the view at a position and
 * returns the view itself as the page key, so isViewFromObject reduces to equality. destroyItem
 * detaches the view but the list keeps it, so paging back reattaches the same instance.
 */
package uz.ssd.muzix.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {

    ArrayList<View> pages;

    public PhotoPagerAdapter(Context context, ArrayList<View> items) {
        this.pages = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
