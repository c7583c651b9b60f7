/*
 * Boots a minimal application without EnableRedisListener. It checks that no message listener or
 * listener container is created, that the spring.redis pool setting reaches the listener
 * connection factory, and that publishing still works with nobody subscribed.
 */
package com.x.example;

import com.x.configure.redis.listener.NotifyMessageListener;
import com.x.example.ExampleApplication.Word;
import com.x.example.ExampleApplication.WordHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * max-active is set to 3, not the default 8, so a pool size of 3 can only come from this property.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = PublishOnlyTest.App.class, properties = "spring.redis.pool.max-active=3")
public class PublishOnlyTest {

    /**
     * An application without EnableRedisListener.
     */
    @Configuration
    @EnableAutoConfiguration
    static class App {

        @Bean
        public WordHandler wordHandler() {
            return new WordHandler();
        }
    }

    @Autowired
    private ApplicationContext context;

    @Autowired
    private WordHandler handler;

    @Test
    public void publishesWithoutAListener() {
        assertTrue(context.getBeansOfType(NotifyMessageListener.class).isEmpty());
        assertTrue(context.getBeansOfType(RedisMessageListenerContainer.class).isEmpty());
        assertEquals(3, context.getBean("listenerRedisConnectionFactory", JedisConnectionFactory.class).getPoolConfig().getMaxTotal());
        // No assertion follows: the test passes if publishing does not throw while no listener
        // exists.
        handler.publish(new Word("alone"));
    }
}
