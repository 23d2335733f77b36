/*
 * Spring component that reads string values from Redis by key through StringRedisTemplate; a null
 * key returns null without contacting Redis.
 */
package com.eltavel.outpatient.web.mvc.utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisUtil {

    @Autowired
    private StringRedisTemplate redisTemplate;

    public Object get(String key) {
        return key == null ? null : redisTemplate.opsForValue().get(key);
    }
}
