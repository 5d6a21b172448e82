/*
 * Manages the gateway's URL and IP whitelist entries for the configured app code. Each change is
 * written to the database through the mapper and mirrored into AuthorityConfig with del and set
 * calls, so AuthorityConfig is kept in step with the table. The class also issues a short-lived
 * admin login token stored in Redis. It also builds an operation-log record from a proxied
 * request's headers, client IP and parameters, and posts it to a logging endpoint derived from the
 * auth URL.
 */
package com.eltavel.zuul.service.impl;

import com.alibaba.fastjson.JSON;
import com.eltavel.zuul.config.AuthorityConfig;
import com.eltavel.zuul.config.RequestWrapper;
import com.eltavel.zuul.dao.IgnoreMapper;
import com.eltavel.zuul.dao.IgnoreVo;
import com.eltavel.zuul.dao.LoginResVo;
import com.eltavel.zuul.dao.TokenJson;
import com.eltavel.zuul.enums.Constants;
import com.eltavel.zuul.filter.MyFilter;
import com.eltavel.zuul.service.IgnoreService;
import com.eltavel.zuul.utils.RedisUtil;
import com.ebaiyihui.framework.response.BaseResponse;
import com.netflix.zuul.context.RequestContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * @Title: IgnoreServiceImpl
 * @Package com.eltavel.zuul.service.impl
 * @Description: 忽略管理接口实现
 */
@Service
public class IgnoreServiceImpl implements IgnoreService {

    private static final Logger log = LoggerFactory.getLogger(IgnoreServiceImpl.class);
    @Autowired
    private IgnoreMapper ignoreUrlMapper;
    @Autowired
    private AuthorityConfig authorityConfig;

    @Override
    public List<IgnoreVo> getListByStatus(Integer status) {
        // The app code from AuthorityConfig is passed to the mapper along with the type, so
        // results are limited to this gateway's app.
        String appCode = authorityConfig.getAppCode();
        log.info("appCode==>{}",appCode);
        return ignoreUrlMapper.getListByStatus(status,appCode);
    }

    @Override
    public List<String> getAllName(Integer status) {
        String appCode = authorityConfig.getAppCode();
        log.info("appCode==>{}",appCode);
        // Unlike getListByStatus, this returns only the entry names as plain strings.
        return ignoreUrlMapper.getAll(status,appCode);
    }

    @Override
    public BaseResponse delete(Long id) {
        // The row is read before it is deleted because its name and status are needed afterwards
        // to remove the entry from AuthorityConfig. Once the row is deleted it can no longer be
        // fetched.
        IgnoreVo ignoreVo = ignoreUrlMapper.getById(id);
        log.info("ignoreVo==>{}", JSON.toJSONString(ignoreVo));
        ignoreUrlMapper.delete(id);
        authorityConfig.del(ignoreVo.getName(),ignoreVo.getStatus());
        return BaseResponse.success();
    }

    @Override
    public BaseResponse update(Long id, String name) {
        // The old row is read first so that its old name can be removed from AuthorityConfig. Its
        // status is reused, so a URL entry stays a URL entry after the rename.
        IgnoreVo ignoreVo = ignoreUrlMapper.getById(id);
        log.info("ignoreVo==>{}", JSON.toJSONString(ignoreVo));
        ignoreUrlMapper.update(id, name);
        // Delete then set: the old name is removed and the new name is added under the same
        // status, which keeps AuthorityConfig matching the updated row.
        authorityConfig.del(ignoreVo.getName(),ignoreVo.getStatus());
        authorityConfig.set(name,ignoreVo.getStatus());
        return  BaseResponse.success();
    }

    @Override
    public BaseResponse add(String name, Integer status) {
        String appCode = authorityConfig.getAppCode();
        // The duplicate check passes only the name and app code, not the status, to the mapper.
        IgnoreVo byName = ignoreUrlMapper.getByName(name, appCode);
        if(byName==null){
            IgnoreVo ignoreVo = new IgnoreVo();
            ignoreVo.setName(name);
            ignoreVo.setStatus(status);
            ignoreVo.setAppCode(appCode);
            ignoreUrlMapper.insert(ignoreVo);
            // AuthorityConfig is updated only after the insert call returns, so a failing insert
            // leaves AuthorityConfig unchanged.
            authorityConfig.set(name,ignoreVo.getStatus());
            return BaseResponse.success();
        }
        // When the name is found, nothing is written and an error response is returned instead of
        // an exception.
        return BaseResponse.error("已有数据,请勿重复添加!");
    }

