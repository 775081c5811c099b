package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.m;

import java.util.ArrayList;

public class FragmentAdapter extends m {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public FragmentAdapter(i fm) {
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
	 * Pages appear in the order added; nothing here removes or reorders them.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
}
