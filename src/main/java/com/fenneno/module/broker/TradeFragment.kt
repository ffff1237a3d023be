/*
 * Shows a broker's trading site in a WebView. On each resume it reads the saved broker and the
 * "obj" and "mode" arguments, and loadState turns them into a URL: the trade page, or a buy, sell
 * or cancel template formatted with obj. With no saved broker it opens the broker-list overlay
 * instead, and a child BrokerListFragment fills fl_trade. Callers change what is shown through
 * setArgs before the next resume. initWebView picks a chrome client by SDK level, and
 * onActivityResult forwards results to that same client.
 */
package com.fenneno.module.broker

import android.Manifest
import android.graphics.Bitmap
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.frame.base.ToolbarFragment
import com.android.frame.client.FiveAboveClient
import com.android.frame.client.FiveBelowClient
import com.android.frame.client.SixAboveClient
import com.fenneno.app.R
import com.fenneno.app.Store

class TradeFragment :ToolbarFragment() {

    /**
     * initWebView creates at most one of these three, the one matching the running SDK level; the
     * others stay null, and onActivityResult uses the same level test to reach the one that
     * exists.
     */
    private var fiveBelowClient: FiveBelowClient? = null
    private var fiveAboveClient: FiveAboveClient? = null
    private var sixAboveClient: SixAboveClient? = null

