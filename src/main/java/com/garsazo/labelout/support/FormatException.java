/*
 * Checked AppException that MacFormatter catches from AppUtils.encryptText; it can wrap a cause.
 */
package com.garsazo.labelout.support;

public final class FormatException extends AppException {

    public FormatException() {

        super();

    }

    public FormatException(Throwable cause) {

        super(cause);

    }

}
