/*
 * Tests RxTransformer and RxSubscriber on response envelopes that Gson parses into
 * BaseBean<String>. run() pushes one bean through the transformer and stores whatever the
 * subscriber receives, data or error, in result. The cases show that an error code becomes an
 * HttpException with its code and message, that code 0 without data also becomes an HttpException
 * (code 0), and that code 0 with data emits the data.
 */
package com.lorsafen.mammary.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RxTransformerTest {

    /**
     * Holds a String or a Throwable; null means nothing has arrived yet, which the polling loop in
     * run checks.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    private void run(String json) throws InterruptedException {
        BaseBean<String> bean = new Gson().fromJson(json, new TypeToken<BaseBean<String>>() {}.getType());
        Observable.just(bean).compose(new RxTransformer<String>()).subscribe(new RxSubscriber<String>() {
            @Override
            public void next(String data) {
                result.set(data);
            }

            @Override
            public void error(Throwable ex) {
                result.set(ex);
            }
        });
        // Answers arrive on the main looper: never block it, poll.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            // 200 rounds of about 10 ms allow roughly two seconds; after that the tests assert on
            // whatever result holds, which may be null.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void errorEnvelopeBecomesHttpException() throws InterruptedException {
        run("{\"error\":402,\"message\":\"please log in again\",\"data\":null}");
        assertTrue(result.get() instanceof HttpException);
        assertEquals(402, ((HttpException) result.get()).getRespCode());
        assertEquals("please log in again", ((HttpException) result.get()).getMessage());
    }

    @Test
    public void successWithoutDataIsAnErrorWithCodeZero() throws InterruptedException {
        run("{\"error\":0,\"message\":\"\"}");
        assertEquals(0, ((HttpException) result.get()).getRespCode());
    }

    @Test
    public void successEmitsTheData() throws InterruptedException {
        run("{\"error\":0,\"message\":\"\",\"data\":\"ok\"}");
        assertEquals("ok", result.get());
    }
}
