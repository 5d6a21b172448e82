/*
 * Exposes a Spring-managed RedisTemplate through static methods. After injection, init stores the
 * bean in a static field, and every static get, set, del and getLock call goes through that field.
 * These methods may therefore be called only after the bean has been initialized.
 */
package com.eltavel.zuul.utils;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public final class RedisUtil {

    private static final Logger log = LoggerFactory.getLogger(RedisUtil.class);

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    private static RedisUtil redisUtil;

    @PostConstruct
    public void init() {
        redisUtil = this;
        redisUtil.redisTemplate = redisTemplate;
    }

    public static String get(final String key){
        return redisUtil.redisTemplate.opsForValue().get(key);
    }

    public static boolean set(final String key, final String value){
        redisUtil.redisTemplate.opsForValue().set(key, value);
        return true;
    }

    /**
     * expirationTime is in seconds. For example, 4 makes the key expire four seconds after it is
     * set.
     */
    public static boolean set(final String key, final String value,final long expirationTime) {
        redisUtil.redisTemplate.opsForValue().set(key, value, expirationTime, TimeUnit.SECONDS);
        return true;
    }

    public static void del(String ... key) {
        // A null or empty key array does nothing. One key uses a single delete, and several keys
        // are sent as a list in one delete call.
        if (key != null && key.length > 0) {
            if (key.length == 1) {
                redisUtil.redisTemplate.delete(key[0]);
            } else {
                redisUtil.redisTemplate.delete(CollectionUtils.arrayToList(key));
            }
        }
    }
    /**
     * 获取key锁 没有key时设置锁并返回
     * @param key
     * @param lockTime 锁过期时间(秒)
     * @return 获取到锁为true，已被锁为false
     */
    public static Boolean getLock(String key , Long lockTime){
        // setIfAbsent with a timeout sets the value and the expiry together, so only the first
        // caller gets true until the key expires.
        Boolean lock = redisUtil.redisTemplate.opsForValue().setIfAbsent(key, "lock", lockTime, TimeUnit.SECONDS);
        log.info("=====key==>{}",JSON.toJSONString(key));
        log.info("lock==>{}",JSON.toJSONString(lock));
        // A null result from the template is counted as not locked.
        return Boolean.TRUE.equals(lock);
    }

}
