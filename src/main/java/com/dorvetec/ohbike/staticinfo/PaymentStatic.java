/*
 * Holds the payment type string constants used for top-ups.
 */
package com.dorvetec.ohbike.staticinfo;

public class PaymentStatic
{
    //充值类型: 普通充值
    public static final String PAYMENT_TYPE_NORMAL = "normal";
}
