/*
 * Spring configuration for Redis pub/sub. One Jedis connection factory built from RedisProperties
 * backs the string template used to publish. When a bean annotated with EnableRedisListener
 * exists, the same factory also backs a container that subscribes NotifyMessageListener to one
 * channel. The container works on a two-thread pool that destroy shuts down.
 */
package com.x.configure.redis.listener;

import com.x.configure.redis.annotation.EnableRedisListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

import redis.clients.jedis.JedisPoolConfig;

@Configuration
public class ListenerRedisConfig implements DisposableBean {

	private static final Logger log = LoggerFactory.getLogger(ListenerRedisConfig.class);

	@Autowired
	private RedisProperties properties;

	/**
	 * Created with this configuration rather than as a bean, so only destroy stops its threads;
	 * the container runs its subscription and listener calls here.
	 */
	private ExecutorService listenerAsync = Executors.newFixedThreadPool(2);

	/**
	 * Defaults to x:channel:topic when x.channel.topic is unset; PublishHandler reads it through
	 * getChannelTopic.
	 */
	@Value("${x.channel.topic:x:channel:topic}")
	private String channelTopic;

	@Bean(name = "listenerRedisConnectionFactory")
	public JedisConnectionFactory listenerRedisConnectionFactory() {
		JedisPoolConfig pool = new JedisPoolConfig();
		JedisConnectionFactory factory = new JedisConnectionFactory();
		factory.setHostName(properties.getHost());
		factory.setPort(properties.getPort());
		factory.setDatabase(properties.getDatabase());
		// The password is set only when one is configured.
		if (properties.getPassword() != null) {
			factory.setPassword(properties.getPassword());
		}
		factory.setUsePool(true);
		// The pool settings are only read when some spring.redis.pool property is set; else the
		// Jedis defaults stay.
		if (properties.getPool() != null) {
			pool.setMaxTotal(properties.getPool().getMaxActive());
			pool.setMaxIdle(properties.getPool().getMaxIdle());
			pool.setMaxWaitMillis(properties.getPool().getMaxWait());
			pool.setMinIdle(properties.getPool().getMinIdle());
		}
		factory.setPoolConfig(pool);
		return factory;
	}

	@Bean(name = "listenerRedisTemplate")
	public RedisTemplate<String, String> listenerRedisTemplate() {
		// Within a @Configuration class this call returns the shared factory bean rather than a
		// new one; the container below reuses it the same way.
		StringRedisTemplate template = new StringRedisTemplate(listenerRedisConnectionFactory());
		template.afterPropertiesSet();
		return template;
	}

	/**
	 * Built only if a bean annotated with EnableRedisListener is in the context; the container
	 * carries the same condition.
	 */
	@Bean
	@ConditionalOnBean(annotation = EnableRedisListener.class)
	public NotifyMessageListener notifyMessageListener() {
		log.info("NotifyMessageListener set up");
		return new NotifyMessageListener();
	}

	@Bean
	@ConditionalOnBean(annotation = EnableRedisListener.class)
	public RedisMessageListenerContainer configRedisMessageListenerContainer(NotifyMessageListener notifyMessageListener) {
		RedisMessageListenerContainer container = new RedisMessageListenerContainer();
		container.setConnectionFactory(listenerRedisConnectionFactory());
		container.setTaskExecutor(listenerAsync);
		// Exact channel, not a pattern; publishers using the default topic read the same property,
		// so their messages arrive here.
		container.addMessageListener(notifyMessageListener, new ChannelTopic(getChannelTopic()));
		log.info("RedisMessageListenerContainer set up");
		return container;
	}

	public String getChannelTopic(){
		return this.channelTopic;
	}

	/**
	 * Stops the listener threads when the context closes.
	 */
	@Override
	public void destroy() {
		listenerAsync.shutdown();
	}
}
