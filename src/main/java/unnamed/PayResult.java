/*
 * Keeps two fields read from the payment SDK's result map.
 */
package unnamed;

import java.util.Map;

/** The answer of Alipay's payV2: resultStatus ("9000" paid) and memo. */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, and a missing key gives null as well.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
