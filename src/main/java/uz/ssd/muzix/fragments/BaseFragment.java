/*
 * Empty Fragment base for the app's screens, with a public no-argument constructor.
 */
package uz.ssd.muzix.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {}

}
