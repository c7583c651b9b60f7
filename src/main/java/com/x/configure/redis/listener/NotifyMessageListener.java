/*
 * Decodes each Redis pub/sub message into a typed entity and hands it to a ListenerHandler chosen
 * per message. The raw body is TopicMessage JSON naming the handler bean, the entity class and the
 * entity JSON. The entity is rebuilt from these and passed to subscribe. Any failure is logged and
 * swallowed, so one bad message does not stop the listener.
 */
package com.x.configure.redis.listener;

import com.alibaba.fastjson.JSON;
import com.x.commons.base.IPrimaryKey;
import com.x.utils.ApplicationContextUtil;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.RedisTemplate;

public class NotifyMessageListener<T extends IPrimaryKey<P>, P extends Serializable> implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger(NotifyMessageListener.class);

    @Autowired
    private RedisTemplate listenerRedisTemplate;

    @Override
    public void onMessage(Message message, byte[] pattern) {
        String channel = null;
        String body = null;
        try {
            byte[] channelByte = message.getChannel();
            byte[] bodyByte = message.getBody();
            channel = (String)listenerRedisTemplate.getValueSerializer().deserialize(channelByte);
            body = (String)listenerRedisTemplate.getValueSerializer().deserialize(bodyByte);
            TopicMessage topicMessage = JSON.parseObject(body, TopicMessage.class);
            ListenerHandler listenerHandler =  ApplicationContextUtil.getBean(ListenerHandler.class, topicMessage.getHandlerName());
            if(listenerHandler == null){
                throw new RuntimeException("No bean named 'ListenerHandler' is defined");
            }
            // The class is loaded without running static initialisers and checked against
            // IPrimaryKey before JSON binding, so only IPrimaryKey types are built from message
            // data.
            Class<?> clazz = Class.forName(topicMessage.getClassName(), false, NotifyMessageListener.class.getClassLoader());
            if (!IPrimaryKey.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("Message class is not an IPrimaryKey type: " + topicMessage.getClassName());
            }
            T t = (T)JSON.parseObject(topicMessage.getBody(), clazz);
            listenerHandler.subscribe(t);
        } catch (Exception e) {
            // channel and body stay null if decoding failed before they were set, so the log shows
            // how far processing got.
            log.error(String.format("redis listener message process error. channel:%s, message:%s", channel, body), e);
        }
    }
}
