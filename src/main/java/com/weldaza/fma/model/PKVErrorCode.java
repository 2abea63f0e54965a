package com.weldaza.fma.model;

import java.util.Locale;

/**
 * One error the rewards server reported: its code and its message for the user.
 */
public class PKVErrorCode {

    /**
     * The error kinds the app treats in a particular way; every other code is
     * {@link #PKVUnknownError}.
     */
    public enum PKVErrorCodes {
        /** The customer's balance is lower than the points the reward costs. */
        PKVNotEnoughPointsError,
        /** Any error without a treatment of its own. */
        PKVUnknownError;

        /**
         * Maps a server error code onto a kind. The code matches a kind whose name, with or without
         * the "PKV" prefix and the "Error" suffix, equals it once case, spaces, dashes and
         * underscores are ignored: "PKVNotEnoughPointsError", "NotEnoughPoints" and
         * "not_enough_points" all give {@link #PKVNotEnoughPointsError}. Null or an unknown code
         * gives {@link #PKVUnknownError}.
         */
        private static PKVErrorCodes fromCode(String code) {
            // normalize turns null into an empty string, so a null code ends up as
            // PKVUnknownError.
            String wanted = normalize(code);
            // An empty code, or one made only of spaces, dashes and underscores, skips the search.
            if (wanted.length() > 0) {
                for (PKVErrorCodes value : values()) {
                    // Kind names are normalized in the same way as the input; for example,
                    // "PKVNotEnoughPointsError" becomes "pkvnotenoughpointserror" and its bare
                    // form "notenoughpoints".
                    String name = normalize(value.name());
                    String bare = name;
                    if (bare.startsWith("pkv")) {
                        bare = bare.substring("pkv".length());
                    }
                    if (bare.endsWith("error")) {
                        bare = bare.substring(0, bare.length() - "error".length());
                    }
                    // The four accepted forms are the full name, the bare form, the bare form with
                    // the prefix, and the bare form with the suffix; for example,
                    // "notenoughpointserror" matches by the last one.
                    if (wanted.equals(name) || wanted.equals(bare)
                            || wanted.equals("pkv" + bare) || wanted.equals(bare + "error")) {
                        return value;
                    }
                }
            }
            return PKVUnknownError;
        }

        private static String normalize(String text) {
            return text == null ? "" : text.replaceAll("[\\s_\\-]", "").toLowerCase(Locale.US);
        }
    }

    private String code;
    private String message;

    /**
     * @param code    the server's error code
     * @param message the server's message for the user
     */
    public PKVErrorCode(String code, String message) {
        // Neither value is checked; code may be null and then maps to PKVUnknownError.
        this.code = code;
        this.message = message;
    }

    /**
     * @return the error code as the server gave it
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the kind of error, derived from {@link #getCode()}
     */
    public PKVErrorCodes getCodeType() {
        // Derived again on every call from the stored code; nothing is cached.
        return PKVErrorCodes.fromCode(code);
    }

    /**
     * @return the server's message for the user
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PKVErrorCode [code=" + code + ", message=" + message + "]";
    }
}
