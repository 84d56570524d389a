package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server API (ApiService). getApi() serves the main API at the base URL; getUploadApi()
 * serves the converter calls, whose full URL comes from getServiceAddress. The base URL is the
 * system property app.server.url, else the string resource server_url, else DEFAULT_URL.
 */
public final class ApiClient {
    /** Used when neither the property nor the resource is set: the replacement server on this machine. */
    static final String DEFAULT_URL = "http://127.0.0.1:41234/";

    private static ApiService api;
    private static ApiService uploadApi;
    private static OkHttpClient client;

    private ApiClient() {
    }

    public static synchronized ApiService getApi() {
        if (api == null) api = create(20);
        return api;
    }

    public static synchronized ApiService getUploadApi() {
        if (uploadApi == null) uploadApi = create(120);
        return uploadApi;
    }

    /** The HTTP client the API and FileDownloader share. */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new CacheManager.Builder()
                    .addInterceptor(new NetworkInterceptor())
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build().client();
        }
        return client;
    }

    static String baseUrl() {
        return hostUrl("app.server.url", "server_url", DEFAULT_URL);
    }

    /** A host's URL with a trailing slash: the system property, else the string resource, else the default. */
    public static String hostUrl(String property, String resource, String defaultUrl) {
        String url = System.getProperty(property);
        if (url == null || url.isEmpty()) {
            android.content.Context context = android.app.ActivityThread.currentApplication();
            int id = context == null ? 0
                    : context.getResources().getIdentifier(resource, "string", context.getPackageName());
            if (id != 0) url = context.getString(id);
        }
        if (url == null || url.isEmpty()) url = defaultUrl;
        return url.endsWith("/") ? url : url + "/";
    }

    private static ApiService create(long timeoutSeconds) {
        OkHttpClient http = client().newBuilder()
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ObservableCallAdapterFactory())
                .build()
                .create(ApiService.class);
    }

    /** Turns each call of ApiService into the project's Observable of the response bean. */
    static final class ObservableCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Observable.class) return null;
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalStateException("Observable needs a type argument, e.g. Observable<MyBean>");
            }
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Observable<?>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public Observable<?> adapt(Call<Object> call) {
                    return new Observable<>(io.reactivex.Observable.create(emitter -> {
                        Call<Object> running = call.clone();
                        emitter.setCancellable(running::cancel);
                        Response<Object> response = running.execute();
                        if (!response.isSuccessful()) throw new HttpException(response);
                        emitter.onNext(Observable.box(response.body()));
                        emitter.onComplete();
                    }));
                }
            };
        }
    }
}
