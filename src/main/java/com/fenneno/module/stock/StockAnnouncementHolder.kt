/*
 * Binds one announcement bean to a list row: its title, its timestamp reformatted for display, a
 * fixed label, and a PDF icon. The four views are looked up once in the constructor and reused by
 * each setData call.
 */
package com.fenneno.module.stock

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fenneno.app.R
import com.fenneno.app.adapter.RecyclerHolder

import java.text.ParseException
import java.text.SimpleDateFormat

import service.dzh.model.StockAnnouncemtBean

class StockAnnouncementHolder(convertView: View) : RecyclerHolder<StockAnnouncemtBean>(convertView) {
    val tvTitle: TextView = convertView.findViewById(service.dzh.R.id.tv_title) as TextView
    val tvTime: TextView = convertView.findViewById(R.id.tv_time) as TextView
    val tvForm: TextView = convertView.findViewById(R.id.tv_form) as TextView
    val ivPdf: ImageView = convertView.findViewById(R.id.iv_pdf) as ImageView

    override fun setData(view: View, data: StockAnnouncemtBean, position: Int) {
        tvTitle.text = data.Title
        try {
            // Raw date comes as yyyyMMddHHmmss; shown as yyyy/MM/dd HH:mm
            val parse = SimpleDateFormat("yyyyMMddHHmmss").parse(data.Date)
            val format = SimpleDateFormat("yyyy/MM/dd HH:mm").format(parse)
            tvTime.text = format
        } catch (e: ParseException) {
            // When the date cannot be parsed, the time field is blanked instead of showing the raw
            // value.
            tvTime.text = ""
            e.printStackTrace()
        }

        tvForm.text = "查看全文"
        // The icon appears only when Context is nonempty, the same rule the fragment uses before
        // opening a PDF.
        if (data.Context.isEmpty()) {
            ivPdf.visibility = View.GONE
        } else {
            ivPdf.visibility = View.VISIBLE
        }
    }
}
