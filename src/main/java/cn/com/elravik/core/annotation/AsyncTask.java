package cn.com.elravik.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务注解
 * 标记需要异步执行的方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AsyncTask {

    /**
     * 任务名称
     */
    String name() default "";

    /**
     * 任务描述
     */
    String description() default "";

    /**
     * 重试次数，默认不重试
     */
    int retryTimes() default 0;

    /**
     * 重试间隔
     */
    long retryInterval() default 0;

    /**
     * 重试间隔时间单位
     */
    TimeUnit retryIntervalUnit() default TimeUnit.SECONDS;

    /**
     * 任务超时时间
     */
    long timeout() default 0;

    /**
     * 任务超时时间单位
     */
    TimeUnit timeoutUnit() default TimeUnit.SECONDS;
}
