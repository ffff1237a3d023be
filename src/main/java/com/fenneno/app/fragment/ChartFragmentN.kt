/*
 * Shows a quote header for one instrument and a row of chart tabs, where picking a tab swaps the
 * child chart fragment shown in one container. onCreate reads "ext.name" and "ext.obj" and copies
 * them into ten per-index bundles, and doTabChanged passes the bundle for the chosen index to that
 * child. Quote data arrives over the event bus only between onResume and onPause, and it fills the
 * header views bound in onViewCreated. The sixth tab opens a popup whose five entries map to chart
 * indices 5 to 9. curIndex and popIndex keep that choice so a configuration change can rebuild the
 * same chart.
 */
package com.fenneno.app.fragment

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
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

class ChartFragmentN : BaseFragment(), View.OnClickListener {

    lateinit var llSub: LinearLayout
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

    lateinit var btnSwitchV: TextView
    lateinit var chartContent: FrameLayout
    lateinit var chatTabView: LinearLayout
    lateinit var tvTitle:TextView

    /**
     * These are the six tab view ids. Position i here is the chart index used by onTabChanged,
     * getChartId and the TYPE_ constants 0 to 5.
     */
    internal var chartResId = intArrayOf(R.id.chart_content,
            R.id.chat_tab_view,
            R.id.chart1,
            R.id.chart2,
            R.id.chart3,
            R.id.chart4)

    /**
     * This runs parallel to chartResId and is filled in onViewCreated. A slot stays null if the
     * layout lacks that id, which is why every use goes through ?.
     */
    internal var chart = arrayOfNulls<View>(chartResId.size)

    /**
     * Index of the selected tab, 0 to 5. It is 5 whenever a popup entry is the active chart.
     */
    internal var curIndex = 0

    /**
     * Last chart index picked from the popup, 5 to 9. It is read only when curIndex is 5, so
     * rotation restores that exact interval.
     */
    private var popIndex = TYPE_MIN_KLINE_MONTH

    /**
     * Built on the first showPopUp and reused afterwards.
     */
    internal var popMenu: PopupWindow? = null


    var name: String? = null
    var obj: String? = null
    /**
     * 0 when StockUtil.isStock accepts obj, otherwise 1. A non-zero value hides tab 1 in
     * onViewCreated.
     */
    internal var flag = 0
    /**
     * Ten bundles, one per chart index 0 to 9. Each holds name, obj and its own "index", so a
     * reused child fragment can be retargeted by merging a different bundle.
     */
    internal var mBundles: ArrayList<Bundle> = ArrayList()

