package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.m;

import java.util.ArrayList;

public class SimpleFragmentAdapter extends m {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public SimpleFragmentAdapter(i fm) {
		super(fm);
	}

	@Override
	public int d() {
		return fragments.size();
	}

	@Override
	public Fragment s(int position) {
		return fragments.get(position);
	}
	
	/**
	 * Pages follow insertion order; a position passed to s must be below the count from d.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
}
