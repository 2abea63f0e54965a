package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of redeeming points for a reward (which creates a voucher). A refused redemption always
 * has at least one error.
 */
public class PKVRedeemPointsResponse extends PKVGenericResponse {

    /**
     * Message of the error given for a refusal the server did not explain.
     */
    static final String UNEXPLAINED_ERROR_MESSAGE = "The points could not be redeemed.";

    /**
     * @return the errors the server reported; on a refusal without any, a single
     *         {@link PKVErrorCode.PKVErrorCodes#PKVUnknownError}. Never null, and never empty when
     *         {@link #isSuccess()} is false
     */
    @Override
    public List<PKVErrorCode> getErrors() {
        List<PKVErrorCode> errors = super.getErrors();
        // Tests isSuccess, not isFailure, so a response with neither flag set also gets the
        // generated error.
        if (!isSuccess() && errors.isEmpty()) {
            // Builds a new list on every call and never stores it, so adding to it has no effect
            // on the stored errors.
            List<PKVErrorCode> unexplained = new ArrayList<PKVErrorCode>();
            // The null code makes getCodeType return PKVUnknownError.
            unexplained.add(new PKVErrorCode(null, UNEXPLAINED_ERROR_MESSAGE));
            return unexplained;
        }
        // On success the stored list is returned as is, even if it holds errors.
        return errors;
    }
}
