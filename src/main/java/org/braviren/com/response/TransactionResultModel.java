/*
 * One trade's outcome: tradeState as a flag, the trade time as the server's string, and the goods
 * in goodsInfo.
 */
package org.braviren.com.response;

public class TransactionResultModel {
    private boolean tradeState;
    private String tradeTime;
    private OrderInfoModel goodsInfo;

    public boolean isTradeState() {
        return tradeState;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public OrderInfoModel getGoodsInfo() {
        return goodsInfo;
    }
}
