/*
 * Shows a cancelable dialog listing the NewsdlBean items passed in through its arguments, with
 * each row a TextView whose prefix depends on the item's tag. newInstance packs the list, name and
 * code into the arguments Bundle, and onCreateDialog reads them back under the same keys, so the
 * keys in both places must match. Tapping a row opens a PDF for a tag 2 item with non-empty
 * context, or otherwise starts WebDataActivity with name and code, and then dismisses the dialog.
 */
package com.fenneno.module.userstock

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.android.frame.adapter.ListAdapter
import com.fenneno.app.R
import com.fenneno.app.activity.WebDataActivity
import com.fenneno.app.bean.NewsdlBean
import com.fenneno.app.utils.PdfUtil

import java.util.ArrayList

class DialogNewsdl : DialogFragment() {


    /**
     * Binds one NewsdlBean to a row; the inflated view is cast to TextView, so the root of
     * item_dialog_newsdl must be a TextView.
     */
    class ViewHolder : ListAdapter.ViewHolderBase<NewsdlBean>() {
        override fun createView(inflater: LayoutInflater): View {
            return inflater.inflate(R.layout.item_dialog_newsdl, null, false) as TextView
        }

        override fun showData(convertView: View, position: Int, itemData: NewsdlBean) {
            val view = convertView as TextView
            // Tag 2 picks the first prefix and every other tag value picks the second, which is
            // then prepended to the title with nothing in between.
            val prefix = if (itemData.tag == 2) {
                "公告："
            } else {
                "新闻："
            }
            view.text = "$prefix${itemData.title}"
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val array = arguments.getSerializable("array") as ArrayList<NewsdlBean>
        val name = arguments.getString("name")
        val code = arguments.getString("code")
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val convertView = inflater.inflate(R.layout.oh_dialog_newsdl, null)
        builder.setView(convertView).setCancelable(true)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        val adapter = ListAdapter(ListAdapter.ViewHolderCreator { ViewHolder() })
        adapter.dataList.addAll(array)
        val listView = convertView.findViewById(R.id.listView) as ListView
        listView.adapter = adapter
        // position indexes the same array that was copied into the adapter, so rows and beans line
        // up. The dialog closes after every tap, even when a tag 2 item has empty context and
        // nothing opens.
        listView.setOnItemClickListener { parent, view, position, id ->
            val bean = array[position]
            if (bean.tag == 2) { //公告
                if (bean.context.isNotEmpty())
                    PdfUtil.loadPdf(activity, bean.context)
            } else {
                WebDataActivity.start(activity, bean, name, code)
            }
            dialog.dismiss()
        }
        return dialog
    }

    companion object {

        /**
         * The keys "array", "name" and "code" must match the ones read in onCreateDialog.
         */
        @JvmStatic fun newInstance(array: ArrayList<NewsdlBean>, name: String, code: String) =
                DialogNewsdl().apply {
                    arguments = Bundle().apply {
                        putSerializable("array", array)
                        putString("name", name)
                        putString("code", code)
                    }
                }
    }

}
