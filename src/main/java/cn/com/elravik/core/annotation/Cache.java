package cn.com.elravik.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 方法缓存注解
 * 标记需要缓存返回值的方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Cache {

    /**
     * 缓存key前缀
     */
    String prefix() default "";

    /**
     * 缓存key
     */
    String key() default "";

    /**
     * 缓存过期时间
     */
    long expire() default 0;

    /**
     * 过期时间单位
     */
    TimeUnit expireUnit() default TimeUnit.SECONDS;

    /**
     * 是否缓存null值
     */
    boolean cacheNull() default false;

    /**
     * 缓存类型
     */
    CacheType type() default CacheType.LOCAL;

    /**
     * 缓存类型枚举
     */
    enum CacheType {
        /**
         * 本地缓存
         */
        LOCAL,
        /**
         * 分布式缓存
         */
        DISTRIBUTED
    }
}
