/*
 * Starts the application and fetches its WordHandler. It waits until Redis shows a subscriber on
 * that handler's channel, and only then publishes a Word for each argument, which the handler's
 * subscribe prints on arrival.
 */
package com.x.example;

import com.x.commons.base.IPrimaryKey;
import com.x.configure.redis.annotation.EnableRedisListener;
import com.x.configure.redis.listener.ListenerHandler;
import com.x.configure.redis.listener.PublishHandler;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.Jedis;

/**
 * Example application: publishes each word given on the command line and prints every word its
 * handler receives, from this copy or any other, until it is stopped.
 */
@SpringBootApplication
@EnableRedisListener
public class ExampleApplication {

    public static void main(String[] args) throws InterruptedException {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        // Fetched by bean name, so a WordHandler subclass added as a second bean would not make
        // the lookup ambiguous.
        WordHandler handler = context.getBean("wordHandler", WordHandler.class);
        awaitSubscriber(context.getBean("listenerRedisTemplate", RedisTemplate.class), handler.getChannelTopic());
        for (String arg : args) {
            handler.publish(new Word(arg));
        }
    }

    /**
     * Redis drops what is published before anyone subscribes, and the listener subscribes in the
     * background; so wait, for at most ten seconds, until Redis reports a subscriber.
     */
    public static void awaitSubscriber(RedisTemplate<?, ?> template, String channel) throws InterruptedException {
        // Runs PUBSUB NUMSUB on the native Jedis connection, so the template must use a Jedis
        // connection factory; the reply maps the channel to its subscriber count as text.
        RedisCallback<Map<String, String>> numSub = connection -> ((Jedis) connection.getNativeConnection()).pubsubNumSub(channel);
        // 200 tries 50 ms apart make the ten-second cap, and on timeout it returns quietly; a
        // channel missing from the reply gives null and also ends the wait.
        for (int i = 0; i < 200 && "0".equals(template.execute(numSub).get(channel)); i++) {
            Thread.sleep(50);
        }
    }

    @Bean
    public WordHandler wordHandler() {
        return new WordHandler();
    }

    /**
     * The no-argument constructor and setter let a body such as {"text":"one"} be turned back into
     * a Word.
     */
    public static class Word implements IPrimaryKey<String> {

        private String text;

        public Word() {
        }

        public Word(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Only subscribe is written here; publish and getChannelTopic are default methods inherited
     * from the two interfaces.
     */
    public static class WordHandler implements PublishHandler<Word, String>, ListenerHandler<Word, String> {

        @Override
        public void subscribe(Word word) {
            System.out.println("received: " + word.getText());
        }
    }
}
