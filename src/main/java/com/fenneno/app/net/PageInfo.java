/*
 * Serializable paging state that starts at page 1 with 20 per page and a total of zero.
 */
package com.fenneno.app.net;

import java.io.Serializable;

public class PageInfo implements Serializable {

    /**
     * 当前页号
     */
    public int page = 1;
    /**
     * 每页条数，默认为20
     */
    public int perPage = 20;
    /**
     * 总共有多少条记录
     */
    public int totalNum = 0;
}
