package com.quaravio.konguuserpayment.inter;

import com.google.gson.JsonElement;

/**
 * Turns the "data" element of a server answer into the result type.
 */
public interface KonguResponseParser<T> {
    T parse(JsonElement jsonElement);
}
