package com.fenneno.app.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Base RecyclerView holder keeping its root view; subclasses bind one T item in setData.
 */
abstract class RecyclerHolder<T>(val convertView: View) : RecyclerView.ViewHolder(convertView)
{
    abstract fun setData(view: View, data: T, position: Int)
}
