package com.quaravio.base.userpayment;

/**
 * A result state: numeric code plus message. Code 0 is success (see RetryCallback and
 * ConsumeItemHandler, which compare the server's code against 0).
 */
public class KonguState {
    public static final KonguState OK = new KonguState(0, "OK");

    private int code;
    private String msg;

    public KonguState(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int kongugetCode() {
        return code;
    }

    public String kongugetMsg() {
        return msg;
    }

    /**
     * Returns a new state with the same code and the extra text added to the message, so the
     * shared states of KonguERROR_CODE are not changed.
     */
    public KonguState konguwithMsg(String extra) {
        return new KonguState(code, msg + " " + extra);
    }

    @Override
    public String toString() {
        return "KonguState{code=" + code + ", msg='" + msg + "'}";
    }
}
