/*
 * Boots a Spring Boot application that runs as a Zuul reverse proxy, registers with service
 * discovery, enables Feign clients and async execution, and scans components under com.eltavel. It
 * also supplies two beans. The first is a refreshable ZuulProperties bean bound to the "zuul"
 * prefix. The second sets multipart upload limits from two size strings read from configuration.
 */
package com;

import javax.servlet.MultipartConfigElement;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * @Description: ByhService项目启动入口
 *
 */
@SpringBootApplication
@EnableZuulProxy
@EnableDiscoveryClient
@EnableFeignClients
@ComponentScan("com.eltavel")
@EnableAsync
public class ByhServiceZuulApplication {

    /**
     * There is no default in the placeholder, so startup fails if maxFileSize (or maxRequestSize
     * below) is missing from configuration.
     */
    @Value("${maxFileSize}")
    private String maxFileSize;

    @Value("${maxRequestSize}")
    private String maxRequestSize;


    public static void main( String[] args )
    {
        SpringApplication.run(ByhServiceZuulApplication.class,args);
    }

    /**
     * 配置热更新
     */
    @Bean
    @ConfigurationProperties("zuul")
    @Primary
    @RefreshScope()
    public ZuulProperties zuulProperties() {
        // @RefreshScope lets the zuul.* values be re-bound on a refresh event without a restart.
        // @Primary makes this instance the one injected if another ZuulProperties bean exists.
        return new ZuulProperties();
    }

    /**
     * 网关文件上传控制
     */
    @Bean
    public MultipartConfigElement multipartConfigElement() {
        // The size strings are parsed as data sizes such as "10MB" or "512KB". Uploads larger than
        // the 1MB threshold are written to disk under "/" instead of being held in memory.
        MultipartConfigFactory factory = new MultipartConfigFactory();
        //文件最大
        factory.setMaxFileSize(maxFileSize); /*KB,MB*/
        /// 设置总上传数据总大小
        factory.setMaxRequestSize(maxRequestSize);
        // 设置文件缓存大小
        factory.setFileSizeThreshold("1MB");
         //Sets the directory location where files will be stored.
        factory.setLocation("/");
        return factory.createMultipartConfig();
    }
}
