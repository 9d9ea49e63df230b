package network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes Retrofit services for the app's API, whose base URL is the "api.url" system property.
 */
public class ApiClient {

    /**
     * A non-null token is sent with each request as an "Authorization: Bearer" header.
     */
    public static <S> S createService(Class<S> service, String token) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(token == null ? chain.request() : chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token).build())).build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
