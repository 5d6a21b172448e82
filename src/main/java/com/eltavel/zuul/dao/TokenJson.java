package com.eltavel.zuul.dao;

import lombok.Data;

/**
 * @Title: TokenJson
 * @Package com.eltavel.zuul.dao
 * @Description: token校验返回的账号信息
 */
@Data
public class TokenJson {

    /**
     * Filled by fastjson from the token check's data, so the field names must match its JSON keys.
     */
    private String name;

    private String accountNo;
}
