package com.weldaza.fma.model;

/**
 * Outcome of adding the client to the business's rewards program.
 */
public class PKVAddClientResponse extends PKVGenericResponse {
}
