/*
 * Serializable search entry with a query string, a page number and result fields. Equality and
 * hashing use only search, symbol and name, so pageNum, hits, index and the selection flag never
 * affect them.
 */
package com.fenneno.app.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SearchInfo implements Serializable {
    public SearchInfo(String search) {
        this.search = search;
    }

    public SearchInfo() {
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    int pageNum;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    String search;


    public String symbol;
    public String name;
    public int hits;
    public int index;

    /**
     * Left out of equals and hashCode, so toggling selection does not change whether two entries
     * are equal.
     */
    public boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchInfo that = (SearchInfo) o;

        // All three fields must match; a field that is null on both sides counts as matching.
        return eq(search, that.search)
                && eq(symbol, that.symbol)
                && eq(name, that.name);
    }

    boolean eq(String lv, String rv) {
        // Two nulls match; a null against a non-null value does not.
        return lv != null ? lv.equals(rv) : rv == null || rv.equals(lv);
    }

    @Override
    public int hashCode() {
        // Combines with factor 31; for example, field hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        int result = hashCode(search);
        result = 31 * result + hashCode(symbol);
        result = 31 * result + hashCode(name);
        return result;
    }

    int hashCode(String val) {
        // Null hashes to 0, the same as an empty string, so null and empty fields give equal
        // hashes even though eq treats them as different.
        return !TextUtils.isEmpty(val) ? val.hashCode() : 0;
    }
}
