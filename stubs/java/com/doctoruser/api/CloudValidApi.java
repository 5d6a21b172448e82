package com.doctoruser.api;

import com.ebaiyihui.framework.response.BaseResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Stand-in for the doctoruser service's API (not served by any registry):
 * the one call the gateway makes, checking a token.
 */
public interface CloudValidApi {

    @RequestMapping(value = "/api/v1/cloud/validToken", method = RequestMethod.GET)
    BaseResponse<String> validToken(@RequestParam("token") String token);
}
