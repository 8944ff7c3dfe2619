// Stand-in for PagerBottomTabStrip's me.majiajie.pagerbottomtabstrip.NavigationController.
package me.majiajie.pagerbottomtabstrip;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

/** Keeps the selected item of a bottom bar and tells the listeners about changes. */
public class NavigationController {
    /**
     * Keeps only the selection, while PagerBottomTabStrip's NavigationController can also be
     * linked to a ViewPager and set message counts on items.
     */
    private final List<BaseTabItem> items;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;

    NavigationController(List<BaseTabItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setOnClickListener(v -> setSelect(index, true));
        }
        if (!items.isEmpty()) setSelect(0, false);
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    /** Checks the item at index; with listener true the listeners are told. */
    public void setSelect(int index, boolean listener) {
        if (index < 0 || index >= items.size()) return;
        int old = selected;
        if (index == old) {
            if (listener) for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) l.onRepeat(index);
            return;
        }
        selected = index;
        for (int i = 0; i < items.size(); i++) items.get(i).setChecked(i == index);
        if (listener) for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) l.onSelected(index, old);
    }

    public int getSelected() {
        return selected;
    }
}
