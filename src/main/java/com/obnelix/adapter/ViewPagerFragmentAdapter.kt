/*
 * Serves a fixed list of fragments to a pager, with optional titles matched by position.
 */
package com.obnelix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obtalio.tbcommon.base.fragment.BaseFragment

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state,
 * and the other pages stay started.
 */
class ViewPagerFragmentAdapter(private val fm: FragmentManager, private val fragments: List<BaseFragment>, private var titles: List<String>? = null) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if(titles != null) {
            // When titles are provided, a null entry is shown as an empty title; without a titles
            // list, the default PagerAdapter result is null.
            return titles?.get(position) ?: ""
        }
        return super.getPageTitle(position)
    }


}
