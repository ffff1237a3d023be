/*
 * Shows a broker's trading pages in a WebView, with a broker list in a child fragment. Each
 * onResume reads the saved broker from Store and the "obj" and "mode" arguments, then loadState
 * picks that broker's URL for the mode and loads it, or shows the broker list container when no
 * broker is saved. initWebView sets up the page settings, a client that hides the progress layout
 * once a page finishes, and one chrome client chosen by API level. onActivityResult forwards
 * results to that chrome client, and setArgs writes the arguments that the next onResume reads.
 */
package com.bravanor.module.trade

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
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
import com.fenneno.module.broker.OpenAccountSelectActivity

import kotlin.jvm.JvmField

class TradeFragment : ToolbarFragment() {

    /**
     * Only one of these three is created in initWebView, chosen by SDK level; onActivityResult
     * uses the same level ranges, so it calls the one that exists.
     */
    private var sixAboveClient: SixAboveClient? = null
    private var fiveAboveClient: FiveAboveClient? = null
    private var fiveBelowClient: FiveBelowClient? = null
    /**
     * Request code passed with the CAMERA permission request on API levels below 23 and compared
     * in onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_READ_CONTACTS = 111
    /**
     * Read from the "showBack" argument; when true the up button shows and the left label is
     * hidden.
     */
    internal var isBackable = false

    override fun getMenuId(): Int {
        return R.menu.trade
    }

    override fun getDisplayHomeAsUpEnabled(): Boolean {
        return isBackable
    }

    override fun getTitleId(): Int {
        return R.string.title_desc_topnews
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_tab_first
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(convertView: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(convertView, savedInstanceState)

        // Setting a listener, even an empty one, makes the overlay clickable, so taps on it are
        // consumed rather than passed to views beneath it.
        view!!.findViewById<FrameLayout>(R.id.fl_trade_broker_list).setOnClickListener(){}


        // initWebView looks views up through view!!, so it must run after super.onViewCreated.
        initWebView()

        // arguments!! throws when no Bundle was set; the empty catch then leaves isBackable at its
        // earlier value, false by default.
        try {
            isBackable = arguments!!.getBoolean("showBack", false)
            setDisplayHomeAsUpEnabled(isBackable)
        } catch (ex: Exception) {
        }

        if (isBackable) {
            view!!.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            // When the up button is hidden, this label switches brokers by calling showSelect.
            view!!.findViewById<TextView>(R.id.tv_left).text = "切换券商"
            view!!.findViewById<TextView>(R.id.tv_left).setOnClickListener {
                showSelect()
            }
        }

        // Uses replace rather than add, so a repeated onViewCreated leaves one BrokerListFragment
        // in R.id.content.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.content, BrokerListFragment())
                .commit()

    }

    /**
     * Also the fallback in loadState when no broker is saved.
     */
    fun showSelect() {
        view!!.findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.fl_trade_broker_list).visibility = View.VISIBLE
    }

