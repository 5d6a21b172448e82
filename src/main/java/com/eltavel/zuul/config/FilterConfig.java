/*
 * Registers a single MyFilter instance as a Spring bean and logs a line when Spring creates it.
 */
package com.eltavel.zuul.config;

import com.eltavel.zuul.filter.MyFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {


    private static final Logger log = LoggerFactory.getLogger(FilterConfig.class);

    @Bean
    public MyFilter myFilter() {
        log.info("注册网关过滤器MyFilter");
        return new MyFilter();
    }

}
