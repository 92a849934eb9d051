package com.quasator.icc.download.panel;

/**
 * 表格选中行事件回调
 *
 */
public interface ITableSelectRowCallBack {

	/**
	 * 选中的行
	 * @param rows
	 */
	public void selectRows(int[] rows);
}
