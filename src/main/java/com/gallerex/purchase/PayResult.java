/*
 * Splits the raw string at ';' and, for each part, takes the text between "key={" and that part's
 * last '}' as the value. Empty input leaves every field null, and a key that does not appear keeps
 * its field null.
 */
package com.gallerex.purchase;

import android.text.TextUtils;

/**
 * The result string of an Alipay payment: "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // Returns "" when the prefix is absent or no '}' follows it; for "memo={}" start is 0 and
        // end is 6, so substring(6, 6) gives "".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    @Override
    public String toString() {
        // Fields that were never parsed are printed as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /** "9000" paid, "6001" cancelled by the user; other codes are failures. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