    /**
     * Inside data?.run, this is the BrokerBean, so name and the url fields are its own, while view
     * and setTitle resolve to the fragment. Null data skips the block and the elvis calls
     * showSelect.
     */
    internal fun loadState(model: Int = MODE_TRADE, obj: String = "", data: BrokerBean? = null) {
        data?.run {
            view!!.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_trade_broker_list)?.visibility = View.GONE

            // Saving again on every load keeps this broker as the one getTradeBroker returns on
            // the next onResume.
            Store.getStore().saveTradeBroker(baseActivity, this)
            when (name) {
                null -> setTitle("交易")
                else -> {
                    setTitle(name)
                }
            }
            val url: String?
            when {
                model == MODE_TRADE -> url = this.urlTrade
                // urlBuy and urlSell are format patterns that take obj; a pattern ending in "%s"
                // with obj "A1" yields a URL ending in "A1".
                model == MODE_BUY -> url = this.urlBuy?.format(obj)
                model == MODE_SELL -> url = this.urlSell?.format(obj)
                model == MODE_CANCEL -> url = this.urlCancel
                else -> return
            }
            // A null URL, from a missing field or a null pattern, leaves the current page
            // unchanged.
            if (url != null) {
                view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
            }
        } ?: showSelect()
    }

    override fun onResume() {
        super.onResume()
        try {
            isBackable = arguments!!.getBoolean("showBack", false)
            setDisplayHomeAsUpEnabled(isBackable)
        } catch (ex: Exception) {
        }

        // With no arguments, obj becomes "" and the mode becomes MODE_TRADE, so a plain display
        // opens the trade page.
        val data = Store.getStore().getTradeBroker(baseActivity)
        val bundle = arguments
        val obj = bundle?.getString("obj", "") ?: ""
        val model = bundle?.getInt("mode", MODE_TRADE) ?: MODE_TRADE
        loadState(model, obj, data)
    }


    override fun onPause() {
        super.onPause()
        // Clears the companion flag that setArgs sets; it is shared by all instances.
        isReloadNeeded = false
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings = view!!.findViewById<WebView>(R.id.web_view).settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        // Replaced below by LOAD_DEFAULT; only the later cache mode takes effect.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.domStorageEnabled = true

        webSettings.javaScriptEnabled = true//允许使用js
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT//默认的缓存使用模式
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)

        webSettings.allowFileAccess = false//不允许访问文件
        webSettings.savePassword = false


        // Shown once during setup and hidden by onPageFinished; later page loads do not show it
        // again.
        view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Used below API 21: every link is loaded in the same WebView, and returning true
            // marks the navigation as handled here. On API 21 and above, the request overload
            // keeps the default behaviour.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                this@TradeFragment.view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Hides the progress layout after the first page finishes; the check skips the
                // change when it is already gone.
                if (this@TradeFragment.view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility != View.GONE)
                    this@TradeFragment.view!!.findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
            }
        }

        // API 23 and above get SixAboveClient with no permission request here; API 21–22 and older
        // levels also ask for CAMERA when the view is set up.
        if (Build.VERSION.SDK_INT >= 23) {
            sixAboveClient = SixAboveClient(baseActivity)
            view!!.findViewById<WebView>(R.id.web_view).webChromeClient = sixAboveClient
        } else if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 21) {
            this.fiveAboveClient = FiveAboveClient(baseActivity)
            view!!.findViewById<WebView>(R.id.web_view).webChromeClient = this.fiveAboveClient
            ActivityCompat.requestPermissions(
                    baseActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS)

        } else {
            this.fiveBelowClient = FiveBelowClient(baseActivity)
            view!!.findViewById<WebView>(R.id.web_view).webChromeClient = this.fiveBelowClient
            ActivityCompat.requestPermissions(
                    baseActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS)

        }

    }

    /**
     * action_size opens account opening selection; other items fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.action_size -> {
                OpenAccountSelectActivity.start(baseActivity)
                return true
            }
            else ->
                return super.onOptionsItemSelected(item)
        }
    }

    /**
     * requestCode is not checked or passed on; only resultCode and data reach the chrome client,
     * and any exception it throws is swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                this.sixAboveClient?.onActivityResult(resultCode, data)
            } else if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 21) {
                this.fiveAboveClient?.onActivityResult(resultCode, data)
            } else {
                this.fiveBelowClient?.onActivityResult(resultCode, data)
            }
        } catch (ex: Exception) {
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS
                && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    companion object {
        @JvmField
        val TAG = TradeFragment::class.java.simpleName

        /**
         * Modes run 0 to 3: TRADE 0, BUY 1, SELL 2, CANCEL 3. Each follows from the previous one,
         * and loadState maps each to a broker URL field.
         */
        @JvmField
        val MODE_TRADE = 0
        @JvmField
        var MODE_BUY = MODE_TRADE + 1
        @JvmField
        var MODE_SELL = MODE_BUY + 1
        @JvmField
        var MODE_CANCEL = MODE_SELL + 1
        /**
         * Lives in the companion, so one value is shared by every instance; setArgs sets it and
         * onPause clears it.
         */
        private var isReloadNeeded = false
        internal fun isReloadNeeded(): Boolean {
            return isReloadNeeded
        }

        internal fun setReloadNeeded(reloadNeeded: Boolean) {
            isReloadNeeded = reloadNeeded
        }
    }


    /**
     * Puts obj and mode into the arguments, creating a Bundle if there is none. They take effect
     * when onResume next calls loadState.
     */
    fun setArgs(obj: String, mode: Int) {
        isReloadNeeded = true
        var bundle = this.arguments
        if (bundle == null) {
            bundle = Bundle()
            this.arguments = bundle
        }
        bundle.putString("obj", obj)
        bundle.putInt("mode", mode)
    }

}
