/*
 * Supplies the intro pager with one PermissionPageFragment for each entry of pageTypes, in list
 * order. Each page gets its own type and the total number of pages.
 */
package intro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.intro.permissions.PermissionPageFragment;

/**
 * The intro's pages: one permission page for each page type in the list, in its order.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> pageTypes;

    public IntroPagerAdapter(@NonNull FragmentManager fragmentManager, int behaviour,
                             List<Integer> pageTypes) {
        super(fragmentManager, behaviour);
        this.pageTypes = pageTypes;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1, the range of indexes in pageTypes.
        return PermissionPageFragment.newInstance(pageTypes.get(position), pageTypes.size());
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }
}
