/*
 * Publishing side of the channel: implementations get default methods that wrap an entity in a
 * TopicMessage and send it as JSON over listenerRedisTemplate. Each overload narrows to
 * publish(channel, TopicMessage), filling in the configured default channel when none is given.
 * The template and channel are fetched from the application context on every call.
 */
package com.x.configure.redis.listener;

import com.alibaba.fastjson.JSON;
import com.x.commons.base.IPrimaryKey;
import com.x.utils.ApplicationContextUtil;

import java.io.Serializable;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.StringUtils;

public interface PublishHandler<T extends IPrimaryKey<P>, P extends Serializable> {

    /**
     * 发送消息
     * @param channel
     * @param message
     */
    public default void publish(String channel, TopicMessage message){
        String body = JSON.toJSONString(message);
        getListenerRedisTemplate().convertAndSend(channel, body);
    }

    /**
     * 发送消息
     * @param message
     */
    public default void publish(TopicMessage message){
        publish(getChannelTopic(), message);
    }

    /**
     * 发送实体消息
     * @param channel
     * @param t
     */
    public default void publish(String channel, T t){
        // This name becomes the handler bean name on the receiving side, so a class OrderHandler
        // expects a ListenerHandler bean called orderHandler.
        String beanName = StringUtils.uncapitalize(this.getClass().getSimpleName());
        String json = JSON.toJSONString(t);
        // The runtime class name is sent so the listener rebuilds the exact subclass, not the
        // declared T.
        TopicMessage message = new TopicMessage(beanName, json, t.getClass().getName());
        publish(channel, message);
    }

    /**
     * 发送实体消息
     * @param t
     */
    public default void publish(T t){
        publish(getChannelTopic(), t);
    }

    public default String getChannelTopic(){
        ListenerRedisConfig listenerRedisConfig = ApplicationContextUtil.getBean(ListenerRedisConfig.class);
        if(listenerRedisConfig != null){
            return listenerRedisConfig.getChannelTopic();
        }
        throw new RuntimeException("No bean named 'listenerRedisConfig' is defined");
    }

    public default RedisTemplate getListenerRedisTemplate(){
        RedisTemplate redisTemplate = ApplicationContextUtil.getBean(RedisTemplate.class, "listenerRedisTemplate");
        if(redisTemplate != null){
            return redisTemplate;
        }
        throw new RuntimeException("No bean named 'listenerRedisTemplate' is defined");
    }

}
