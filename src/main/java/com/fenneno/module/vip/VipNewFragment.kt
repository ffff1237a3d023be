package com.fenneno.module.vip

import android.os.Bundle
import android.view.View

import com.android.frame.base.BaseFragment
import com.fenneno.app.R

/**
 * The VIP offer of VipNewActivity as a fragment, laid over content that only VIP members see; its
 * pay button opens VipPayActivity.
 */
class VipNewFragment : BaseFragment() {

    companion object {
        fun newInstance(): VipNewFragment {
            return VipNewFragment()
        }
    }

    override fun getContainerViewId(): Int {
        return R.layout.activity_vip_new
    }

    override fun initView(convertView: View, savedInstanceState: Bundle?) {
        convertView.findViewById<View>(R.id.btn_pay).setOnClickListener {
            VipPayActivity.start(activity)
        }
    }
}
