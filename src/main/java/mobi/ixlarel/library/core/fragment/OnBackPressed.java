/*
 * Declares one back-press hook; BaseFragment's default returns false.
 */
package mobi.ixlarel.library.core.fragment;

public interface OnBackPressed {

    boolean onBackPressed();
}
