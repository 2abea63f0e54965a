package com.weldaza.fma.model;

/**
 * The client together with the account balance; read as {@link GetClientsResponse} is.
 */
public class GetClientAccountBalancesResponse extends GetClientsResponse {
}
