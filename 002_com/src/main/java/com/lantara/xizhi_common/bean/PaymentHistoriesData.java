/*
 * Data holder for one payment record: record and order ids, a payment-method code, a payment time,
 * the paid amount, a status code and a nested menu object. Getters, setters and toString expose
 * them.
 */
package com.lantara.xizhi_common.bean;

/**
 * @Description: 支付历史信息数据
 */

public class PaymentHistoriesData {
    private String id;
    private String order_id;
    /**
     * Held as a raw int code; no mapping of codes to names exists in this class.
     */
    private int pay_method;
    /**
     * A 32-bit int, so any value above 2,147,483,647 cannot be stored here.
     */
    private int pay_time;
    /**
     * A float keeps about 7 significant digits; at 100,000 adjacent floats are 0.0078125 apart, so
     * 100000.01 is stored as 100000.0078125.
     */
    private float paid_amount;
    private int status;
    /**
     * Stays null after the no-arg constructor until setMenu runs.
     */
    private PaymentHistoriesMenuData menu;

    public PaymentHistoriesData() {

    }

    /**
     * Stores the menu reference as passed, so later changes to that object show through getMenu.
     */
    public PaymentHistoriesData(String id, String order_id, int pay_method, int pay_time, float paid_amount, int status, PaymentHistoriesMenuData menu) {
        this.id = id;
        this.order_id = order_id;
        this.pay_method = pay_method;
        this.pay_time = pay_time;
        this.paid_amount = paid_amount;
        this.status = status;
        this.menu = menu;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getPay_method() {
        return pay_method;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public int getPay_time() {
        return pay_time;
    }

    public void setPay_time(int pay_time) {
        this.pay_time = pay_time;
    }

    public float getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(float paid_amount) {
        this.paid_amount = paid_amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PaymentHistoriesMenuData getMenu() {
        return menu;
    }

    public void setMenu(PaymentHistoriesMenuData menu) {
        this.menu = menu;
    }

    /**
     * Embeds the menu's own toString and prints null when the menu is unset.
     */
    @Override
    public String toString() {
        return "PaymentHistoriesData{" +
                "id='" + id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", pay_method=" + pay_method +
                ", pay_time=" + pay_time +
                ", paid_amount=" + paid_amount +
                ", status=" + status +
                ", menu=" + menu +
                '}';
    }
}
