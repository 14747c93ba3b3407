/*
 * Spring AOP around-advice for three annotations. Async methods run on a background future with
 * retries and an optional timeout. Cached methods look up and store results keyed by signature and
 * arguments. Logged methods write one line on success or a warning on failure. Each advice acts
 * only on calls that go through a Spring proxy, and the cache advice uses its own in-memory
 * manager unless the distributed type is chosen.
 */
package cn.com.elravik.core.annotation;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.stereotype.Component;

/**
 * 注解切面
 * 实现异步任务、方法缓存和操作日志注解
 */
@Aspect
@Component
public class AnnotationAspect {

    private static final Logger LOGGER = Logger.getLogger(AnnotationAspect.class.getName());

    /**
     * Serves the local cache type and lives only in this aspect instance, so its entries are never
     * seen through the injected manager.
     */
    private final CacheManager localCacheManager = new ConcurrentMapCacheManager();

    /**
     * Optional bean; only the distributed cache type reads it.
     */
    @Autowired(required = false)
    private CacheManager cacheManager;

    @Around("@annotation(task)")
    public Object asyncTask(ProceedingJoinPoint point, AsyncTask task) {
        // Runs on the default async executor of CompletableFuture, so the caller gets the future
        // back without waiting.
        CompletableFuture<Object> future = CompletableFuture.supplyAsync(() -> {
            // Pass i is call number i+1, so retryTimes 2 allows three calls in all; the first
            // waits 0 and later ones wait retryInterval.
            for (int i = 0; ; i++) {
                try {
                    task.retryIntervalUnit().sleep(i > 0 ? task.retryInterval() : 0);
                    Object result = point.proceed();
                    // A Future returned by the method is awaited here, so its failure also
                    // triggers a retry and its value becomes the result.
                    return result instanceof Future ? ((Future<?>) result).get() : result;
                } catch (Throwable e) {
                    if (i >= task.retryTimes()) {
                        // ExecutionException from that get is unwrapped, so the caller sees the
                        // method's own exception as the cause.
                        throw new CompletionException(e instanceof ExecutionException ? e.getCause() : e);
                    }
                }
            }
        });
        if (task.timeout() > 0) {
            // orTimeout fails the returned future with TimeoutException but does not stop the
            // running attempt.
            future = future.orTimeout(task.timeout(), task.timeoutUnit());
        }
        // Methods whose return type is not a Future get null, since the result only arrives later.
        return Future.class.isAssignableFrom(((MethodSignature) point.getSignature()).getReturnType()) ? future : null;
    }

    @Around("@annotation(cache)")
    public Object cache(ProceedingJoinPoint point, Cache cache) throws Throwable {
        org.springframework.cache.Cache store = (cache.type() == Cache.CacheType.DISTRIBUTED ? cacheManager : localCacheManager)
                .getCache("elravik");
        // With an empty prefix, no key and argument 1, the key is the long signature followed by
        // [1].
        String key = cache.prefix() + (cache.key().isEmpty() ? point.getSignature().toLongString() : cache.key())
                + Arrays.deepToString(point.getArgs());
        Object[] entry = store.get(key, Object[].class);
        // An entry holds the value and its expiry in epoch millis, and expire 0 or less never
        // expires. A stored null value still counts as a hit because the entry array itself is
        // non-null.
        if (entry != null && (cache.expire() <= 0 || System.currentTimeMillis() < (Long) entry[1])) {
            return entry[0];
        }
        Object result = point.proceed();
        // Null results are skipped unless cacheNull is set, so such calls run every time.
        if (result != null || cache.cacheNull()) {
            store.put(key, new Object[] {result, System.currentTimeMillis() + cache.expireUnit().toMillis(cache.expire())});
        }
        return result;
    }

    @Around("@annotation(log)")
    public Object logOperation(ProceedingJoinPoint point, LogOperation log) throws Throwable {
        // Built before the call, so the logged parameters are the ones passed in.
        String line = log.module() + " " + log.description() + " " + point.getSignature().toShortString()
                + (log.logParams() ? " params=" + Arrays.deepToString(point.getArgs()) : "");
        try {
            Object result = point.proceed();
            LOGGER.info(line + (log.logResult() ? " result=" + result : ""));
            return result;
        } catch (Throwable e) {
            // The same throwable is rethrown after logging, with its stack trace attached only
            // when logException is set.
            LOGGER.log(Level.WARNING, line, log.logException() ? e : null);
            throw e;
        }
    }
}
