/*
 * Zuul pre-route filter that runs on every request. Some requests pass untouched: those whose
 * remote address is in the Redis IP whitelist, or whose URI matches an Ant pattern in the Redis
 * URL whitelist. The rest need a token header that the token service accepts; otherwise routing
 * stops with a JSON error. For an accepted token, the returned account data goes to
 * IgnoreService.loggingStored, and a failure there is only logged.
 */
package com.eltavel.zuul.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltavel.zuul.dao.TokenJson;
import com.eltavel.zuul.enums.Constants;
import com.eltavel.zuul.enums.ErrorEnum;
import com.eltavel.zuul.feign.CloudValidFeignClient;
import com.eltavel.zuul.service.IgnoreService;
import com.eltavel.zuul.utils.RedisUtil;
import com.ebaiyihui.framework.response.BaseResponse;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.netflix.zuul.filters.support.FilterConstants;
import org.springframework.http.MediaType;
import org.springframework.util.AntPathMatcher;

/**
 * @Title: MyFilter
 * @Package com.eltavel.zuul.filter
 * @Description: 网关请求校验：白名单放行，其余校验token并保存操作记录
 */
public class MyFilter extends ZuulFilter {

    private static final Logger log = LoggerFactory.getLogger(MyFilter.class);

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    @Autowired
    private CloudValidFeignClient cloudValidFeignClient;

    @Autowired
    private IgnoreService ignoreService;

    @Value("${cloudDoctorAuthUrl}")
    private String cloudDoctorAuthUrl;

    @Override
    public String filterType() {
        return FilterConstants.PRE_TYPE;
    }

    @Override
    public int filterOrder() {
        return 0;
    }

    @Override
    public boolean shouldFilter() {
        return true;
    }

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        String uri = request.getRequestURI();
        // The IP check uses getRemoteAddr, not getIpAddress, so forwarded-for headers cannot
        // match. Both lists are read from Redis on every request.
        if (whiteList(Constants.IGNOREIPLIST_KEY).contains(request.getRemoteAddr())
                || whiteList(Constants.IGNOREURLLIST_KEY).stream().anyMatch(url -> PATH_MATCHER.match(url, uri))) {
            return null;
        }
        String token = request.getHeader("token");
        BaseResponse<String> response = null;
        try {
            // A blank token skips the call and leaves response null, which is refused below just
            // like a rejected token.
            if (StringUtils.isNotBlank(token)) {
                response = cloudValidFeignClient.validToken(token);
            }
        } catch (Exception e) {
            log.error("token校验服务调用异常： " + e.getMessage());
            // Any call failure, including an error status that makes Feign throw, answers
            // FEIGN_FAIL rather than NO_PERMISSION.
            return stop(ctx, ErrorEnum.FEIGN_FAIL);
        }
        if (response == null || !BaseResponse.SUCCESS_CODE.equals(response.getErrCode())) {
            return stop(ctx, ErrorEnum.NO_PERMISSION);
        }
        try {
            // The data field carries the account as a JSON string, which is parsed here into
            // TokenJson.
            ignoreService.loggingStored(JSON.parseObject(response.getData(), TokenJson.class), ctx, cloudDoctorAuthUrl);
        } catch (Exception e) {
            log.error("保存操作记录异常： " + e.getMessage());
        }
        return null;
    }

    private static List<String> whiteList(String key) {
        List<String> list = JSON.parseArray(RedisUtil.get(key), String.class);
        // A null parse result becomes an empty list, which then matches nothing.
        return list == null ? Collections.emptyList() : list;
    }

    private static Object stop(RequestContext ctx, ErrorEnum error) {
        // This flag is what keeps Zuul from forwarding the request; no status code is set here.
        ctx.setSendZuulResponse(false);
        ctx.getResponse().setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
        ctx.setResponseBody(JSON.toJSONString(BaseResponse.error(error)));
        return null;
    }

    /**
     * 获取客户端IP：X-Forwarded-For的第一个地址，其次Proxy-Client-IP、WL-Proxy-Client-IP，最后remoteAddr
     */
    public static String getIpAddress(HttpServletRequest request) {
        // Example: X-Forwarded-For "a, b" gives "a". A header that is absent, empty or "unknown"
        // in any case falls through to the next header.
        for (String header : new String[]{"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP"}) {
            String ip = StringUtils.trim(StringUtils.substringBefore(request.getHeader(header), ","));
            if (StringUtils.isNotEmpty(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return ip;
            }
        }
        return request.getRemoteAddr();
    }

    /**
     * GET请求的参数转为json，其他请求返回空串
     */
    public static String getParamOfMethodGet(HttpServletRequest request) {
        if ("GET".equals(request.getMethod()) && StringUtils.isNotEmpty(request.getQueryString())) {
            return convertParam(request.getQueryString());
        }
        return "";
    }

    /**
     * key=value&key=value 转为json，值保持原样
     */
    public static String convertParam(String param) {
        // The ordered JSONObject keeps keys in query order. Example: "a=1&&b=x%20y&c" gives
        // {"a":"1","b":"x%20y","c":""}. Empty pairs are skipped, nothing is decoded, and a
        // repeated key keeps its last value.
        JSONObject json = new JSONObject(true);
        for (String pair : param.split("&")) {
            if (StringUtils.isNotEmpty(pair)) {
                json.put(StringUtils.substringBefore(pair, "="), StringUtils.substringAfter(pair, "="));
            }
        }
        return json.toJSONString();
    }
}
