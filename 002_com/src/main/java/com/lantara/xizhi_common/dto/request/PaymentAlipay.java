package com.lantara.xizhi_common.dto.request;

/**
 * A request body that nothing in the app sends yet.
 */
public class PaymentAlipay {
}
