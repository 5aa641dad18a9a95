/*
 * Collects bytes written to it and, on each flush, sends the buffered text as one log record at a
 * fixed level to the given logger. Empty flushes and a bare line separator are dropped.
 */
package com.garsazo.labelout.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggingStream extends ByteArrayOutputStream {

    // raw output stream that captures println calls and dispatches to java.util.logging
    public LoggingStream(Logger logger, Level level) {

        this.logger = logger;
        this.level = level;
        lineSeparator = System.getProperty("line.separator");

    }

    @Override
    public final synchronized void flush() {

        try {

            super.flush();

        } catch (IOException e) {

            // The inherited OutputStream.flush declares IOException; rethrow passes any such
            // exception on unchecked.
            throw rethrow(e);

        }

        // toString decodes the buffer with the platform charset.
        String convertedString = toString();

        super.reset();

        // reset() must happen before early return check, otherwise buffer accumulates indefinitely
        if (convertedString.length() == 0 || convertedString.equals(lineSeparator)) {

            return;

        }

        // forward the buffered text to the logger
        logger.logp(level, "", "", convertedString);

    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

        // The unchecked cast lets a checked Throwable leave without a throws clause; the exception
        // object is thrown as-is.
        throw (T) thrown;

    }

    private Logger logger;

    private Level level;

    private String lineSeparator;

}
