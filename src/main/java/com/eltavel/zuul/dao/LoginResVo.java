package com.eltavel.zuul.dao;

import lombok.Data;

/**
 * @Title: LoginResVo
 * @Package com.eltavel.zuul.dao
 * @Description: 登录返回数据
 */
@Data
public class LoginResVo {

    /**
     * The login test expects this to equal the Redis value under "byh".
     */
    private String token;

    private String userName;
}
