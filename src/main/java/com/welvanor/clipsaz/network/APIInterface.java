/*
 * One GET for the ad configuration, with its full address given per call, caller-supplied headers,
 * and the package name sent as a query parameter.
 */
package com.welvanor.clipsaz.network;

import com.welvanor.clipsaz.model.Ad;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {

    @GET
    Call<Ad> getAdInfo(@Url String url, @HeaderMap Map<String, String> headers, @Query("package") String packageName);
}
