/*
 * Shows one security's quote header above a tab strip whose selected tab picks which chart child
 * fragment fills the chart area. `newInstance` stores the name and code as arguments. `onCreate`
 * turns them into ten per-index bundles, and `onViewCreated` binds the views and loads tab 0. Tab
 * clicks go through `onTabChanged` to `doTabChanged`, which swaps the child fragment. The sixth
 * tab instead opens a popup that picks one of five periods. While resumed, the fragment listens on
 * the event bus for quote data that refreshes the header and for `TabEvent`s that show or hide the
 * tab strip.
 */
package com.fenneno.module.stock

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.content.res.Configuration
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.android.frame.base.BaseFragment
import com.android.frame.util.BusProvider
import com.fenneno.app.R
import com.fenneno.app.events.TabEvent
import com.fenneno.app.utils.StockUtil

import kotlin.jvm.JvmOverloads

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import service.dzh.model.StkDataDetail

/**
 * Handles its own tab clicks: every view in `chart` uses this fragment as its click listener.
 */
class ChartFragmentN : BaseFragment(), View.OnClickListener {

    lateinit var tvName: TextView
    lateinit var tvCode: TextView
    lateinit var tvZuixinjia: TextView
    lateinit var tvZhangfu: TextView
    lateinit var tvHight: TextView
    lateinit var tvOpen: TextView
    lateinit var tvChengjiaoe: TextView
    lateinit var tvLow: TextView
    lateinit var tvHuanshou: TextView
    lateinit var tvChengjiaoliang: TextView
    lateinit var tvTitle: TextView

    lateinit var btnSwitchV: TextView
    lateinit var chartContent: FrameLayout

    lateinit var chatTabView: LinearLayout
    lateinit var llSub: LinearLayout

    /**
     * The order of these ids fixes each tab's position, and that position is the index used by
     * `chart`, `onTabChanged` and the `tab_chart_name` array.
     */
    internal var chartResId = intArrayOf(R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5, R.id.chart6)
    /**
     * Filled in `onViewCreated`; a slot stays null if its id is not found in the layout, so every
     * access uses `?.`.
     */
    internal var chart = arrayOfNulls<View>(6)
    internal var mBundles = ArrayList<Bundle>()
    /**
     * Selected tab position, 0 to 5; it becomes 5 only after a period is picked in the popup.
     */
    internal var curIndex = TYPE_MIN
    /**
     * Last period picked in the popup, 0 to 4; `onConfigurationChanged` uses it to reload bundle
     * `popIndex + 5`.
     */
    internal var popIndex = 0
    /**
     * 0 when `StockUtil.isStock(obj)` is true, else 1; any nonzero value hides the second tab.
     */
    internal var flag: Int = 0
    /**
     * Created on the first `showPopUp` and reused afterwards.
     */
    internal var popMenu: PopupWindow? = null

    var name: String? = null
    var obj: String? = null

