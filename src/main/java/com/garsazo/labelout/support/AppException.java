/*
 * Checked exception base; the cause constructor is protected, so only subclasses such as
 * FormatException can wrap a cause.
 */
package com.garsazo.labelout.support;

// base class for application exceptions (extended by FormatException)
public class AppException extends Exception {

    public AppException() {

        super();

    }

    protected AppException(Throwable cause) {

        super(cause);

    }

}
