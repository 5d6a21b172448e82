/*
 * Declares a Feign client that calls the CloudValidApi endpoints on the DOCTORUSER-SERVICE
 * service.
 */
package com.eltavel.zuul.feign;

import com.doctoruser.api.CloudValidApi;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "DOCTORUSER-SERVICE")
public interface CloudValidFeignClient extends CloudValidApi {

}