    override fun getContainerViewId(): Int {
        return R.layout.fragment_chart_n
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the arguments set by `newInstance`; the same two keys are copied into every
        // chart bundle below.
        name = arguments.getString("ext.name")
        obj = arguments.getString("ext.obj")

        flag = if (StockUtil.isStock(obj)) {
            0
        } else {
            1
        }

        // Builds ten bundles, for indexes 0 to 9, so the five popup periods can use indexes 5 to
        // 9. Each bundle carries its own index, which the child chart receives through
        // `doTabChanged`.
        for (i in 0..TYPE_MIN_KLINE_60MIN) {
            val bundle = Bundle()
            bundle.putString("ext.name", name)
            bundle.putString("ext.obj", obj)
            bundle.putInt("index", i)
            mBundles.add(bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between `onResume` and `onPause`, so quote and tab events reach the two
        // subscribers only while the fragment is resumed.
        BusProvider.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        BusProvider.getInstance().unregister(this)
    }

    /**
     * Formats with the default locale; for example, a price of 12.3 with "%.2f" shows "12.30".
     */
    internal fun setPrice(tv: TextView, price: Any, format: String) {
        tv.text = String.format(format, price)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: StkDataDetail.Data.RepDataStkData?) {
        // A null event leaves the header as it was.
        if (data != null) {
            try {
                with(data) {
                    tvName.text = zhongWenJianCheng
                    tvCode.text = StockUtil.noPrefixCode(obj)
                    StockUtil.setZuiXinJiaText(tvZuixinjia, zuiXinJia, zhangFu, shiFouTingPai, "-")
                    StockUtil.setFlip(tvZhangfu, zhangFu, shiFouTingPai)
                    setPrice(tvHight, zuiGaoJia, "%.2f")
                    setPrice(tvLow, zuiDiJia, "%.2f")
                    setPrice(tvOpen, kaiPanJia, "%.2f")
                    val hs = getHuanShou()
                    // "%s%%" appends a literal percent sign, so a turnover value of 1.5 displays
                    // as "1.5%".
                    setPrice(tvHuanshou, hs, "%s%%")
                    StockUtil.setChengJiaoLiangText(tvChengjiaoliang, chengJiaoLiang, shiFouTingPai)
                    StockUtil.setChengJiaoEText(tvChengjiaoe, chengJiaoE, shiFouTingPai)
                }
            } catch (e: Exception) {
                // A failure part way through leaves earlier fields updated and later ones
                // unchanged; the error is only logged.
                Log.e(TAG, "Failed to update quote header", e)
            }
        }
    }

    override fun onViewCreated(convertView: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(convertView, savedInstanceState)
        convertView?.apply {
            llSub = findViewById(R.id.ll_sub) as LinearLayout
            tvName = findViewById(R.id.tv_name) as TextView
            tvCode = findViewById(R.id.tv_code) as TextView
            tvZuixinjia = findViewById(R.id.tv_zuixinjia) as TextView
            tvZhangfu = findViewById(R.id.tv_zhangfu) as TextView
            tvHight = findViewById(R.id.tv_hight) as TextView
            tvOpen = findViewById(R.id.tv_open) as TextView
            tvChengjiaoe = findViewById(R.id.tv_chengjiaoe) as TextView
            tvLow = findViewById(R.id.tv_low) as TextView
            tvHuanshou = findViewById(R.id.tv_huanshou) as TextView
            tvChengjiaoliang = findViewById(R.id.tv_chengjiaoliang) as TextView

            btnSwitchV = findViewById(R.id.btn_switch_v) as TextView
            chartContent = findViewById(R.id.chart_content) as FrameLayout

            chatTabView = findViewById(R.id.chat_tab_view) as LinearLayout
            tvTitle = findViewById(service.dzh.R.id.tv_title) as TextView

            // The secondary row is shown only in landscape, and `onConfigurationChanged` repeats
            // this check after rotation.
            llSub.visibility = with(baseActivity!!) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
            }

            // Shows the raw name and code from the arguments until the first quote event replaces
            // the code with `StockUtil.noPrefixCode(obj)`.
            tvName.text = name
            tvCode.text = obj

            // Each tab gets its title from `tab_chart_name` at the same position, so that array
            // needs at least six entries.
            for(i in 0 until chartResId.size) {
                chart[i] = findViewById(chartResId[i])
                chart[i]?.findViewById<View>(service.dzh.R.id.tv_title)?.let {
                    when (it) {
                        is TextView -> it.text = this@ChartFragmentN.resources.getStringArray(R.array.tab_chart_name)[i]
                    }
                }
                chart[i]?.setOnClickListener(this@ChartFragmentN)
            }

            // When `flag` is nonzero the 5-day tab is hidden, but its position stays 1.
            if (flag != 0) {
                chart[TYPE_MIN_5DAY]?.visibility = View.GONE
            }

            // Forces portrait; this triggers `onConfigurationChanged` only if the activity handles
            // orientation changes itself.
            findViewById<View>(R.id.btn_switch_v).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var activity = baseActivity!!
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            })

            // `force` makes tab 0 load even though `curIndex` already starts at 0.
            onTabChanged(0, true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // The current chart is rebuilt from scratch after rotation. curIndex 5 reloads
        // the bundle of the period the popup last chose.
        doTabChanged(if (curIndex == 5) popIndex + 5 else curIndex, true)
        // Assumes the platform never passes a null configuration here; a null would throw.
        llSub.visibility = with(newConfig!!) {
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    override fun onClick(view: View) {
        // Ids that match no tab fall back to position 0, the minute chart.
        onTabChanged(getChartId(view.id), false)
    }

    fun onTabChanged(index: Int, force: Boolean) {
        // 第6个标签为分钟K线，点击弹出周期选择
        if (index == 5) {
            // Tab 5 leaves `curIndex` and the selection untouched here; they change only when a
            // period is picked in the popup.
            showPopUp(chart[index])
        } else if (curIndex != index || force) {
            chart[curIndex]?.isSelected = false
            chart[index]?.isSelected = true
            doTabChanged(index, false)
            curIndex = index
            // `index` cannot be 5 in this branch, so this always runs and resets the sixth tab's
            // title to its default after a period title was shown.
            if (curIndex != 5) {
                chart[5]?.findViewById<View>(service.dzh.R.id.tv_title)?.let {
                    when(it) {
                        is TextView -> it.text = resources.getStringArray(R.array.tab_chart_name)[5]
                    }
                }
            }
        }
    }

    /**
     * Compares against the ids of the bound tab views rather than `chartResId` directly, so null
     * slots are skipped.
     */
    fun getChartId(id: Int): Int {
        for(i in 0 until chartResId.size) {
            chart[i]?.let {
                if (it.id == id) {
                    return i
                }
            }
        }

        return 0
    }

    @JvmOverloads
    fun doTabChanged(index: Int, force: Boolean = false) {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        // Existing children are found by tag, so switching among indexes served by the same class
        // reuses one instance.
        var fgMin = fm.findFragmentByTag(ChartMinFragment.TAG) as? ChartMinFragment
        var fgMin5Day = fm.findFragmentByTag(Chart5DayFragment.TAG) as? Chart5DayFragment
        var fgKLine = fm.findFragmentByTag(ChartKLineFragment.TAG) as? ChartKLineFragment

        var fr: Fragment

        if (index == TYPE_MIN) {
            // A new fragment gets an empty Bundle first so that `putAll` below has a target; with
            // `force` a fresh instance replaces any existing one.
            if (fgMin == null || force) {
                fgMin = ChartMinFragment()
                fgMin.arguments = Bundle()
            }

            fr = fgMin
            // `putAll` overwrites existing keys, so a reused fragment's "index" takes the new
            // tab's value.
            fgMin.arguments.putAll(mBundles[index])
            ft.replace(R.id.chart_content, fr, ChartMinFragment.TAG)
            ft.commit()
            return
        }

        if (index == TYPE_MIN_5DAY) {
            if (fgMin5Day == null || force) {
                fgMin5Day = Chart5DayFragment()
                fgMin5Day.arguments = Bundle()
            }

            fr = fgMin5Day
            fr.arguments.putAll(mBundles[index])
            ft.replace(R.id.chart_content, fr, Chart5DayFragment.TAG)
            ft.commit()
            return
        }

        // Every index other than 0 and 1 falls through to the K-line child: 2 to 4 from the tabs
        // and 5 to 9 from the popup.
        if (fgKLine == null || force) {
            fgKLine = ChartKLineFragment()
            fgKLine.arguments = Bundle()
        }

        fr = fgKLine
        fr.arguments.putAll(mBundles[index])
        ft.replace(R.id.chart_content, fr, ChartKLineFragment.TAG)
        ft.commit()
        // Only the K-line child is refreshed here, because it is the one reused across different
        // periods. `commit` only schedules the replace, so this call runs before the transaction
        // executes.
        fgKLine.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun callBack(event: TabEvent) {
        // The tab strip uses `GONE`, not `INVISIBLE`, so it takes no space while hidden.
        if (event.visibility) {
            chatTabView.visibility = View.VISIBLE
        } else {
            chatTabView.visibility = View.GONE
        }
    }

    fun showPopUp(v: View?) {
        if (v == null) {
            return
        }

        if (popMenu == null) {
            val contentView = View.inflate(baseActivity, R.layout.pop_select_mins, null)
            // The popup's width follows the anchor tab, and it is reset to the anchor's current
            // width before each show below.
            popMenu = PopupWindow(contentView, v.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)

            popMenu?.apply {
                setTouchable(true)
                isFocusable = true
                isOutsideTouchable = true
                // A background drawable is set so that outside touches can dismiss the popup.
                setBackgroundDrawable(ColorDrawable(0))
            }
        }

        val popView = popMenu?.contentView

        // Looked up on every show; ids missing from `pop_select_mins` leave null slots that are
        // skipped by `?.`.
        val textViews = arrayOfNulls<TextView>(5)
        textViews[0] = popView?.findViewById(R.id.tv_1m) as? TextView
        textViews[1] = popView?.findViewById(R.id.tv_5m) as? TextView
        textViews[2] = popView?.findViewById(R.id.tv_15m) as? TextView
        textViews[3] = popView?.findViewById(R.id.tv_30m) as? TextView
        textViews[4] = popView?.findViewById(R.id.tv_60m) as? TextView

        val title = arrayOf("1分钟", "5分钟", "15分钟", "30分钟", "60分钟")
        for(i in 0 until title.size) {
            val textView = textViews[i]
            textView?.text = title[i]
            // The tag stores the period's position so the click handler can recover it; for
            // example, the 15-minute label has tag 2 and loads bundle 7.
            textView?.tag = i

            textView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val index = textView.tag as Int
                    // Loads the chart before updating state, then records the period, relabels the
                    // sixth tab with it and makes it the selected tab.
                    doTabChanged(index + 5, false)
                    popIndex = index
                    (chart[5]?.findViewById<View>(service.dzh.R.id.tv_title) as TextView).text = title[index]
                    chart[curIndex]?.isSelected = false
                    chart[5]?.isSelected = true
                    curIndex = 5
                    popMenu?.dismiss()
                }
            })
        }

        // 设置背景透明度
        val attributes = baseActivity?.window?.attributes
        // Dims the whole window to 70% while the popup is open; the dismiss listener below
        // restores full opacity.
        attributes?.alpha = 0.7f
        baseActivity?.window?.attributes = attributes

        // popWindow消失时背景透明度恢复
        popMenu?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val lp = baseActivity?.window?.attributes
                lp?.alpha = 1.0f
                baseActivity?.window?.attributes = lp
            }
        })

        // Positions the popup directly under the anchor in screen coordinates: left edge at the
        // anchor's x, top at its bottom edge.
        val location = IntArray(2)
        v.getLocationOnScreen(location)

        popMenu?.width = v.width
        popMenu?.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.height)
    }

    companion object {
        val TAG: String = ChartFragmentN::class.java.simpleName

        /**
         * Tab and bundle indexes; 0 and 1 pick the minute and 5-day children, and all others pick
         * the K-line child.
         */
        val TYPE_MIN = 0
        val TYPE_MIN_5DAY = 1
        val TYPE_MIN_KLINE = 2
        val TYPE_MIN_KLINE_DAY = 3
        val TYPE_MIN_KLINE_WEEK = 4
        val TYPE_MIN_KLINE_MONTH = 5
        val TYPE_MIN_KLINE_5MIN = 6
        val TYPE_MIN_KLINE_15MIN = 7
        val TYPE_MIN_KLINE_30MIN = 8
        val TYPE_MIN_KLINE_60MIN = 9

        /**
         * Uses the same "ext.name" and "ext.obj" keys that `onCreate` reads.
         */
        fun newInstance(name: String, obj: String): ChartFragmentN {
            val fragment = ChartFragmentN()

            with(Bundle()) {
                putString("ext.name", name)
                putString("ext.obj", obj)
                fragment.arguments = this
            }

            return fragment
        }
    }
}
