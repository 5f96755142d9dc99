package com.teltavo.mesh.lishuai.ui.page.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages are the fragments in the given list, read live, so the caller edits the list and then
 * calls notifyDataSetChanged.
 */
class MyFragmentPagerAdapter(fm: FragmentManager, private val fragments: MutableList<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * The id follows the fragment, not the position, so after the list is rebuilt a page is not
     * taken for the fragment that used to sit at its position.
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()
}
