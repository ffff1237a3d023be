/*
 * Hosts two child fragments in a ViewPager and keeps the pager in step with a two-button
 * RadioGroup title. The pager adapter is built in onCreate from the fragments list. initView then
 * attaches it and wires both directions: selecting a page checks the matching radio button, and a
 * checked change calls handleSelect, which moves the pager and shows or hides two header views.
 * Because checking a button fires the listener, a swipe also runs handleSelect, so after either a
 * swipe or a tap the page and the checked button agree.
 */
package com.fenneno.module.userstock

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

import java.util.ArrayList

class TabUserStockFragment : BaseFragment() {


    /**
     * Position 0 is UserStockFragment and position 1 is HotStockFragment; the adapter,
     * onPageSelected and handleSelect all depend on this order.
     */
    val fragments = arrayListOf<Fragment>(
            UserStockFragment(),
            HotStockFragment()
    )

    companion object {

        val TAG: String = TabUserStockFragment::class.java.simpleName

    }

    override fun getContainerViewId(): Int {
        return R.layout.om_fragment_tab_userstock
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so the lateinit mPagerAdapter already exists when the view setup
        // reads it. childFragmentManager scopes the pages to this fragment rather than to the
        // activity.
        mPagerAdapter = LocalAdapter(baseActivity, childFragmentManager,fragments)
    }

    override fun initView(convertView: View, savedInstanceState: Bundle?) {
        val fl_content = view!!.findViewById<ViewPager>(R.id.fl_content)
        if (fl_content != null) {
            fl_content.adapter = mPagerAdapter
            fl_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Only positions 0 and 1 map to buttons, which matches the two-item fragments
                // list; any other position leaves the title unchanged.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        val rg_title = view!!.findViewById<RadioGroup>(R.id.rg_title)

                        rg_title?.check(service.dzh.R.id.btn_left)
                    } else if (position == 1) {
                        val rg_title = view!!.findViewById<RadioGroup>(R.id.rg_title)

                        rg_title?.check(service.dzh.R.id.btn_right)
                    }
                }

            })
        }

        val rgTitle = view!!.findViewById<RadioGroup>(R.id.rg_title)
        // Fires both for user taps and for the check calls made in onPageSelected, so the header
        // views update on swipes too.
        rgTitle?.setOnCheckedChangeListener { radioGroup, i ->
            handleSelect(i)
        }
    }

    /**
     * btn_left shows page 0 and makes tv_left and iv_right visible. Any other id is treated as the
     * right button, which shows page 1 and hides both views.
     */
    private fun handleSelect(i: Int) {
        when (i) {
            service.dzh.R.id.btn_left -> {
                val fl_content =view!!.findViewById<ViewPager>(R.id.fl_content)

                fl_content?.currentItem = 0
                val tv_left = view!!.findViewById<TextView>(R.id.tv_left)

                tv_left?.visibility = View.VISIBLE
                val iv_right = view!!.findViewById<ImageView>(R.id.iv_right)

                iv_right?.visibility = View.VISIBLE
            }
            else -> {
                val fl_content = view!!.findViewById<ViewPager>(R.id.fl_content)

                fl_content?.currentItem = 1
                val tv_left = view!!.findViewById<TextView>(R.id.tv_left)

                tv_left?.visibility = View.GONE
                val iv_right = view!!.findViewById<ImageView>(R.id.iv_right)

                iv_right?.visibility = View.GONE
            }
        }
    }


    private lateinit var mPagerAdapter: LocalAdapter

    /**
     * Serves pages straight from the given list by position. With the default list, getCount
     * returns 2 and position 1 returns HotStockFragment.
     */
    inner class LocalAdapter : FragmentStatePagerAdapter {
        var fm: FragmentManager? = null
        lateinit var ctx: Context
        var fragments: List<Fragment> = ArrayList<Fragment>()

        constructor(ctx: Context, fm: FragmentManager, list: List<Fragment>) : super(fm) {
            this.ctx = ctx
            this.fragments=list
        }


        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

}
