/*
 * Takes over Spring Boot's error endpoint: getErrorPath reports /error, and the /error handler
 * logs the request URI. It then returns a fixed BaseResponse.error body instead of an error page.
 */
package com.eltavel.zuul.controller;

import com.ebaiyihui.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ErrorHandlerController implements ErrorController {

    private static final Logger log = LoggerFactory.getLogger(ErrorHandlerController.class);


    @Override
    public String getErrorPath() {
        return "/error";
    }

    @RequestMapping("/error")
    public BaseResponse error(HttpServletRequest request) {
        log.info("url : " + request.getRequestURI());
        // Every error gets the same message; the status code and cause are not passed to the
        // caller.
        return BaseResponse.error("服务器出小差了");
    }
    
}
