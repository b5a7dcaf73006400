/*
 * Plain holder of a row index and an all-completed flag, each with a getter and setter, with no
 * checks or logic.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task;

public class Result4DealChildTask {
	private int rowIdx;
	private boolean isAllCompleted;
	public int getRowIdx() {
		return rowIdx;
	}
	public void setRowIdx(int rowIdx) {
		this.rowIdx = rowIdx;
	}
	public boolean isAllCompleted() {
		return isAllCompleted;
	}
	public void setAllCompleted(boolean isAllCompleted) {
		this.isAllCompleted = isAllCompleted;
	}
}
