/*
 * Loads the fixed agreement address into the shared activity_web layout and sets the toolbar title
 * in code. The up arrow is shown, and start launches the screen from any Context.
 */
package com.fenneno.module.licence

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.fenneno.app.R
import com.fenneno.app.activity.AbsActivity

/**
 * The VIP service agreement, a page of the pay server.
 */
class LicenceActivity : AbsActivity() {

    companion object {
        const val URL_LICENCE = "http://pay.stockapp.example/licence.html"

        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, LicenceActivity::class.java))
        }
    }

    override fun getDisplayHomeAsUpEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        title = "服务协议"
        // The !! throws if the layout has no view with the id web_view.
        findViewById<WebView>(R.id.web_view)!!.loadUrl(URL_LICENCE)
    }
}
