package com.weldaza.fma.exception;

/**
 * A failure the app reports to the user: a refused server request, a validation error or an
 * unexpected answer. The exception message is the text for logs and dialogs; when the failure
 * comes from a server, the server's own code and message travel with it, and
 * {@link #getErrorMessage()} returns that message for the error dialog.
 */
public class ApplicationException extends Exception {

    private static final long serialVersionUID = -3164718237356290157L;

    /**
     * Code of the server error, e.g. "MindBody.InvalidParameters"; null when the failure did not
     * come from a server answer.
     */
    private final String errorCode;

    /**
     * Message the server gave with the error; null when the failure did not come from a server
     * answer.
     */
    private final String errorMessage;

    /**
     * Creates an exception without a message.
     */
    public ApplicationException() {
        this(null, null, null, null);
    }

    /**
     * Creates an exception whose message is the text to show.
     *
     * @param message the text to show
     */
    public ApplicationException(String message) {
        this(message, null, null, null);
    }

    /**
     * Creates an exception whose message is the text to show, keeping the cause. The cause's
     * message is not used as the error message, so the dialog shows this message.
     *
     * @param message the text to show
     * @param cause   the failure that led here; may be null
     */
    public ApplicationException(String message, Throwable cause) {
        this(message, cause, null, null);
    }

    /**
     * Creates an exception for an error the server reported.
     *
     * @param message      the technical description, e.g. which action failed
     * @param errorCode    the server's error code
     * @param errorMessage the server's message, shown to the user
     */
    public ApplicationException(String message, String errorCode, String errorMessage) {
        this(message, null, errorCode, errorMessage);
    }

    private ApplicationException(String message, Throwable cause, String errorCode,
            String errorMessage) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * @return the server's error code, or null when the failure did not come from a server answer
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the server's message for the error, or null when there is none; callers then fall
     *         back to {@link #getMessage()}
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
