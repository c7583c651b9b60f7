/*
 * Callback for one decoded IPrimaryKey entity, delivered by NotifyMessageListener after a
 * bean-name lookup.
 */
package com.x.configure.redis.listener;

import com.x.commons.base.IPrimaryKey;

import java.io.Serializable;

public interface ListenerHandler<T extends IPrimaryKey<P>, P extends Serializable> {

    /**
     * 消息处理
     * @param t
     */
    public void subscribe(T t);
}
