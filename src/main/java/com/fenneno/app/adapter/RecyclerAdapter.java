/*
 * onCreateViewHolder uses the three-argument creator when it is set, and otherwise calls the
 * four-argument creator with a row already inflated from layoutId. onBindViewHolder gives each
 * holder its item and position and sets the row's click listener. dataList is held by reference,
 * so after changes made through getDataList or setDataList the caller still has to notify the
 * adapter.
 */
package com.fenneno.app.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * RecyclerView adapter over dataList. Holders come from the creator given to the constructor:
 * either with a row view already inflated from layoutId, or with the parent only (the creator
 * inflates through getView). A row click is passed to onItemClick with the row's position.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder<T>> {

    private final Context mCtx;
    private int layoutId;
    /**
     * Each constructor sets one of the two creators and leaves the other null.
     */
    private Function4<RecyclerAdapter<T>, View, ViewGroup, Integer, RecyclerHolder<T>> viewCreator;
    private Function3<RecyclerAdapter<T>, ViewGroup, Integer, RecyclerHolder<T>> parentCreator;

    private List<T> dataList = new ArrayList<>();

    private Function2<View, Integer, Unit> onItemClick;

    public RecyclerAdapter(Context ctx, @LayoutRes int layoutId,
                           Function4<RecyclerAdapter<T>, View, ViewGroup, Integer, RecyclerHolder<T>> creator) {
        this.mCtx = ctx;
        this.layoutId = layoutId;
        this.viewCreator = creator;
    }

    public RecyclerAdapter(Context ctx, Function3<RecyclerAdapter<T>, ViewGroup, Integer, RecyclerHolder<T>> creator) {
        this.mCtx = ctx;
        this.parentCreator = creator;
    }

    /**
     * Inflating with attachToRoot false gives the row the parent's layout params but leaves adding
     * it to RecyclerView.
     */
    public View getView(@LayoutRes int layoutId, ViewGroup parent) {
        return LayoutInflater.from(mCtx).inflate(layoutId, parent, false);
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public Function2<View, Integer, Unit> getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(Function2<View, Integer, Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public RecyclerHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is checked first because the parent-only constructor leaves viewCreator null and
        // layoutId 0.
        if (parentCreator != null) {
            return parentCreator.invoke(this, parent, viewType);
        }
        return viewCreator.invoke(this, getView(layoutId, parent), parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerHolder<T> holder, int position) {
        holder.setData(holder.itemView, dataList.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                // The position is read when the click happens, not when the row was bound, so a
                // row that has moved reports its current index; during a removal this can be
                // NO_POSITION, which is -1.
                onItemClick.invoke(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from setDataList counts as empty here.
        return dataList == null ? 0 : dataList.size();
    }
}
