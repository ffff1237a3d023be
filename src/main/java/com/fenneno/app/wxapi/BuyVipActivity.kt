/*
 * Screen that only shows the activity_vip_buy layout with an up arrow; start launches it from a
 * non-null Activity and does nothing when given null.
 */
package com.fenneno.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity

class BuyVipActivity : AbsActivity() {

    companion object {
        fun start(ctx: Activity?) {
            if (ctx != null) {
                ctx.startActivity(Intent(ctx, BuyVipActivity::class.java))
            }
        }
    }

    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_buy)

    }
}