    override fun getContainerViewId(): Int {
        return R.layout.face_camera2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = arguments.getString("ext.name")
        obj = arguments.getString("ext.obj")
        flag = if (StockUtil.isStock(obj)) 0 else 1

        // The loop covers 0..9, matching TYPE_MIN through TYPE_MIN_KLINE_60MIN. Any index passed
        // to doTabChanged must stay inside it.
        for (i in 0..9) {
            var bundle: Bundle? = null
            bundle = Bundle()
            bundle!!.putString("ext.name", name)
            bundle.putString("ext.obj", obj)
            bundle.putInt("index", i)
            mBundles.add(bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering only while resumed means events never reach views before onViewCreated has
        // set the lateinit fields.
        BusProvider.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        BusProvider.getInstance().unregister(this)
    }

    /**
     * Formats price with a String.format pattern. For example "%.2f" with 10.5 gives "10.50", and
     * "%s%%" with 3.2 gives "3.2%". A value that does not match the pattern throws, which onEvent
     * catches.
     */
    internal fun setPrice(tv: TextView, price: Any, format: String) {
        val string = String.format(format, price)
        tv.text = string
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: StkDataDetail.Data.RepDataStkData?) {
        // A null payload is ignored. If any setter throws, the fields after it keep their old text
        // and the error is logged.
        if (data != null) {
            try {
                tvName.setText(data.zhongWenJianCheng)
                tvCode.setText(StockUtil.noPrefixCode(data.obj))

                StockUtil.setZuiXinJiaText(tvZuixinjia, data.zuiXinJia, data.zhangFu, data.shiFouTingPai, "-")
                StockUtil.setFlip(tvZhangfu, data.zhangFu, data.shiFouTingPai)

                setPrice(tvHight, data.zuiGaoJia, "%.2f")
                setPrice(tvLow, data.zuiDiJia, "%.2f")
                setPrice(tvOpen, data.kaiPanJia, "%.2f")

                val huanshou = data.huanShou
                setPrice(tvHuanshou, huanshou, "%s%%")

                StockUtil.setChengJiaoLiangText(tvChengjiaoliang, data.chengJiaoLiang, data.shiFouTingPai)
                StockUtil.setChengJiaoEText(tvChengjiaoe, data.chengJiaoE, data.shiFouTingPai)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to update quote header", e)

            }

        }
    }

    override fun onViewCreated(convertView: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(convertView, savedInstanceState)
        if (convertView == null) return

        llSub = convertView.findViewById(R.id.CARDImageBG) as LinearLayout
        tvName = convertView.findViewById(R.id.tv_name) as TextView
        tvCode = convertView.findViewById(R.id.CARDImageView) as TextView

        tvZuixinjia = convertView.findViewById(R.id.ll_sub) as TextView
        tvZhangfu = convertView.findViewById(R.id.tv_code) as TextView

        tvHight = convertView.findViewById(R.id.tv_zuixinjia) as TextView
        tvOpen = convertView.findViewById(R.id.tv_zhangfu) as TextView

        tvChengjiaoe = convertView.findViewById(R.id.tv_hight) as TextView
        tvLow = convertView.findViewById(R.id.tv_open) as TextView

        tvHuanshou = convertView.findViewById(R.id.tv_chengjiaoe) as TextView
        tvChengjiaoliang = convertView.findViewById(R.id.tv_low) as TextView

        btnSwitchV = convertView.findViewById(R.id.tv_huanshou) as TextView
        chartContent = convertView.findViewById(R.id.tv_circulation_value) as FrameLayout
        chatTabView = convertView.findViewById(R.id.iv_scanline) as LinearLayout
        tvTitle=convertView.findViewById(R.id.tv_title) as TextView


        val activity = baseActivity!!

        // Initial visibility of llSub follows the current orientation. onConfigurationChanged
        // keeps it in step afterwards.
        llSub.setVisibility(if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE)

        // These show the raw arguments until the first quote event replaces them with the short
        // name and unprefixed code.
        tvName.setText(name)
        tvCode.setText(obj)


        // Each tab gets its label from tab_chart_name at the same position, so that array needs at
        // least six entries.
        for (i in chartResId.indices) {
            chart[i] = convertView.findViewById(chartResId[i])
            (chart[i]?.findViewById(R.id.tv_title) as? TextView)?.text = resources.getStringArray(R.array.tab_chart_name)[i]
            chart[i]?.setOnClickListener(this)
        }


        // For instruments that are not stocks, tab 1 is hidden. It can then only be reached
        // through a forced rebuild when curIndex is already 1.
        if (flag != 0) {
            chart[1]?.visibility = View.GONE
        }
        // This tap only forces portrait. The resulting configuration change then rebuilds the
        // chart and hides llSub.
        convertView.findViewById(R.id.tv_huanshou).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val act = baseActivity!!
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })
        // force is needed because curIndex already starts at 0, so without it the same-tab check
        // would skip the initial selection and fragment setup.
        onTabChanged(0, true)

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds with force so the child is recreated for the new layout. If the popup tab is
        // active, popIndex chooses the interval, so a saved 30-minute entry (popIndex 8) gives
        // doTabChanged(8, true).
        doTabChanged(if (curIndex == TYPE_MIN_KLINE_MONTH) popIndex else curIndex, true)

        llSub.setVisibility(if (newConfig!!.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE)
    }


    override fun onClick(view: View) {
        // An id with no matching tab maps to 0, which selects the first tab.
        onTabChanged(getChartId(view.id), false)
    }

    /**
     * Index 5 never switches directly. It only opens the popup, and the switch happens when an
     * entry is tapped. force only skips the same-tab check; doTabChanged is still called without
     * its own force.
     */
    fun onTabChanged(index: Int, force: Boolean) {
        if (index == ChartFragmentN.TYPE_MIN_KLINE_MONTH)
            showPopUp(chart[5])
        else if (curIndex != index || force) {
            chart[curIndex]?.isSelected = false
            chart[index]?.isSelected = true
            doTabChanged(index)
            curIndex = index

            // This branch is only reached for indices other than 5, so it always puts back the
            // default label on tab 5, replacing any interval name the popup wrote.
            if(curIndex != 5) {
                (chart[5]?.findViewById(R.id.tv_title) as? TextView)?.text = resources.getStringArray(R.array.tab_chart_name)[5]
            }
        }
    }

    fun getChartId(id: Int): Int {
        for (i in chartResId.indices)
            if (chart[i]?.id == id)
                return i
        return 0
    }

    @JvmOverloads
    fun doTabChanged(index: Int, force: Boolean = false) {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()

        var fgMin: ChartMinFragment? = fm.findFragmentByTag(ChartMinFragment.TAG) as? ChartMinFragment
        var fgMin5Day: Chart5DayFragment? = fm.findFragmentByTag(Chart5DayFragment.TAG) as? Chart5DayFragment
        var fgKline: ChartKLineFragment? = fm.findFragmentByTag(ChartKLineFragment.TAG) as? ChartKLineFragment


        if (index == TYPE_MIN) {
            if (fgMin == null || force) {
                fgMin = ChartMinFragment()
                fgMin.setArguments(Bundle())
            }

            fgMin.getArguments().putAll(mBundles[index])

            ft.replace(R.id.tv_circulation_value, fgMin, ChartMinFragment.TAG)

            ft.commit()

        } else if (index == TYPE_MIN_5DAY) {
            if (fgMin5Day == null || force) {
                fgMin5Day = Chart5DayFragment()
                fgMin5Day.setArguments(Bundle())
            }
            fgMin5Day.getArguments().putAll(mBundles[index])

            ft.replace(R.id.tv_circulation_value, fgMin5Day, Chart5DayFragment.TAG)
            ft.commit()
        } else {

            if (fgKline == null || force) {
                fgKline = ChartKLineFragment()
                fgKline.setArguments(Bundle())
            }

            fgKline.getArguments().putAll(mBundles[index])

            ft.replace(R.id.tv_circulation_value, fgKline,
                    ChartKLineFragment.TAG)
            ft.commit()

            // commit only schedules the transaction, so refresh runs on the fragment object before
            // the replace has been executed.
            fgKline.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun callBack(event: TabEvent) {
        // Lets other screens show or hide the tab bar through a TabEvent.
        if (event.visibility) {
            chatTabView.visibility = View.VISIBLE
        } else {
            chatTabView.visibility = View.GONE
        }
    }

    fun showPopUp(v: View?) {
        if (v == null) return
        var popView: View? = null
        // The window is sized to the anchor's width and uses a transparent background, so taps
        // outside it dismiss it.
        if (popMenu == null) {
            popView = View.inflate(baseActivity, R.layout.pass_guard_window, null)
            popMenu = PopupWindow(popView!!, v.width, WindowManager.LayoutParams.WRAP_CONTENT, true)
            popMenu?.setTouchable(true)
            popMenu?.setFocusable(true)
            popMenu?.setOutsideTouchable(true)
            popMenu?.setBackgroundDrawable(ColorDrawable(0))
        }
        popView = popMenu?.getContentView()
        val textViews = arrayOfNulls<TextView>(5)
        textViews[0] = popView?.findViewById(R.id.tv_sell) as? TextView
        textViews[1] = popView?.findViewById(R.id.tv_1m) as? TextView
        textViews[2] = popView?.findViewById(R.id.tv_5m) as? TextView
        textViews[3] = popView?.findViewById(R.id.tv_15m) as? TextView
        textViews[4] = popView?.findViewById(R.id.tv_30m) as? TextView

        val title = arrayOf("1分钟", "5分钟",
                "15分钟", "30分钟", "60分钟")
        // Entry i is tagged i and maps to chart index i + 5. For example, the third entry maps to
        // 7, which equals TYPE_MIN_KLINE_15MIN.
        for (i in title.indices) {
            val textView = textViews[i]
            if (textView != null) {
                textView.text = title[i]
                textView.tag = i
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val indx = textView.tag as Int

                        // popup entries map to chart indices starting at 5
                        doTabChanged(indx + 5)

                        (chart[5]?.findViewById(R.id.tv_title) as TextView).text = title[indx]

                        // Selection is moved by hand here because onTabChanged would reopen the
                        // popup for index 5 instead of switching.
                        chart[curIndex]?.isSelected = false
                        chart[5]?.isSelected = true
                        curIndex = 5
                        popIndex = indx + 5

                        popMenu?.dismiss()
                    }
                })
            }
        }

        // Dims the host window to 70% opacity while the popup is open. The dismiss listener puts
        // it back to fully opaque.
        val lp = baseActivity?.window?.attributes
        lp?.alpha = 0.7f

        baseActivity?.window?.attributes = lp

        popMenu?.setOnDismissListener {
            val lp = baseActivity?.window?.attributes
            lp?.alpha = 1f
            baseActivity?.window?.attributes = lp
        }

        val local = IntArray(2)
        v.getLocationOnScreen(local)

        popMenu?.width = v.width

        // Places the popup just under the anchor. An anchor at screen (40, 300) with height 80
        // puts it at (40, 380).
        popMenu?.showAtLocation(v, Gravity.NO_GRAVITY, local[0], local[1] + v.height)

    }

    companion object {
        val TAG = ChartFragmentN::class.java.simpleName
        /**
         * These constants are indices into both chart and mBundles. Values from 5 up are reached
         * only through the popup.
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
         * Stores name and obj under the keys that onCreate reads back.
         */
        fun newInstance(name: String, obj: String): ChartFragmentN {
            val fragment = ChartFragmentN()
            val bundle = Bundle()
            bundle.putString("ext.name", name)
            bundle.putString("ext.obj", obj)
            fragment.arguments = bundle
            return fragment
        }
    }


}
