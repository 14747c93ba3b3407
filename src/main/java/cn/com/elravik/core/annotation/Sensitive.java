package cn.com.elravik.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 敏感字段注解
 * 标记需要脱敏处理的字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Sensitive {

    /**
     * 脱敏类型
     */
    SensitiveType type() default SensitiveType.DEFAULT;

    /**
     * 敏感数据类型
     */
    enum SensitiveType {
        /**
         * 默认类型
         */
        DEFAULT,
        /**
         * 手机号
         */
        PHONE,
        /**
         * 身份证号
         */
        ID_CARD,
        /**
         * 银行卡号
         */
        BANK_CARD,
        /**
         * 邮箱
         */
        EMAIL,
        /**
         * 密码
         */
        PASSWORD,
        /**
         * 姓名
         */
        NAME,
        /**
         * 地址
         */
        ADDRESS
    }
}
