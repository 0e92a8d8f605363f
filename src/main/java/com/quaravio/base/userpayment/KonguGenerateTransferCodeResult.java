/*
 * Wraps the transfer code string in a private field set once by the constructor, unlike the other
 * result types.
 */
package com.quaravio.base.userpayment;

public class KonguGenerateTransferCodeResult{
    private String transferCode;

    public KonguGenerateTransferCodeResult(String transferCode){
        this.transferCode = transferCode;
    }

    public String kongugetTransferCode() {
        return transferCode;
    }
}
