package com.vellelia.distro.tech.commons.basis.data;

/**
 * Stand-in for the host platform: one page of a search, with the number of records in all.
 */
public class PagingSearchResult<T> {
    private final int pageNo;
    private final int pageSize;
    private final long totalRecords;
    private T data;

    public PagingSearchResult(int pageNo, int pageSize, long totalRecords) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalRecords = totalRecords;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotalRecords() {
        return totalRecords;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
