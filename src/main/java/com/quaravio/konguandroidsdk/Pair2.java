package com.quaravio.konguandroidsdk;

/**
 * Pair with null-safe equality and hashing, usable as a map key when both elements are.
 */
public final class Pair2<A, B> {

    public final A first;

    public final B second;

    public Pair2(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so only exact Pair2 instances compare
        // equal.
        if (o == null || Pair2.class != o.getClass()) return false;

        final Pair2<?, ?> pair2 = (Pair2<?, ?>) o;

        if (first == null){
            if (pair2.first != null)
                return false;
        } else if (!first.equals(pair2.first))
            return false;

        if (second == null){
            if (pair2.second != null)
                return false;
        } else if (!second.equals(pair2.second))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, a first hash of 1 with a null second gives (31+1)*31+0 = 992.
        int result = 31 + ((first == null) ? 0 : first.hashCode());
        result = 31 * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }
}
