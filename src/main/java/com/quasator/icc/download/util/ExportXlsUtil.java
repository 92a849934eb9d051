/*
 * Builds an .xls workbook in memory with Apache POI HSSF. Row 0 holds the bold, centred headers,
 * each following row holds one array from datas, and the workbook comes back as bytes. The headers
 * array sets how many columns there are and how wide each one is.
 */
package com.quasator.icc.download.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel 工具 
 */
public class ExportXlsUtil {
	private static Logger logger = Logger.getLogger(ExportXlsUtil.class);
	
	/**
	 * 通过集合生成Excel内容
	 * @param datas 集合数据，每一数组为一行记录
	 * @param headers 头
	 * @param columnWidths xls列宽
	 * @return xls 内容
	 */
	public static byte[] createXlsFileContent(List<String[]> datas, String[] headers, int [] columnWidths) {

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		HSSFWorkbook workbook = new HSSFWorkbook();
		
		try {
			int rows = datas.size();
			
			HSSFSheet sheet = workbook.createSheet();
			HSSFCellStyle tableHeaderStyle = workbook.createCellStyle();
			HSSFCellStyle tableBodyStyle = workbook.createCellStyle();
			HSSFFont headerFont = workbook.createFont();  
			HSSFFont bodyFont = workbook.createFont();  
			headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);  
			bodyFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);  
			tableHeaderStyle.setFont(headerFont);
			tableHeaderStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
			tableHeaderStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);  
			tableBodyStyle.setFont(bodyFont);
			tableBodyStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
			tableBodyStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER); 
			
			// 表头
			HSSFRow row = sheet.createRow(0);
			row.setHeightInPoints(20);

			// Headers decide the column count; a missing or too-short columnWidths gives the
			// remaining columns the default width of 8000.
			for (int i = 0; i < headers.length; i++) {
				HSSFCell cell = row.createCell(i);
				cell.setCellValue(headers[i]);
				cell.setCellStyle(tableHeaderStyle);

				if(null != columnWidths && 
						i <= columnWidths.length - 1){
					int length = columnWidths[i];
					// The factor is 20 / 0.05 = 400 per unit, e.g. a width of 20 gives 8000, the
					// same as the default.
					sheet.setColumnWidth(i, (int)(length * 20 /0.05));
				}else{
					sheet.setColumnWidth(i, 8000);
				}
			}

			// Data starts at row 1 because row 0 holds the headers, hence datas.get(j - 1).
			for (int j = 1; j <= rows; j++) {
				row = sheet.createRow(j);
				row.setHeightInPoints(18);
				String[] dataRow = datas.get(j - 1);
				// Cells stop at the shorter of the two lengths: with 3 headers, a 5-value row
				// fills 3 cells and a 2-value row fills 2.
				for (int k = 0; k < headers.length && k < dataRow.length; k++) {
					HSSFCell bodyCell = row.createCell(k);
					bodyCell.setCellValue(dataRow[k]);
					bodyCell.setCellStyle(tableBodyStyle);
				}
			}
			
			workbook.write(bOut);
			
		} catch (Exception e) {
			// Any failure, including null datas or headers, is logged, and no bytes are returned,
			// which the caller takes as a failed export.
			logger.error(e.getMessage());
			bOut.reset();
		}
		
		// The workbook is closed on both success and failure; a close error is only logged and
		// does not change the bytes returned.
		try {
			workbook.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return bOut.toByteArray(); 
	}
}
