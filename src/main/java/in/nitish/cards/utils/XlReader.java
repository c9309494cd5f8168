/*
 * Reads one sheet of an .xlsx workbook with Apache POI and hands back rows as lists of strings.
 * The constructor opens the file, selects the sheet by zero-based index, and records the row
 * count, the number of sheets and a formula evaluator; its failures are only logged. onRead
 * converts each cell of one row with getCellAsString into a single shared list that it clears on
 * every call, so callers must copy the result before reading the next row. An empty path makes
 * both the constructor and onRead do nothing.
 */
package in.nitish.cards.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlReader {
    /**
     * Equals the last row index plus one, and stays 0 if opening fails, so onRead then returns an
     * empty list for every row.
     */
    public int rowsCount = 0;
    /**
     * Total number of sheets in the workbook, not the index of the selected one.
     */
    public int sheetNum = 0;
    XSSFWorkbook workbook;
    XSSFSheet sheet;
    FormulaEvaluator formulaEvaluator;

    /**
     * The list onRead returns; every call clears it and refills it.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    String path = "";

    public XlReader(String path, int sheetCount) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        this.path = path;

        FileInputStream fileInputStream = null;
        // A missing file is printed and leaves the stream null; only the workbook step below
        // decides whether the reader gets usable fields.
        try {
            fileInputStream = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            workbook = new XSSFWorkbook(fileInputStream);
            // An index out of range throws here, is logged, and leaves rowsCount at 0.
            sheet = workbook.getSheetAt(sheetCount);
            rowsCount = sheet.getLastRowNum() + 1;
            sheetNum = workbook.getNumberOfSheets();
            formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
        } catch (Exception e) {
            Log.i("exception", String.valueOf(e.getMessage()));
        }
    }

    public ArrayList onRead(int rowCount) {
        arrayList.clear();

        if (TextUtils.isEmpty(path)) {
            return arrayList;
        }

        try {
            if (rowCount < rowsCount) {
                // A row with no cells comes back null, so the next line throws; the catch then
                // returns the list, still empty.
                Row row = sheet.getRow(rowCount);
                // getLastCellNum is one past the last cell index, so the loop covers every column
                // up to the last one, and gaps give "".
                int cellsCount = row.getLastCellNum();

                for (int c = 0; c < cellsCount; c++) {
                    String value = getCellAsString(row, c, formulaEvaluator);
                    arrayList.add(value);
                }
            }
            return arrayList;
        } catch (Exception e) {
            return arrayList;
        }
    }

    /**
     * Formulas are evaluated to their result. A missing cell, a blank or error value, or a formula
     * that cannot be evaluated gives "".
     * Date-formatted numbers are shown as dd/MM/yy.
     */
    protected String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        String value = "";
        try {
            Cell cell = row.getCell(c);
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = value + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // The date test reads the cell's number format, so a formula cell shows a date
                    // only if the formula cell itself has a date format.
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yy");
                        // Two-digit year, so a date in 1998 and one in 2098 look the same.
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    } else {

                        value = removeTrailingZeros(numericValue);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = value + cellValue.getStringValue();
                    break;
                default:
            }
        } catch (RuntimeException e) {
        }

        return value;
    }

    /**
     * Worked examples: 12.50 gives "12.5"; 3.0 gives "3.0", then "3.", then "3"; 1.0E10 becomes
     * "10000000000", which has no point, so its zeros are kept.
     */
    private static String removeTrailingZeros(double num) {
        // Double.toString can give scientific notation, and toPlainString expands it so the zero
        // stripping works on plain digits.
        String value =  new BigDecimal(Double.toString(num)).toPlainString();
        // The point check keeps whole numbers such as "100" from losing their zeros.
        if (value.contains(".")) {
            value = value
                    .replaceAll("[0]*$", "")               // remove the zeros all the way down to the decimal point
                    .replaceAll("\\.$", "");
        }
        return value;
    }
}
