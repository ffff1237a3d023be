/*
 * Hosts a two-page ViewPager holding UserStockFragment and HotStockFragment and keeps it in step
 * with a RadioGroup of title buttons. The pager adapter is built in onCreate from the fragments
 * list. initView then attaches it and wires two listeners: a page change checks the matching radio
 * button, and a radio check calls handleSelect. handleSelect moves the pager and shows the left
 * text and right icon only for page 0.
 */
package com.fenneno.app.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.android.frame.base.BaseFragment
import com.fenneno.app.R

/**
 * A simple Fragment subclass.
 */
class TabUserStockFragment : BaseFragment() {
    override fun getContainerViewId(): Int = R.layout.om_fragment_stock
    companion object {
        val TAG = TabUserStockFragment::class.java.simpleName
    }

    private var mPagerAdapter: LocalAdapter? = null
    /**
     * Created once per TabUserStockFragment: index 0 is UserStockFragment and index 1 is
     * HotStockFragment, matching the positions used in onPageSelected and handleSelect.
     */
    val fragments: List<Fragment> = arrayListOf<Fragment>(UserStockFragment(), HotStockFragment())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate so it exists before initView attaches it; childFragmentManager makes
        // the pages children of this fragment.
        mPagerAdapter = LocalAdapter(baseActivity as Context, childFragmentManager, fragments)
    }

    override fun initView(convertView: View, savedInstanceState: Bundle?) {
        // requireView throws if the fragment's view is not set yet, so initView has to run after
        // the view exists.
        val fl_content = requireView().findViewById<ViewPager>(R.id.fl_content)
        fl_content?.adapter = mPagerAdapter
        fl_content?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Page 0 checks R.id.listView3 and page 1 checks R.id.btn_left; any other position
                // changes nothing, which covers both pages the adapter holds.
                if (position == 0) requireView().findViewById<RadioGroup>(R.id.rg_title)?.check(R.id.listView3)
                else if (position == 1) requireView().findViewById<RadioGroup>(R.id.rg_title)?.check(R.id.btn_left)
            }
        })
        requireView().findViewById<RadioGroup>(R.id.rg_title)?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int) {
                handleSelect(i)

            }
        })
    }

    /**
     * R.id.listView3 selects page 0 and shows tv_left and iv_right; any other id selects page 1
     * and hides both. For example, swiping to page 1 checks btn_left, and its change listener
     * lands here and hides the two views.
     */
    private fun handleSelect(i: Int) {
        when (i) {
            R.id.listView3 -> {
                requireView().findViewById<ViewPager>(R.id.fl_content)?.setCurrentItem(0)
                requireView().findViewById<TextView>(R.id.tv_left)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_right)?.visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<ViewPager>(R.id.fl_content)?.setCurrentItem(1)
                requireView().findViewById<TextView>(R.id.tv_left)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_right)?.visibility = View.GONE
            }
        }
    }

    /**
     * Its own fragments property shadows the outer list, and getItem and getCount read only that
     * property, which the constructor sets.
     */
    inner class LocalAdapter : FragmentStatePagerAdapter {
        var ctx: Context
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        var fm: FragmentManager? = null
        var fragments: List<out Fragment> = ArrayList()


        /**
         * fm goes to the FragmentStatePagerAdapter constructor, which manages the page fragments
         * through it; list replaces the empty default in fragments.
         */
        constructor(ctx: Context, fm: FragmentManager, list: List<out Fragment>) : super(fm) {
            this.ctx = ctx
            this.fragments = list
        }
    }
}
