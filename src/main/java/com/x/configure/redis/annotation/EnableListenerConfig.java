/*
 * Marker annotation for types, kept at runtime; it meta-annotates EnableRedisListener and declares
 * no attributes.
 */
package com.x.configure.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableListenerConfig {
}
