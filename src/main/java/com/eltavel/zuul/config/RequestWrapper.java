/*
 * Wraps a servlet request and, in the constructor, reads its whole input stream as UTF-8 text that
 * getBody returns; a read failure is only logged and leaves the body empty.
 */
package com.eltavel.zuul.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StreamUtils;

/**
 * @Title: RequestWrapper
 * @Package com.eltavel.zuul.config
 * @Description: 读取请求体
 */
public class RequestWrapper extends HttpServletRequestWrapper {

    private static final Logger log = LoggerFactory.getLogger(RequestWrapper.class);

    private String body = "";

    public RequestWrapper(HttpServletRequest request) {
        super(request);
        try {
            // This consumes the wrapped request's stream, so afterwards the body is available only
            // through getBody.
            body = StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("读取请求体异常： " + e.getMessage());
        }
    }

    public String getBody() {
        return body;
    }
}
