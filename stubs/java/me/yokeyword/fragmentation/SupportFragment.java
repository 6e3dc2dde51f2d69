/*
 * Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served on Maven):
 * SupportFragment, a fragment that can start another fragment in its place, optionally for a
 * result. Only what the app uses.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportFragment extends Fragment {

    /**
     * Result code of a fragment started for a result that did not set one.
     */
    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    public static final int RESULT_OK = Activity.RESULT_OK;

    private static final String KEY_REQUEST_CODE = "fragmentation_request_code";
    private static final String KEY_RESULT_FROM = "fragmentation_result_from";

    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    /**
     * Shows the fragment in this fragment's container, on the back stack, so back returns here.
     */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        fm.beginTransaction()
                .hide(this)
                .add(getContainerId(), toFragment, toFragment.getClass().getName())
                .addToBackStack(toFragment.getClass().getName())
                .commit();
    }

    /**
     * Like {@link #start}; when the started fragment is popped, {@link #onFragmentResult} of this
     * fragment receives requestCode with the result it set.
     */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putString(KEY_RESULT_FROM, getTag());
        toFragment.setArguments(args);
        start(toFragment);
    }

    /**
     * The result handed to the fragment that started this one for a result, when this one is
     * popped.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    /**
     * Receives the result of a fragment started with {@link #startForResult}.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Leaves this fragment and goes back to the one below it.
     */
    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Return true to consume the back press.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onDestroy() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_REQUEST_CODE) && isRemoving()) {
            Fragment caller = getParentFragmentManager().findFragmentByTag(args.getString(KEY_RESULT_FROM));
            if (caller instanceof SupportFragment) {
                ((SupportFragment) caller).onFragmentResult(args.getInt(KEY_REQUEST_CODE), resultCode, resultData);
            }
        }
        super.onDestroy();
    }

    /**
     * The id of the container this fragment was added to.
     */
    private int getContainerId() {
        return getId();
    }
}
