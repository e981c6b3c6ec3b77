/*
 * Plain holder that the engine fills through the setters and a channel's Pay reads; nothing is
 * checked, so a field never set stays null or 0.
 */
package com.pellalix.channelagent;

/** A payment that the engine asks for. */
public class PayRequest {
    private String orderId;
    /**
     * How much game currency the payment buys, kept apart from moneyAmount, the price paid.
     */
    private int currencyAmount;
    private int moneyAmount;
    private String currencyName;

    public String GetOrderId() {
        return orderId;
    }

    public void SetOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int GetCurrencyAmount() {
        return currencyAmount;
    }

    public void SetCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public int GetMoneyAmount() {
        return moneyAmount;
    }

    public void SetMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public String GetCurrencyName() {
        return currencyName;
    }

    public void SetCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
}
