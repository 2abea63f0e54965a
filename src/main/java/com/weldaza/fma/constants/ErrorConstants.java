/*
 * Collects error codes, each a source prefix joined to a suffix, along with fixed message text and
 * a message format.
 */
package com.weldaza.fma.constants;

public class ErrorConstants {

    public static final String APP_ERROR_CODE_PREFIX = "FMA.";
    public static final String CLIENT_ERROR_CODE_PREFIX = "Client.";
    public static final String MINDBODY_ERROR_CODE_PREFIX = "MindBody.";
    public static final String MINDBODY_INVALID_CREDENTIALS_ERROR_CODE = MINDBODY_ERROR_CODE_PREFIX + "InvalidCredentials";
    public static final String MINDBODY_UNEXPECTED_SERVER_RESPONSE_ERROR_CODE = MINDBODY_ERROR_CODE_PREFIX + "UnexpectedServerResponse";
    public static final String APP_UNEXPECTED_SERVER_RESPONSE_ERROR_CODE = APP_ERROR_CODE_PREFIX + "UnexpectedServerResponse";
    private static final String UNEXPECTED_SERVER_RESPONSE_ERROR_CODE = "UnexpectedServerResponse";
    public static final String UNEXPECTED_SERVER_RESPONSE_MESSAGE = "Unexpected server response";
    /**
     * These are written as full literals rather than prefix plus suffix, but they equal
     * MINDBODY_ERROR_CODE_PREFIX followed by InvalidParameters and InternalException.
     */
    public static final String MINDBODY_INVALID_PARAMETERS_ERROR_CODE = "MindBody.InvalidParameters";
    public static final String MINDBODY_INTERNAL_EXCEPTION_ERROR_CODE = "MindBody.InternalException";
    /**
     * The placeholders are positional: String.format(fmt, "A", "42") gives "A Needs payment
     * ClassID: 42 - Client has no way to pay for class."
     */
    public static String NEEDS_PAYMENT_ERROR_MESSAGE_FORMAT = "%1$s Needs payment ClassID: %2$s - Client has no way to pay for class.";
}
