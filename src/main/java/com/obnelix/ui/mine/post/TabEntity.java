/*
 * Holds one tab's title and its selected and unselected icon resource ids, fixed at construction.
 * The tab layout reads them back through the three getters.
 */
package com.obnelix.ui.mine.post;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of a FlycoTabLayout CommonTabLayout: its title and its two icons (0 = no icon).
 */
public class TabEntity implements CustomTabEntity {
    private final String title;
    private final int selectedIcon;
    private final int unSelectedIcon;

    /**
     * MyPostActivity passes 0 for both icons because its tab strip shows text only.
     */
    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
