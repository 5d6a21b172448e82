package com.eltavel.zuul.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {


    private static final Logger log = LoggerFactory.getLogger(FilterConfig.class);

}
