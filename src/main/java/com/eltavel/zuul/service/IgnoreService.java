package com.eltavel.zuul.service;

import com.eltavel.zuul.dao.IgnoreVo;
import com.eltavel.zuul.dao.LoginResVo;
import com.eltavel.zuul.dao.TokenJson;
import com.ebaiyihui.framework.response.BaseResponse;
import com.netflix.zuul.context.RequestContext;

import java.util.List;

/**
 * @Title: IgnoreService
 * @Package com.eltavel.zuul.service
 * @Description: IgnoreService
 */
public interface IgnoreService {


    /**
     * 根据状态查询生效的白名单数据
     * @param status --状态
     */
    List<IgnoreVo> getListByStatus(Integer status);

    /**
     * Same status and appCode filter as getListByStatus, but returns only the names.
     */
    List<String> getAllName(Integer status);

    /**
     * 根据ID删除一条数据
     * @param id --id
     */
    BaseResponse delete(Long id);

    /**
     * 根据ID更新一条数据
     * @param id --id
     * @param name --name
     */
    BaseResponse update(Long id, String name);

    /**
     * status is 1 for URL and 2 for IP; a name that already exists for the current appCode is
     * rejected whatever its status.
     */
    BaseResponse add(String name,Integer status);

    BaseResponse<LoginResVo> login(String userName, String password);

    void loggingStored(TokenJson tokenJson, RequestContext ctx, String cloudDoctorAuthUrl);
}
