/*
 * Declares a refresh-scoped REST controller mapped to /test that has no handler methods.
 */
package com.eltavel.zuul.config;

import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
@RefreshScope
public class Controller {

}
