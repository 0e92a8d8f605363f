/*
 * Immutable pair with null-aware equality and a hash built from both elements; FileStringReader
 * uses the first element of the pair that findApkSigningBlock returns.
 */
package com.quaravio.konguandroidsdk;

public final class Pair<A, B> {

    public final A first;

    public final B second;

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so only exact Pair instances compare
        // equal.
        if (o == null || Pair.class != o.getClass()) return false;

        final Pair<?, ?> pair = (Pair<?, ?>) o;

        if (first == null){
            if (pair.first != null)
                return false;
        } else if (!first.equals(pair.first))
            return false;

        if (second == null){
            if (pair.second != null)
                return false;
        } else if (!second.equals(pair.second))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null elements hash as 0, so Pair(null, null) hashes to 31 * 31 = 961.
        int result = 31 + ((first == null) ? 0 : first.hashCode());
        result = 31 * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }
}
