package com.eltavel.zuul.dao;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Title: IgnoreMapper
 * @Package com.eltavel.zuul.dao
 * @Description: 忽略管理接口
 */
@Mapper
public interface IgnoreMapper {


    /**
     * 根据状态查询生效的白名单数据
     * @param status --白名单类型：1-URL白名单,2-IP白名单
     */
    List<IgnoreVo> getListByStatus(@Param("status") Integer status,@Param("appCode") String appCode);

    /**
     * 根据状态查询生效的白名单数据
     * @param status --白名单类型：1-URL白名单,2-IP白名单
     */
    List<String> getAll(@Param("status") Integer status,@Param("appCode") String appCode);

    /**
     * 根据ID查询数据
     * @param id -- ID
     */
    IgnoreVo getById(@Param("id") Long id);

    /**
     * 根据ID清除数据
     * @param id -- ID
     */
    Integer delete(@Param("id") Long id);

    /**
     * 根据ID更新数据
     * @param id -- ID
     * @param name -- 忽略内容
     */
    Integer update(@Param("id") Long id, @Param("name") String name);

    /**
     * 新增一条数据
     * @param ignoreVo -- ignoreVo
     */
    Integer insert(IgnoreVo ignoreVo);

    /**
     * Looks up by name within one appCode whatever the status, so a name already stored as a URL
     * entry blocks the same name as an IP entry.
     */
    IgnoreVo getByName(@Param("name") String name,@Param("appCode") String appCode);
}
