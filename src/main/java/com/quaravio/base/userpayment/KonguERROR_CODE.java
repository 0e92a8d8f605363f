/*
 * Each constant is one KonguState object created when the class loads, so callers can match a
 * failure by reference, by code or by name. A reference kept from before a reassignment no longer
 * equals the field.
 */
package com.quaravio.base.userpayment;

/**
 * Error states as numeric code plus name, handed to QuaraVioCallback.fail. The fields are
 * non-final, so any caller can replace a shared state. 11xxx codes are general client errors,
 * 12xxx are Google payment errors, and 13001 is unexpected exceptions.
 */
public class KonguERROR_CODE {
    /**
     * The general client codes run from 11001 to 11011 in declaration order.
     */
    public static KonguState konguCLIENT_CONNECTION_ERROR = new KonguState(11001, "CLIENT_CONNECTION_ERROR");
    public static KonguState konguCLIENT_CODE_NOT_SUCCESS = new KonguState(11002, "CLIENT_CODE_NOT_SUCCESS");
    public static KonguState konguCLIENT_HAS_NOT_LOGIN = new KonguState(11003, "CLIENT_HAS_NOT_LOGIN");
    public static KonguState konguCLIENT_NOT_SUPPORT_THIS_LOGINTYPE = new KonguState(11004, "CLIENT_NOT_SUPPORT_THIS_LOGINTYPE");
    public static KonguState konguCLIENT_GET_LOGIN_PARAMS_FAIL = new KonguState(11005, "CLIENT_GET_LOGIN_PARAMS_FAIL");
    public static KonguState konguCLIENT_NOT_FIND_ITEM = new KonguState(11006, "CLIENT_NOT_FIND_ITEM");
    public static KonguState konguCLIENT_ITEMS_IS_NULL = new KonguState(11007, "CLIENT_ITEMS_IS_NULL");
    public static KonguState konguCLIENT_SDK_NOT_INIT = new KonguState(11008, "CLIENT_SDK_NOT_INIT");
    public static KonguState konguCLIENT_AUTO_LOGIN_FAIL = new KonguState(11009, "CLIENT_AUTO_LOGIN_FAIL");
    public static KonguState konguCLIENT_HAS_LOGIN = new KonguState(11010, "CLIENT_HAS_LOGIN");
    public static KonguState konguCLIENT_SHARE_FAIL = new KonguState(11011, "CLIENT_SHARE_FAIL");


    /**
     * The payment codes run from 12001 to 12006 in declaration order.
     */
    public static KonguState konguCLIENT_GOOGLE_PAY_NOT_CONNECT = new KonguState(12001, "CLIENT_GOOGLE_PAY_NOT_CONNECT");
    public static KonguState konguCLIENT_GOOGLE_PAY_RESPONSE_NOTOK = new KonguState(12002, "CLIENT_GOOGLE_PAY_RESPONSE_NOTOK");
    public static KonguState konguCLIENT_GOOGLE_PAY_SKU_NOT_FOUND = new KonguState(12003, "CLIENT_GOOGLE_PAY_SKU_NOT_FOUND");
    public static KonguState konguCLIENT_GOOGLE_PAY_BUY_FAIL = new KonguState(12004, "CLIENT_GOOGLE_PAY_BUY_FAIL");
    public static KonguState konguCLIENT_GOOGLE_QUERY_FAIL = new KonguState(12005, "CLIENT_GOOGLE_QUERY_FAIL");
    public static KonguState konguCLIENT_GOOGLE_NOT_INIT = new KonguState(12006, "CLIENT_GOOGLE_NOT_INIT");

    /**
     * This is the only code in the 13xxx range.
     */
    public static KonguState konguCLIENT_UNKNOW_EXCEPTION = new KonguState(13001, "CLIENT_UNKNOW_EXCEPTION");
    /**
     * This state uses 11011, the same code as konguCLIENT_SHARE_FAIL, so checking the code alone
     * cannot tell a share failure from a review failure. Compare the object or the name instead.
     * It is declared after the 13001 constant even though its code is in the 11xxx range.
     */
    public static KonguState konguCLIENT_GOOGLE_REVIEW_FAIL = new KonguState(11011, "CLIENT_GOOGLE_REVIEW_FAIL");

}
