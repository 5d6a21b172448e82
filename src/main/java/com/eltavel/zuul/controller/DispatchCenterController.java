/*
 * Serves two pages: /cloud/gateway renders the "index" view and /cloud/login renders "login".
 * Because this is a @Controller, the returned strings are resolved as view names rather than
 * written as the response body.
 */
package com.eltavel.zuul.controller;

import com.eltavel.zuul.config.AuthorityConfig;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class DispatchCenterController{

    private static final Logger log = LoggerFactory.getLogger(DispatchCenterController.class);

    @Autowired
    private AuthorityConfig authorityConfig;

    @RequestMapping(value = "/cloud/gateway", method = RequestMethod.GET)
    public String indexPage() {
        return "index";
    }

    /**
     * 路径赋值
     * @param map
     * @return
     */
    @RequestMapping(value = "/cloud/login")
    public String login(Map<String,Object> map){
        /*取出环境*/
        String appCode = authorityConfig.getAppCode();
        log.info("appCode==>{}",appCode);
        // The Map parameter is the model Spring supplies, so this entry becomes an attribute the
        // login template can read. It holds "cloud" unless the setter has changed it.
        map.put("appCode",appCode);
        return "login";
    }

}
