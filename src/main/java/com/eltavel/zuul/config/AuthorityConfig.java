/*
 * Holds the URL whitelist and the IP whitelist in memory and mirrors each into Redis as a JSON
 * array. At startup, after the redisUtil bean exists, init loads both lists from the database for
 * appCode "cloud". Later, set and del add or remove single entries. Each write clears the Redis
 * key and then stores the whole serialized list, so Redis holds the full list after a change
 * rather than a delta. @Data generates the getters other classes use, such as getAppCode.
 */
package com.eltavel.zuul.config;

import com.alibaba.fastjson.JSON;
import com.eltavel.zuul.dao.IgnoreMapper;
import com.eltavel.zuul.enums.Constants;
import com.eltavel.zuul.utils.RedisUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@Data
@DependsOn("redisUtil")
public class AuthorityConfig {


    private static final Logger log = LoggerFactory.getLogger(AuthorityConfig.class);

    /**
     * 拦截器白名单地址
     *
     */
    @Autowired
    private IgnoreMapper ignoreUrlMapper;

    /**
     * 启动环境
     *
     */
    private String appCode="cloud";

    /**
     * 请求白名单
     *
     */
    private List<String> ignoreUrlList = new ArrayList<>();

    /**
     * ip白名单
     *
     */
    private List<String> whiteIpList = new ArrayList<>();

    /**
     * 从DB查询白名单
     */
    @PostConstruct
    public void init() {
        log.info("系统启动中。。。加载白名单");
        //加载url白名单
        getAll(Constants.TYPE_URL);
        getAll(Constants.TYPE_IP);
    }

    /**
     * The status picks the target list. A status that matches neither constant still queries the
     * database, but the rows are dropped.
     */
    private void getAll(Integer status) {
        List<String> all = ignoreUrlMapper.getAll(status,appCode);
        if(status.equals(Constants.TYPE_URL)){
            putUrl(all);
        }
        if(status.equals(Constants.TYPE_IP)){
            putIp(all);
        }

    }

    /**
     * A null or empty result leaves both the list and the Redis key untouched. Rows are appended
     * to what is already held, so loading the same rows twice stores them twice.
     */
    public synchronized void putUrl(List<String> all){
        if (all == null||all.isEmpty()) {
            return;
        }
        ignoreUrlList.addAll(all);
        // The key is cleared and then rewritten with the entire list as serialized by fastjson,
        // for example ["/a","/b"].
        RedisUtil.del(Constants.IGNOREURLLIST_KEY);
        log.info("系统启动中。。。加载URl白名单{}",JSON.toJSONString(ignoreUrlList));
        RedisUtil.set(Constants.IGNOREURLLIST_KEY,JSON.toJSONString(ignoreUrlList));

    }
    public synchronized void putIp(List<String> all){
        if (all == null || all.isEmpty()) {
            return;
        }
        whiteIpList.addAll(all);
        RedisUtil.del(Constants.IGNOREIPLIST_KEY);
        log.info("系统启动中。。。加载IP白名单{}",JSON.toJSONString(whiteIpList));
        RedisUtil.set(Constants.IGNOREIPLIST_KEY,JSON.toJSONString(whiteIpList));
    }
    /**
     * The status must be non-null because equals is called on it. Adding a name that is already
     * present adds a second copy.
     */
    public void set(String name,Integer status) {
        if(status.equals(Constants.TYPE_URL)){
            ignoreUrlList.add(name);
            RedisUtil.del(Constants.IGNOREURLLIST_KEY);
            log.info("添加白名单。。。更新URl白名单{}",JSON.toJSONString(ignoreUrlList));
            RedisUtil.set(Constants.IGNOREURLLIST_KEY,JSON.toJSONString(ignoreUrlList));
        }
        if(status.equals(Constants.TYPE_IP)){
            whiteIpList.add(name);
            RedisUtil.del(Constants.IGNOREIPLIST_KEY);
            log.info("添加白名单。。。更新IP白名单{}",JSON.toJSONString(whiteIpList));
            RedisUtil.set(Constants.IGNOREIPLIST_KEY,JSON.toJSONString(whiteIpList));
        }
    }
    /**
     * List.remove drops only the first matching entry. Redis is rewritten even when the name was
     * not in the list.
     */
    public void del(String name,Integer status) {
        if(status.equals(Constants.TYPE_URL)){
            ignoreUrlList.remove(name);
            RedisUtil.del(Constants.IGNOREURLLIST_KEY);
            log.info("删除白名单。。。更新Url白名单{}",JSON.toJSONString(ignoreUrlList));
            RedisUtil.set(Constants.IGNOREURLLIST_KEY,JSON.toJSONString(ignoreUrlList));
        }
        if(status.equals(Constants.TYPE_IP)){
            whiteIpList.remove(name);
            RedisUtil.del(Constants.IGNOREIPLIST_KEY);
            log.info("删除白名单。。。更新IP白名单{}",JSON.toJSONString(whiteIpList));
            RedisUtil.set(Constants.IGNOREIPLIST_KEY,JSON.toJSONString(whiteIpList));
        }
    }

}
