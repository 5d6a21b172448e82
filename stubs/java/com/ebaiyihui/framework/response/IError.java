package com.ebaiyihui.framework.response;

/**
 * Stand-in for the maker's framework error type (not served by any registry):
 * only the members this gateway calls.
 */
public interface IError {

    String getErrCode();

    String getMsg();
}
