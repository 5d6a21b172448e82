package com.ebaiyihui.framework.response;

import lombok.Data;

/**
 * Stand-in for the maker's framework response (not served by any registry):
 * JSON fields errCode, msg and data; only the members this gateway calls.
 */
@Data
public class BaseResponse<T> {

    public static final String SUCCESS_CODE = "0";

    private String errCode;
    private String msg;
    private T data;

    public static <T> BaseResponse<T> success() {
        return success(null);
    }

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setErrCode(SUCCESS_CODE);
        response.setMsg("success");
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> error(String msg) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setErrCode("-1");
        response.setMsg(msg);
        return response;
    }

    public static <T> BaseResponse<T> error(IError error) {
        BaseResponse<T> response = error(error.getMsg());
        response.setErrCode(error.getErrCode());
        return response;
    }
}
