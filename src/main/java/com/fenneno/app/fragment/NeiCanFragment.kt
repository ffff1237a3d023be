/*
 * Fragment that only supplies R.layout.om_fragment_neican to BaseFragment, with no behaviour of
 * its own in onCreate or initView.
 */
package com.fenneno.app.fragment

import android.os.Bundle
import android.view.View
import com.android.frame.base.BaseFragment
import com.fenneno.app.R

class NeiCanFragment : BaseFragment() {

    override fun getContainerViewId(): Int = R.layout.om_fragment_neican

    companion object {
        val TAG = NeiCanFragment::class.java.simpleName
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }


}
