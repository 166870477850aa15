/*
 * Sends a list of string rows to an HTTP response as a downloadable file. Either public output
 * overload checks the name, type and data, resets the response if it is not yet committed, and
 * sets an attachment header and a content type chosen by extension. It then hands off to
 * outputXLS, which writes one jxl worksheet, or to outputTXT, which prints one line per row. Both
 * writers blank three fixed date strings in place, so they change the caller's arrays. An
 * unrecognised type gets only the header and no body.
 */
package com.landerex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 文件下载接口类
 */
public class IOFunctions {
	/**
	 * Shared instance handed out by getInstance; the class keeps no state of its own.
	 */
	public static IOFunctions ioFunctions = new IOFunctions();
	
	/**
	 * 获取实例
	 */
	public static IOFunctions getInstance(){
		return ioFunctions;
	}
	
	/**
	 * 文件导出
	 * @param response
	 * @param fileName 文件名
	 * @param data 数据[字符数组]
	 * @param type 文件后缀类型 
	 */
	public void output(HttpServletResponse response, String fileName, ArrayList<String[]> data, String type) {
		output(response, fileName, data, type, "数据");
	}
	
	/**
	 * 文件导出
	 * @param response
	 * @param fileName 文件名
	 * @param data 数据[字符数组]
	 * @param type 文件后缀类型 
	 * @param sheetLabel 工作表名称
	 */
	public void output(HttpServletResponse response, String fileName, ArrayList<String[]> data, String type, String sheetLabel) {
		if(CF.isNNull(fileName) && CF.isNNull(type)){
			if(data != null && data.size() > 0){
				if(!response.isCommitted()) {
	    			// Drops earlier buffered headers and content; reset is skipped after commit
	    			// because it would throw there.
	    			response.reset();
				}
	    		// For example, "report" with type "csv" downloads as report.csv.
	    		response.addHeader("Content-Disposition", "attachment;filename=\"" + fileName + "." + type + "\"");
	    		if(type.equals("txt")){
	    			response.setContentType("text/plain");
	    			outputTXT(response, data);
	    		}else if(type.equals("csv")){
	    			response.setContentType("text/comma-separated-values");
	    			outputTXT(response, data);
	    		}else if(type.equals("xls")){
	    			response.setContentType("application/vnd.ms-excel");
	    			outputXLS(response, data, sheetLabel);
	    		}else if(type.equals("vcf")){
	    			response.setContentType("text/html;charset=GBK");
	    			outputTXT(response, data);
	    		}else if(type.equals("hot")){
	    			response.setContentType("text/plain");
	    			outputTXT(response, data);
	    		}
			}
		}
	}
	
	/**
	 * excel导出
	 * @param response
	 * @param data 数据
	 */
	private void outputXLS(HttpServletResponse response, ArrayList<String[]> data, String sheetLabel) {
		try {
			OutputStream output = response.getOutputStream();
			WritableWorkbook wwb = Workbook.createWorkbook(output);
			// 创建一个工作表
			WritableSheet ws = wwb.createSheet(sheetLabel, 0);
			// Row index idx becomes the sheet row and j the column, so data.get(2)[1] lands in
			// column 1, row 2.
			for (int idx = 0; data != null && idx < data.size(); idx++) {
				String[] arr = data.get(idx);
				for(int j = 0; arr != null && j < arr.length; j++){
					if ("1900-01-01 00:00:00.0".equals(arr[j]) 
							|| "1900-01-01".equals(arr[j]) 
							|| "1900-1-1".equals(arr[j])) {
						arr[j] = "";
					}
					Label labelCell = new Label(j, idx, arr[j]);
					ws.addCell(labelCell);
				}
			}
			// The workbook must be written before it is closed, then flushBuffer commits the
			// response.
			wwb.write();
			wwb.close();
			response.flushBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 文本导出
	 * @param response
	 * @param data 数据
	 */
	private void outputTXT(HttpServletResponse response, ArrayList<String[]> data) {
		try {
			OutputStream output = response.getOutputStream();
			PrintStream out = new PrintStream(output);
			for (int idx = 0; idx < data.size(); idx++) {
				String[] arr = data.get(idx);
				for(int j = 0; arr != null && j < arr.length; j++){
					if ("1900-01-01 00:00:00.0".equals(arr[j]) 
							|| "1900-01-01".equals(arr[j]) 
							|| "1900-1-1".equals(arr[j])) {
						arr[j] = "";
					}
					// Wraps comma-containing values in quotes, so a,b is written as "a,b".
					if(arr[j] != null && arr[j].indexOf(",") > -1){
						arr[j] = "\"" + arr[j] + "\"";
					}
				}
				String str = CF.a2s(arr);
				str = CF.trimLastComma(str);
				
				if(CF.isNNull(str)){
					out.println(str);
				}
			}
			// Closing the PrintStream also closes the response output stream.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//测试
	public static void main(String[] args) {
		
		
	}
}
