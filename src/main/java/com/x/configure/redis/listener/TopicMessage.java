/*
 * Holds one channel message; all three fields are final, set once by the constructor and only read
 * through the getters, so a message cannot change after it is built.
 */
package com.x.configure.redis.listener;

/**
 * What goes over the channel as JSON: the handler bean's name, the entity's JSON and its class.
 */
public class TopicMessage {

    private final String handlerName;

    private final String body;

    private final String className;

    public TopicMessage(String handlerName, String body, String className) {
        this.handlerName = handlerName;
        this.body = body;
        this.className = className;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public String getBody() {
        return body;
    }

    public String getClassName() {
        return className;
    }
}
