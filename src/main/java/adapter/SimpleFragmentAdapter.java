package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SimpleFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public SimpleFragmentAdapter(FragmentManager fm) {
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
	 * Pages follow insertion order; a position passed to getItem must be below the count from getCount.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
