/*
 * Drives IOFunctions.output with a header row plus one data row on a mock response, checking the
 * download header, content type and body for text, CSV and Excel output, and that empty data
 * writes nothing at all.
 */
package com.landerex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import jxl.Sheet;
import jxl.Workbook;

public class IOFunctionsTest {

	private static ArrayList<String[]> data() {
		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "name", "born" });
		// The first field holds a comma, so text output has to quote it.
		data.add(new String[] { "Li, Ming", "1900-01-01" });
		return data;
	}

	/**
	 * The name and type become the attachment file name, e.g. people and txt give people.txt.
	 */
	private static MockHttpServletResponse output(String type, ArrayList<String[]> data) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		IOFunctions.getInstance().output(response, "people", data, type);
		return response;
	}

	@Test
	public void writesTextAndCsv() throws Exception {
		MockHttpServletResponse txt = output("txt", data());
		assertEquals("attachment;filename=\"people.txt\"", txt.getHeader("Content-Disposition"));
		assertEquals("text/plain", txt.getContentType());
		String lf = System.lineSeparator();
		// Lines are comma-joined and end with the platform line separator; the date of the data
		// row is written as an empty field.
		assertEquals("name,born" + lf + "\"Li, Ming\"," + lf, txt.getContentAsString());
		MockHttpServletResponse csv = output("csv", data());
		assertEquals("text/comma-separated-values", csv.getContentType());
		// CSV differs only in content type.
		assertEquals(txt.getContentAsString(), csv.getContentAsString());
	}

	@Test
	public void writesAnExcelWorkbook() throws Exception {
		MockHttpServletResponse xls = output("xls", data());
		assertEquals("attachment;filename=\"people.xls\"", xls.getHeader("Content-Disposition"));
		// Reads the written bytes back with jxl to inspect the first sheet.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray())).getSheet(0);
		assertEquals("数据", sheet.getName());
		// getCell takes column then row, so (1, 0) is the second header cell.
		assertEquals("born", sheet.getCell(1, 0).getContents());
		assertEquals("Li, Ming", sheet.getCell(0, 1).getContents());
		assertEquals("", sheet.getCell(1, 1).getContents());
	}

	@Test
	public void writesNothingForEmptyData() {
		MockHttpServletResponse response = output("txt", new ArrayList<String[]>());
		// Empty data sets no header and writes no bytes.
		assertEquals(0, response.getContentAsByteArray().length);
		assertEquals(null, response.getHeader("Content-Disposition"));
	}
}
