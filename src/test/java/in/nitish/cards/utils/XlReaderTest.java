/*
 * Tests that XlReader gives each cell as the text a spreadsheet would show and copes with input
 * that is no sheet. One workbook holds a heading row and a row with a string, whole and fractional
 * numbers, a formatted date, a formula, a skipped cell and a boolean.
 */
package in.nitish.cards.utils;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;

import in.nitish.cards.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class XlReaderTest extends AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsEachCellAsItIsShown() throws Exception {
        File file = folder.newFile("sheet.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = workbook.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("Name");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("Asha");
            // A whole number is expected without a trailing .0, and 12.50 as 12.5.
            row.createCell(1).setCellValue(42);
            row.createCell(2).setCellValue(12.50);
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
            // The date is expected with a two-digit year although its format asks for four.
            row.createCell(3).setCellValue(new GregorianCalendar(2027, 2, 31).getTime());
            row.getCell(3).setCellStyle(dateStyle);
            // The formula is evaluated from column B, giving 42 * 2 = 84, not the formula text.
            row.createCell(4).setCellFormula("B2*2");
            // Cell 5 is left out: it reads as "" and the cell after it is still read.
            row.createCell(6).setCellValue(true);
            workbook.write(out);
        }

        XlReader reader = new XlReader(file.getPath(), 0);
        // rowsCount counts the heading row too, so row numbers run from 0.
        assertEquals(2, reader.rowsCount);
        assertEquals(Arrays.asList("Name"), reader.onRead(0));
        assertEquals(Arrays.asList("Asha", "42", "12.5", "31/03/27", "84", "", "true"), reader.onRead(1));
        // Rows past the sheet give an empty list.
        assertTrue(reader.onRead(2).isEmpty());
    }

    @Test
    public void anEmptyPathOrAFileThatIsNoSheetReadsAsEmpty() throws Exception {
        // A path naming no file still gives a reader whose onRead returns an empty list rather
        // than throwing.
        assertTrue(new XlReader("", 0).onRead(0).isEmpty());
        XlReader notASheet = new XlReader(folder.newFile("notes.txt").getPath(), 0);
        assertEquals(0, notASheet.rowsCount);
        assertTrue(notASheet.onRead(0).isEmpty());
    }
}
