package com.eltavel.zuul.dao;

import lombok.Data;

/**
 * @Title: IgnoreVo
 * @Package com.eltavel.zuul.dao
 * @Description: 白名单数据
 */
@Data
public class IgnoreVo {

    /**
     * The console's update and delete calls pick the row by this id.
     */
    private Long id;

    /**
     * 忽略内容
     */
    private String name;

    /**
     * 白名单类型：1-URL白名单,2-IP白名单
     */
    private Integer status;

    private String appCode;
}
