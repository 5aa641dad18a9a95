/*
 * Formats each log record as one line: the record's time as year/month/day hour:minute:second, a
 * dash, then the message after formatMessage fills in its parameters. The launcher argument is not
 * kept, and the head and tail come unchanged from Formatter.
 */
package com.garsazo.labelout.app;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

final class LogFormatter extends Formatter {

  private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  
  LogFormatter(MainLauncher launcher) { }
  
  @Override
  public final String format(LogRecord record) {
    
    StringBuilder builder = new StringBuilder(1000);
    builder.append(dateFormat.format(new Date(record.getMillis()))).append(" - ");
    builder.append(formatMessage(record));
    builder.append("\n");
    return builder.toString();
  }

  @Override
  public final String getHead(Handler h) {
    return super.getHead(h);
  }

  @Override
  public final String getTail(Handler h) {
    return super.getTail(h);
  }
}
