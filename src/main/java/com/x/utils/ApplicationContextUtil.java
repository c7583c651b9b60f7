/*
 * Stores the context passed to setApplicationContext in a static field, so static code can fetch
 * beans by type, or by name and type.
 */
package com.x.utils;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the running application's context for code that is not a bean; getBean gives null where
 * the context holds no such bean.
 */
public class ApplicationContextUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * Several beans of the type also give null, because NoUniqueBeanDefinitionException extends
     * NoSuchBeanDefinitionException.
     */
    public static <T> T getBean(Class<T> clazz) {
        try {
            return context.getBean(clazz);
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    /**
     * A bean with that name but of another type still throws, since that exception is not caught.
     */
    public static <T> T getBean(Class<T> clazz, String name) {
        try {
            return context.getBean(name, clazz);
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }
}
