/*
 * Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served on Maven):
 * SupportActivity, the host of SupportFragments. Only what the app uses.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * An AppCompatActivity that hosts {@link SupportFragment}s. Back presses first pop the fragment
 * back stack, as the library does.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Puts the root fragment in the container, with no back stack entry.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    /**
     * The fragment on top of the back stack, or null.
     */
    public SupportFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        java.util.List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isAdded()) {
                return (SupportFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Called on back press when no fragment back stack entry is left.
     */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            onBackPressedSupport();
        }
    }
}
