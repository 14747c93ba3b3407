/*
 * Tests the annotation aspect, using this configuration class itself as the proxied bean whose
 * annotated methods are called through the context. A static counter records how often each method
 * body really runs, so retries and cache hits can be told apart.
 */
package cn.com.elravik.core.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.Test;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

/**
 * 注解切面测试
 */
@Configuration
@EnableAspectJAutoProxy
@Import({AnnotationAspect.class, ConcurrentMapCacheManager.class})
public class AnnotationAspectTest {

    // One shared instance lets the log test check that the very same exception is rethrown.
    static final IllegalStateException FAILURE = new IllegalStateException();
    static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext(AnnotationAspectTest.class);
    // Calls must go through this proxy, since calling the methods on a plain instance would skip
    // the aspect.
    static final AnnotationAspectTest BEAN = CONTEXT.getBean(AnnotationAspectTest.class);
    // Static, so it is reset at the start of each test that reads it.
    static int runs;

    @AsyncTask(retryTimes = 2)
    public CompletableFuture<Integer> flaky() {
        // Fails on runs 1 and 2; with retryTimes 2 the third attempt returns 3.
        if (++runs < 3) {
            throw FAILURE;
        }
        return CompletableFuture.completedFuture(runs);
    }

    // Sleeps 100 ms against a 10 ms timeout, so the future fails with TimeoutException.
    @AsyncTask(timeout = 10, timeoutUnit = TimeUnit.MILLISECONDS)
    public CompletableFuture<Integer> slow() throws InterruptedException {
        Thread.sleep(100);
        return null;
    }

    @Cache(expire = 30, expireUnit = TimeUnit.MILLISECONDS)
    public Integer cached(Integer x) {
        runs++;
        return x;
    }

    @Cache(type = Cache.CacheType.DISTRIBUTED, cacheNull = true)
    public Integer shared() {
        runs++;
        return null;
    }

    @LogOperation
    public void failing() {
        throw FAILURE;
    }

    @Test
    public void asyncTaskRetriesAndTimesOut() throws Exception {
        runs = 0;
        assertEquals(3, BEAN.flaky().get().intValue());
        assertSame(TimeoutException.class, assertThrows(ExecutionException.class, () -> BEAN.slow().get()).getCause().getClass());
    }

    @Test
    public void cacheStoresUntilExpiry() throws Exception {
        runs = 0;
        BEAN.cached(1);
        BEAN.cached(1);
        BEAN.cached(null);
        BEAN.cached(null);
        // cached(1) runs (1) and then hits, while null runs twice (2, 3) because null is not
        // cached without cacheNull.
        assertEquals(3, runs);
        Thread.sleep(50);
        // After 50 ms the 30 ms entry has expired, so this runs again (4); shared runs once (5)
        // and its stored null is then a hit.
        BEAN.cached(1);
        BEAN.shared();
        BEAN.shared();
        assertEquals(5, runs);
        // The imported ConcurrentMapCacheManager is the injected distributed store, so clearing it
        // forces shared to run again (6).
        CONTEXT.getBean(CacheManager.class).getCache("elravik").clear();
        BEAN.shared();
        assertEquals(6, runs);
    }

    @Test
    public void logOperationRethrows() {
        assertSame(FAILURE, assertThrows(IllegalStateException.class, BEAN::failing));
    }
}
