/*
 * Exposes whitelist management and login as GET endpoints under /cloud/gateway/api/v1, binding
 * every argument by name from request parameters. Each handler passes its parameters to
 * IgnoreService. All handlers except getAllByStatus return the service's BaseResponse unchanged;
 * getAllByStatus wraps a plain list with BaseResponse.success. A parameter missing from the query
 * arrives as null.
 */
package com.eltavel.zuul.controller;

import com.eltavel.zuul.dao.IgnoreVo;
import com.eltavel.zuul.dao.LoginResVo;
import com.eltavel.zuul.service.IgnoreService;
import com.ebaiyihui.framework.response.BaseResponse;

import io.swagger.annotations.Api;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "应用服务信息的接口")
@RestController
@RequestMapping("/cloud/gateway/api/v1")
public class ApplicationInfoController {

    private static final Logger log = LoggerFactory.getLogger(ApplicationInfoController.class);

    @Autowired
    private IgnoreService ignoreService;


    /**
     * 按状态查询白名单
     */
    @RequestMapping(value = "/getAllByStatus", method = RequestMethod.GET)
    public BaseResponse<List<IgnoreVo>> getAllByStatus(Integer status){
        // When status is omitted, null is passed to the service unchanged.
        List<IgnoreVo> serviceAll = ignoreService.getListByStatus(status);
        return BaseResponse.success(serviceAll);
    }

    /**
     * 删除
     */
    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    public BaseResponse<String> delete(Long id){
        // A non-numeric id fails type conversion before this line runs. An omitted id is passed on
        // as null.
        return ignoreService.delete(id);
    }

    /**
     * 更新
     */
    @RequestMapping(value = "/update", method = RequestMethod.GET)
    public BaseResponse<String> update(Long id ,String name){
        return ignoreService.update(id,name);
    }

    /**
     * 保存
     */
    @RequestMapping(value = "/add", method = RequestMethod.GET)
    public BaseResponse<String> add(String name,Integer status){

        return ignoreService.add(name,status);
    }


    /**
     * 登录
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public BaseResponse<LoginResVo> login(String userName ,String password){
        return ignoreService.login(userName,password);
    }

}
