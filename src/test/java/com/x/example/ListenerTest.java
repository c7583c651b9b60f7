/*
 * Runs the example application against Redis with a recording WordHandler subclass added. It
 * checks the connection settings, delivery order, filtering by channel, and that bad messages are
 * logged and skipped without stopping delivery. Each test first clears the shared queue and waits
 * for a subscriber, then reads deliveries with a timeout.
 */
package com.x.example;

import com.x.configure.redis.listener.TopicMessage;
import com.x.example.ExampleApplication.Word;
import com.x.example.ExampleApplication.WordHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With no classes given, SpringBootTest finds ExampleApplication in this package, and the nested
 * TestConfiguration adds RecordingHandler to that context.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
public class ListenerTest {

    /**
     * Static because Spring, not this test instance, creates the handler; being unbounded, add
     * never blocks the thread that calls subscribe.
     */
    private static final BlockingQueue<Word> received = new LinkedBlockingQueue<>();

    public static class RecordingHandler extends WordHandler {

        @Override
        public void subscribe(Word word) {
            received.add(word);
        }
    }

    @TestConfiguration
    static class Recording {

        @Bean
        public RecordingHandler recordingHandler() {
            return new RecordingHandler();
        }
    }

    @Rule
    public OutputCapture output = new OutputCapture();

    @Autowired
    private ApplicationContext context;

    @Autowired
    private RecordingHandler handler;

    @Autowired
    private RedisTemplate<String, String> listenerRedisTemplate;

    @Before
    public void subscribed() throws InterruptedException {
        // Drops words left over from an earlier test, so next only sees this test's deliveries.
        received.clear();
        ExampleApplication.awaitSubscriber(listenerRedisTemplate, handler.getChannelTopic());
    }

    private Word next() throws InterruptedException {
        // poll gives null after five seconds, and the assertion turns that into a clear failure.
        Word word = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing received", word);
        return word;
    }

    @Test
    public void configuresFromSpringRedisSettingsWithoutPoolSettings() {
        JedisConnectionFactory factory = context.getBean("listenerRedisConnectionFactory", JedisConnectionFactory.class);
        assertEquals("127.0.0.1", factory.getHostName());
        // 8 is the commons-pool default for maxTotal, which applies when no pool property is set.
        assertEquals(8, factory.getPoolConfig().getMaxTotal());
        assertEquals("x:channel:topic", handler.getChannelTopic());
    }

    @Test
    public void deliversPublishedEntities() throws InterruptedException {
        handler.publish(new Word("one"));
        handler.publish(new Word("two"));
        assertEquals("one", next().getText());
        assertEquals("two", next().getText());
    }

    @Test
    public void deliversPreparedMessagesFromTheConfiguredChannelOnly() throws InterruptedException {
        // Sent to another channel, so it must never reach this handler.
        handler.publish("x:other:topic", new Word("elsewhere"));
        // A prepared message is sent as it is; recordingHandler names the bean that receives it,
        // and the body becomes a Word.
        handler.publish(new TopicMessage("recordingHandler", "{\"text\":\"prepared\"}", Word.class.getName()));
        assertEquals("prepared", next().getText());
        // 300 ms with nothing arriving is taken to show that the other-channel word was not
        // delivered.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void dropsRejectedMessagesAndGoesOn() throws InterruptedException {
        // String is not an IPrimaryKey, so this message is rejected.
        handler.publish(new TopicMessage("recordingHandler", "\"text\"", String.class.getName()));
        handler.publish(new TopicMessage("noSuchHandler", "{\"text\":\"lost\"}", Word.class.getName()));
        listenerRedisTemplate.convertAndSend(handler.getChannelTopic(), "not json");
        handler.publish(new Word("after"));
        // The valid word still arrives after the three failures, so they did not stop the
        // listener.
        assertEquals("after", next().getText());
        assertTrue(received.isEmpty());
        String log = output.toString();
        assertTrue(log.contains("not an IPrimaryKey type: java.lang.String"));
        assertTrue(log.contains("No bean named 'ListenerHandler'"));
        // Splitting gives one more piece than there are matches, so this counts one error line per
        // rejected message: 3.
        assertEquals(3, log.split("redis listener message process error").length - 1);
    }
}
