/*
 * Copies the three entries of an Alipay pay result out of the raw map; a null map, or a missing
 * key, leaves that field null.
 */
package com.lanlalix.data.entity.set;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果: resultStatus 为状态码(9000 成功), result 为结果数据, memo 为说明
 */
public class AliPayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }
}