    override fun getMenuId(): Int {
        return R.menu.trade
    }
    /**
     * isBackable comes from the "showBack" argument, read in onViewCreated and again in onResume.
     */
    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return isBackable
    }

    override fun getTitleId(): Int {
        return R.string.trade
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_trade
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the trade menu is not inflated and onOptionsItemSelected never sees the
        // open-account action.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(convertView: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(convertView, savedInstanceState)
        // Even an empty listener makes the overlay clickable, so taps on it do not fall through to
        // the views beneath.
        view!!.findViewById<FrameLayout>(R.id.fl_trade_broker_list).setOnClickListener{

        }
        // Must run after the view exists, because initWebView reaches every widget through view!!.
        initWebView()

        // When arguments is null, the !! throws, the catch swallows it and isBackable keeps its
        // previous value.
        try {
            isBackable = arguments!!.getBoolean("showBack", false)
            setDisplayHomeAsUpEnabled(isBackable)
        } catch (ex: Exception) {

        }
        // With back navigation the switch-broker button is hidden; otherwise it is shown, labelled
        // and opens the broker overlay.
        if (isBackable) {
            view!!.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_left).text = "切换券商"
            view!!.findViewById<TextView>(R.id.tv_left).setOnClickListener {
                showSelect()
            }
        }

        // Replaced on every view creation, so a recreated view gets a fresh list instead of a
        // stale one.
        childFragmentManager.beginTransaction().replace(R.id.fl_trade,BrokerListFragment()).commit()
    }

    /**
     * Hides the switch button and reveals the broker overlay; loadState with a broker reverses
     * both.
     */
    fun showSelect(){
        view!!.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.fl_trade_broker_list).visibility = View.VISIBLE
    }

    /**
     * Example: mode MODE_BUY, obj "600000" and a urlBuy holding one %s produce that URL with
     * 600000 in place of %s. A null broker only opens the overlay.
     */
    internal fun loadState(mode: Int = MODE_TRADE, obj: String = "", data: BrokerBean? = null) {

        if (data != null) {
            view!!.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_trade_broker_list)?.visibility = View.GONE
            // Persisting the broker makes it the one onResume reads back next time.
            Store.getStore().saveTradeBroker(baseActivity, data)

            var url: String? = null

            // The broker name becomes the title; a null name falls back to the fixed trade label.
            data.name?.let {
                setTitle(it)
            } ?: data.let {
                setTitle("交易")
            }
            // A mode matching none of the four constants leaves url null, so the page is not
            // changed.
            if (mode == MODE_TRADE) {
                url = data.urlTrade
            } else if (mode == MODE_BUY) {
                // A missing template returns from loadState entirely, after the broker was saved
                // and the overlay hidden, leaving the previous page in place.
                url = String.format(data.urlBuy ?: return, obj)

            } else if (mode == MODE_SELL) {
                url = String.format(data.urlSell ?: return, obj)

            } else if (mode == MODE_CANCEL) {
                url = String.format(data.urlCancel ?: return, obj)

            }
            url?.let {
                view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
            }
        } else {
            showSelect()
        }
    }

    /**
     * Runs on every resume, so arguments changed by setArgs take effect here and the page is
     * loaded again each time.
     */
    override fun onResume() {
        super.onResume()
        try {
            isBackable = arguments!!.getBoolean("showBack", false)
            setDisplayHomeAsUpEnabled(isBackable)
        } catch (ex: Exception) {

        }
        val data = Store.getStore().getTradeBroker(baseActivity)
        val args = arguments

        val obj: String? = args?.getString("obj", "")
        // Missing arguments mean MODE_TRADE with an empty obj.
        var mode = args?.getInt("mode", MODE_TRADE) ?: MODE_TRADE
        this@TradeFragment.loadState(mode, obj ?: "", data)


    }

    override fun onPause() {
        super.onPause()
        // Cleared on every pause; setArgs sets it, and the companion field is shared by all
        // instances.
        isReloadNeeded = false
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Configures the WebView and its clients; onViewCreated calls it before any loadState.
     */
    private fun initWebView() {
        val webSettings = view!!.findViewById<WebView>(R.id.web_view).settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true;
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.domStorageEnabled = true

        // This block runs after the one above, so the cache mode ends up as LOAD_DEFAULT.
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setAllowFileAccess(true)
        webSettings.savePassword = true

        // Shown once here and hidden by the first onPageFinished; nothing shows it again for later
        // pages.
        view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // The request overload defers to super, whose default implementation calls the string
            // overload below, so every navigation ends there.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, s: String?): Boolean {


                // Loads each followed link into this fragment's own WebView.
                this@TradeFragment.view!!.findViewById<WebView>(R.id.web_view).loadUrl(s);
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return true;
            }


            override fun onPageStarted(view: WebView, str: String?, favicon: Bitmap?) {
                super.onPageStarted(view, str, favicon)

            }

            override fun onPageFinished(webView: WebView, url: String?) {
                super.onPageFinished(webView, url)
                // The visibility check skips a redundant update on later page loads.
                if (this@TradeFragment.view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility != View.GONE)
                    this@TradeFragment.view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
            }

        }


        // API 23 and above gets SixAboveClient with no request here; below 23, the camera
        // permission is requested up front with code 111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sixAboveClient = SixAboveClient(baseActivity)
            view!!.findViewById<WebView>(R.id.web_view).setWebChromeClient(sixAboveClient)

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fiveAboveClient = FiveAboveClient(baseActivity)
            view!!.findViewById<WebView>(R.id.web_view).setWebChromeClient(fiveAboveClient)

            ActivityCompat.requestPermissions(baseActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS)
        } else {
            fiveBelowClient = FiveBelowClient(baseActivity)
            view!!.findViewById<WebView>(R.id.web_view).setWebChromeClient(fiveBelowClient)

            ActivityCompat.requestPermissions(baseActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS)

        }


    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item throws here.
        return when (item!!.itemId) {

            R.id.action_kaihu -> {
                BrokerOpenActivity.start(baseActivity)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This is set when the object is constructed, so it already holds 111 when initWebView runs
     * from onViewCreated.
     */
    private val MY_PERMISSIONS_REQUEST_READ_CONTACTS = 111
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its request code, and any exception from the client
        // is swallowed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sixAboveClient?.onActivityResult(resultCode, data);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fiveAboveClient?.onActivityResult(resultCode, data);
            } else {
                fiveBelowClient?.onActivityResult(resultCode, data)
            }
        } catch (ex: Exception) {

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_READ_CONTACTS -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return
            }

        }
    }


    /**
     * Per-instance flag, set only from the "showBack" argument.
     */
    internal var isBackable = false

    companion object {
        @JvmField
        val TAG = TradeFragment::class.java!!.getSimpleName()
        /**
         * Shared by every TradeFragment, not held per instance.
         */
        internal var isReloadNeeded = false
        @JvmField
        val MODE_TRADE = 0
        @JvmField
        var MODE_BUY = 1
        @JvmField
        var MODE_SELL = 2
        @JvmField
        var MODE_CANCEL = 3
    }

    /**
     * Writes into the existing bundle when there is one and assigns a new bundle only when none
     * exists, because Fragment rejects setArguments once its state is saved. The new values apply
     * at the next onResume.
     */
    fun setArgs(obj: String, mode: Int) {
        TradeFragment.isReloadNeeded = true
        var args = arguments
        if (args == null) {
            args = Bundle()
            arguments = args
        }
        args!!.putString("obj", obj)
        args!!.putInt("mode", mode)
    }

}
