/*
 * Shows a cancelable dialog that lists NewsdlBean items passed in through fragment arguments, and
 * sends a tapped item either to PdfUtil.loadPdf or to WebDataActivity. newInstance packs the list,
 * name and code into a Bundle. onCreateDialog reads them back with non-null assertions, so the
 * fragment must be created through newInstance. It then fills a ListAdapter whose ViewHolder draws
 * each row as a TextView, and dismisses the dialog after any item click.
 */
package com.fenneno.app.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.android.frame.adapter.ListAdapter
import com.fenneno.app.R
import com.fenneno.app.activity.WebDataActivity
import com.fenneno.app.bean.NewsdlBean
import com.fenneno.app.utils.PdfUtil

class DialogNewsdl : DialogFragment() {


    companion object {
        @JvmStatic
        fun newInstance(array: ArrayList<NewsdlBean>, name: String, code: String) = DialogNewsdl().apply {
            // Keeping the values in arguments rather than in fields lets the framework hand them
            // back when it recreates the fragment.
            arguments = Bundle().apply {
                putSerializable("array", array)
                putString("name", name)
                putString("code", code)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val array = arguments!!.getSerializable("array") as ArrayList<NewsdlBean>
        val name = arguments!!.getString("name")
        val code = arguments!!.getString("code")
        return AlertDialog.Builder(activity!!).run {
            val convertView = activity!!.layoutInflater.inflate(R.layout.notification_template_media_custom, null)
            setView(convertView)
            setCancelable(true)
            // The dialog is created before the click listener is set, so the listener can capture
            // it and dismiss it after a tap.
            val dialog = create()
            dialog.setCanceledOnTouchOutside(true)
            val adapter = ListAdapter(ListAdapter.ViewHolderCreator { ViewHolder() })
            adapter.dataList.addAll(array)
            val listView = convertView!!.findViewById<ListView>(R.id.listView)
            listView.adapter = adapter
            listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // This indexes the original array rather than the adapter, which gives the
                    // right item because the adapter was filled from the same list in the same
                    // order.
                    val bean = array[position]
                    if (bean.tag == 2) {
                        // An empty context skips loading, but the dialog is still dismissed below.
                        if (bean.context.isNotEmpty())
                            PdfUtil.loadPdf(activity!!, bean.context)
                    } else {
                        WebDataActivity.start(activity!!, bean, name, code)
                    }
                    dialog.dismiss()
                }
            }

            // The last expression of the run block is the value that onCreateDialog returns.
            dialog
        }
    }

    class ViewHolder : ListAdapter.ViewHolderBase<NewsdlBean>() {

        override fun createView(inflater: LayoutInflater): View {
            val view = inflater.inflate(R.layout.item_broker_open, null, false) as TextView
            return view
        }

        override fun showData(convertView: View, position: Int, itemData: NewsdlBean) {
            val tv = convertView as TextView
            // The prefix depends only on the tag: tag 2 gets one label and every other tag gets
            // the other, followed by the title.
            tv.text = (if (itemData.tag == 2) "公告：" else "新闻：") + itemData.title
        }

    }

}
