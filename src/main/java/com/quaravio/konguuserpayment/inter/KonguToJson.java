package com.quaravio.konguuserpayment.inter;

/**
 * A request body that writes itself as JSON.
 */
public interface KonguToJson {
    String kongutoJson();
}
