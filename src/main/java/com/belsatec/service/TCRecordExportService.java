package com.belsatec.service;

import android.content.Context;

import com.belsatec.TCRuntimeException;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes records as CSV to a file in the app's external files folder.
 */
public class TCRecordExportService {

  private final Context context;

  public TCRecordExportService(Context context) {
    this.context = context;
  }

  /**
   * One line a record after the header: start date, start and end time, its tags joined by ", "
   * and its note, the last two quoted.
   */
  public void exportRecordsToFile(List<TCRecord> records, String fileName) {
    // An existing file of the same name is replaced, not appended to.
    final File file = new File(context.getExternalFilesDir(null), fileName);
    // The writer is closed even when a write fails. IO errors surface as TCRuntimeException.
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
      writer.write("Date,Start,End,Tags,Note\n");
      for (TCRecord record : records) {
        final StringBuffer tags = new StringBuffer();
        for (TCTag tag : record.getTags()) {
          if (tags.length() > 0) {
            tags.append(", ");
          }
          tags.append(tag.getName());
        }
        // A null note is written as an empty quoted field.
        final String note = record.getNote();
        // Only the start's date is written. A record ending on the next day shows just its end
        // time.
        writer.write(record.getStartDate().getFormattedDate(TCDate.DATE_FORMAT) + ","
            + record.getStartDate().getFormattedDate(TCDate.TIME_FORMAT) + ","
            + record.getEndDate().getFormattedDate(TCDate.TIME_FORMAT) + ","
            + quote(tags.toString()) + "," + quote(note != null ? note : "") + "\n");
      }
    } catch (IOException e) {
      throw new TCRuntimeException(e);
    }
  }

  /**
   * CSV quoting with inner quotes doubled: say "hi" becomes "say ""hi""". Commas then stay inside
   * the field.
   */
  private static String quote(String value) {
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

}