    @Override
    public BaseResponse<LoginResVo> login(String userName, String password) {
        // Only one fixed account is accepted. Objects.equals makes null arguments fail the check
        // rather than throw.
        if (Objects.equals("gateway_admin",userName)&& Objects.equals("<GATEWAY_PASSWORD>",password)){
            String token = UUID.randomUUID().toString();
            LoginResVo loginResVo = new LoginResVo();
            loginResVo.setToken(token);
            loginResVo.setUserName("gateway_admin");
            // The token is stored under one fixed key with a 4-second lifetime, so each login
            // overwrites the previous token.
            RedisUtil.set("byh",token,4L);
            return   BaseResponse.success(loginResVo);
        }
        return BaseResponse.error("用户名或者密码错误");
    }

    @Override
    public void loggingStored(TokenJson tokenJson, RequestContext ctx, String cloudDoctorAuthUrl) {
        HttpServletRequest request = ctx.getRequest();
        RestTemplate restTemplate = new RestTemplate();
        String cloudUrl = StringUtils.substringBefore(cloudDoctorAuthUrl, "cloud");
        String loggingStoredUrl = cloudUrl + Constants.LOGGING_STORED_URL;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        Map map = new HashMap();
        String appCode = request.getHeader("appCode");
        String channelSource = request.getHeader("channelSource");
        String cloudAuth = request.getHeader("cloudAuth");
        String ipAddress = MyFilter.getIpAddress(request);
        String urlAddress = request.getRequestURI();

        RequestWrapper requestWrapper = new RequestWrapper(request);
        String param = "";
        String body = requestWrapper.getBody();
        log.info("body--->{}", JSON.toJSONString(body));
        String getParam = MyFilter.getParamOfMethodGet(request);
        log.info("getParam--->{}", JSON.toJSONString(getParam));
        // Query parameters, when present, take precedence over the body and are URL-decoded once.
        // A decoding failure is logged and the undecoded string is kept.
        if (StringUtils.isNotBlank(getParam)) {
            param = getParam;
            log.info("get请求第一次：" + param + "--------------------");
            try {
                param = URLDecoder.decode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("解码参数异常： " + e.getMessage());
            }
            log.info("get请求第二次：" + param + "--------------------");
        } else {
            // Without query parameters the body is logged. Form-style bodies such as a=1&b=2,
            // which contain "=" but no ":", are converted and decoded.
            param = body;
            log.info("post请求第一次：" + param + "--------------------");
            //判断url中是否有参数,有时候url后会接上一串参数:如:key=value&key=value 并且没有JSON格式的参数
            if ((param.contains("=") && !param.contains(":"))) {
                //转换json格式
                param = MyFilter.convertParam(param);
                try {
                    //转换json格式的参数并进行解码操作
                    param = URLDecoder.decode(param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.error("解码参数异常： " + e.getMessage());
                }
            }
            // This runs after the conversion above, so any multipart body is logged as an empty
            // string whatever it contained.
            if (StringUtils.isNotBlank(request.getContentType()) && request.getContentType().contains("multipart")) {
                param = "";
            }
            log.info("post请求第二次：" + param + "--------------------");
        }
        map.put("appCode",appCode);
        // The channelSource header wins, then the cloudAuth header, otherwise appChannel. For
        // example, with only cloudAuth=web set, channelSource becomes web.
        if (StringUtils.isNotEmpty(channelSource)) {
            map.put("channelSource", channelSource);
        } else if (StringUtils.isNotEmpty(cloudAuth)) {
            map.put("channelSource", cloudAuth);
        } else {
            map.put("channelSource", "appChannel");
        }
        map.put("ip",ipAddress);
        // The name and phone are taken from the caller's token payload, not from the request.
        map.put("name",tokenJson.getName());
        map.put("phone",tokenJson.getAccountNo());
        map.put("reqUrl",urlAddress);
        map.put("reqParams",param);
        log.info("loggingStoredUrl-->{}", loggingStoredUrl);
        log.info("httpEntity--->{}", JSON.toJSONString(map));
        // The post is synchronous and uses a new RestTemplate on each call. The response is
        // ignored, and any HTTP or connection error propagates to the caller.
        restTemplate.postForObject(loggingStoredUrl, map, String.class);
    }
}
