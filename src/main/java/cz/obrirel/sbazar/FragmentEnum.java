/*
 * Names the app's fragment screens, each with a string tag, and caches at most one Fragment per
 * screen in a static SparseArray keyed by the constant's ordinal. Callers add, fetch, drop one
 * entry or clear all; the cache is shared by every constant for the life of the loaded class.
 */
package cz.obrirel.sbazar;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

public enum FragmentEnum {


	PUBLIC_LIST("pub_list", false),
	PRIVATE_LIST("pr_list", false),
	PROFILE("profile", false),
	NEW_ADVERT("new_advert", false),
	MESSAGE("message", false);


	private String tag;
	private boolean transientFragment;

	private static SparseArray<Fragment> mFragmentContainer = new SparseArray<>();


	FragmentEnum(String tag, boolean transientFragment) {
		this.tag = tag;
		this.transientFragment = transientFragment;
	}

	public String getTag() {
		return tag;
	}

	public Fragment getFragment() {
		// Returns null until addFragment stores an instance, and again after clearFragment or
		// clear.
		return mFragmentContainer.get(this.ordinal());
	}

	public void clearFragment() {
		mFragmentContainer.delete(this.ordinal());
	}

	public void addFragment(Fragment fragment) {
		if (fragment == null) {
			throw new IllegalArgumentException("fragment is null");
		}

		// Transient screens are never cached; every constant is currently declared non-transient.
		if (!transientFragment) {
			mFragmentContainer.put(this.ordinal(), fragment);
		}
	}

	public static void clear() {
		mFragmentContainer.clear();
	}


}
