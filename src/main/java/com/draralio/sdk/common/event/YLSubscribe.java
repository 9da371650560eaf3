package com.draralio.sdk.common.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @描述: 订阅事件的注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface YLSubscribe {
    /**
     * 指定执行的线程
     */
    ThreadMode threadMode() default ThreadMode.DEFAULT;
}
