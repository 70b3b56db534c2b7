// Stand-in for iFlytek speech's ErrorCode.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 20012;
}
