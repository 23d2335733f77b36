/*
 * Reads uploaded Excel files into row objects and writes row lists to an HTTP response as an xlsx
 * download, using EasyExcel throughout. Both export methods go through write, which sets the
 * response headers, encodes the file name and writes one sheet whose columns come from a class's
 * annotations.
 */
package com.eltavel.outpatient.api.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.WriteSheet;
import org.springframework.web.multipart.MultipartFile;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class EasyExcelUtil {

    private EasyExcelUtil() {
    }

    /**
     * Reads the first sheet of the uploaded file into rows of the head's class, passing each row
     * to the listener as well.
     */
    public static <T> List<T> importExcel(MultipartFile file, T head, ReadListener<T> listener) throws IOException {
        // The stream is closed once doReadSync returns; by then every row has been read into
        // memory.
        try (InputStream in = file.getInputStream()) {
            // head is used only for its runtime class, so a subclass instance reads with the
            // subclass's columns.
            return EasyExcel.read(in).head(head.getClass()).registerReadListener(listener).sheet().doReadSync();
        }
    }

    /**
     * Writes the rows as one sheet of an xlsx file into the response.
     */
    public static <T> void exportExcelSheet(HttpServletResponse response, String fileName, String sheetName,
                                            T head, List<T> data, WriteHandler writeHandler) {
        // The columns come from head.getClass(); data supplies the rows.
        write(response, fileName, sheetName, head.getClass(), data, writeHandler);
    }

    /**
     * Passes no write handler, so it behaves the same as exportExcelSheet with a null handler.
     */
    public static <T> void exportExcelMerge2(HttpServletResponse response, String fileName, String sheetName,
                                             List<T> data, Class<T> clazz) {
        write(response, fileName, sheetName, clazz, data, null);
    }

    private static void write(HttpServletResponse response, String fileName, String sheetName, Class<?> head,
                              List<?> data, WriteHandler writeHandler) {
        // The headers must be set before getOutputStream is written to, because they cannot change
        // once the response is committed.
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");
        // URLEncoder turns spaces into "+", which filename* does not read as a space, so they
        // become %20; for example "a b " becomes a%20b and the header ends
        // filename*=utf-8''a%20b.xlsx.
        String encodedName = URLEncoder.encode(fileName.trim(), StandardCharsets.UTF_8).replace("+", "%20");
        response.setHeader("Content-disposition", "attachment;filename*=utf-8''" + encodedName + ".xlsx");
        // Closing the writer at the end of the try block finishes the workbook; without the close
        // the download would be an incomplete file.
        try (ExcelWriter writer = EasyExcel.write(response.getOutputStream(), head).build()) {
            ExcelWriterSheetBuilder sheet = EasyExcel.writerSheet(sheetName);
            // The handler is optional, and a null one is simply not registered.
            if (writeHandler != null) {
                sheet.registerWriteHandler(writeHandler);
            }
            WriteSheet writeSheet = sheet.build();
            writer.write(data, writeSheet);
        } catch (IOException e) {
            // Wrapped as unchecked so that neither export method has to declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
