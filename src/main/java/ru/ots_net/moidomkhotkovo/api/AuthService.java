package ru.ots_net.moidomkhotkovo.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService {

    /**
     * Answers a new token for the login and password, or 401 when they don't match.
     */
    @FormUrlEncoded
    @POST("token")
    Call<String> token(@Field("login") String login, @Field("password") String password);
}
