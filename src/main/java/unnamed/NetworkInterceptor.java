/*
 * Logs one logcat line per HTTP call, under tag "Http", once the rest of the chain has returned a
 * response.
 */
package unnamed;

import java.io.IOException;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each HTTP request with its answer code and time. */
public final class NetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Elapsed nanoseconds are divided by 1,000,000, so 25,000,000 ns prints "25 ms". The body
        // is read later and is not counted.
        Log.d("Http", request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
        return response;
    }
}
