/*
 * Entry screen for VIP membership: it shows activity_vip_new titled VIP会员, and its pay button
 * opens VipPayActivity and then finishes itself, so going back from the payment screen skips this
 * one. start launches it only from a non-null Activity.
 */
package com.fenneno.module.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity

class VipNewActivity : AbsActivity() {
    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_new)
        setTitle("VIP会员")
        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            VipPayActivity.start(this)
            finish()
        }
    }


    companion object {
        fun start(ctx: Activity?) {
            if (ctx != null) {
                ctx.startActivity(Intent(ctx, VipNewActivity::class.java))
            }
        }
    }
}
