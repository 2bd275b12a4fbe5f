/*
 * Declares a Retrofit form-encoded POST to adduser that sends pid, sistem and token fields and
 * returns the unparsed response body.
 */
package com.velvenex.misquadclub.model.Ispot;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ISpotAPIEndpointInterface {
    @FormUrlEncoded
    @POST("adduser")
    Call<ResponseBody> addUser(@Field("pid") String userID, @Field("sistem") String system, @Field("token") String token);
}
