/*
 * A checked exception with no added state; each constructor forwards its message and cause, when
 * given, unchanged to Exception.
 */
package com.wellarix.smartpregnancy.exception;

public class ImportException extends Exception {

    public ImportException() {
    }

    public ImportException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ImportException(String detailMessage) {
        super(detailMessage);
    }

    public ImportException(Throwable throwable) {
        super(throwable);
    }
}
