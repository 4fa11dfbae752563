/*
 * A checked exception that adds nothing to Exception; its four constructors pass message and cause
 * straight through to the superclass.
 */
package com.wellarix.smartpregnancy.exception;

public class ExportException extends Exception {

    public ExportException() {
    }

    public ExportException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ExportException(String detailMessage) {
        super(detailMessage);
    }

    public ExportException(Throwable throwable) {
        super(throwable);
    }

}
