package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.m;

import java.util.ArrayList;

public class TabPagerAdapter extends m {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> titles = new ArrayList<String>();
	
	public TabPagerAdapter(i fm) {
		super(fm);
	}

	@Override
	public int d() {
		return fragments.size();
	}
	
	@Override
	public CharSequence f(int position) {
		return titles.get(position);
	}

	@Override
	public Fragment s(int position) {
		return fragments.get(position);
	}
	
	/**
	 * Appends to both lists together, so index i in titles always labels the fragment at index i.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
}
