package ru.ots_net.moidomkhotkovo.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.ots_net.moidomkhotkovo.models.Stream;

public interface StreamService {

    /**
     * The streams of the token's account; only those in fids unless fids is empty.
     */
    @GET("streams")
    Call<Stream[]> myStreams(@Query("fids") List<String> fids);
}
