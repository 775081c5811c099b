/*
 * Supplies a ViewPager with fragments in the order they were added; getCount and getItem read one
 * list.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	/**
	 * Sends no change notification, so pages should be added before the pager reads getCount.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
}
