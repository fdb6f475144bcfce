/*
 * Wraps one TransactionResultModel under info, which is null if the reply has none.
 */
package org.braviren.com.response;

public class TransactionResultResponse {
    private TransactionResultModel info;

    public TransactionResultModel getInfo() {
        return info;
    }
}
