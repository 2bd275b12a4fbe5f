/*
 * Declares the Retrofit calls to the club service: a login with user and password, then player,
 * team, match and team-member queries, a uniform update and a document upload. Every call except
 * login sends a token and an isClub flag. Each method returns an unstarted Call that must be
 * executed or enqueued, and its path resolves against the Retrofit base URL.
 */
package com.velvenex.misquadclub.model.interfaces;

import com.velvenex.misquadclub.model.pojos.ClubsPlayerResponse;
import com.velvenex.misquadclub.model.pojos.LoginResponse;
import com.velvenex.misquadclub.model.pojos.MatchResponse;
import com.velvenex.misquadclub.model.pojos.RestBaseObject;
import com.velvenex.misquadclub.model.pojos.TeamPlayerResponse;
import com.velvenex.misquadclub.model.pojos.TeamsResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ClubRFEBMAPIEndPointInterface {
    /**
     * This is the only call that sends credentials instead of a token, and its body is converted
     * into LoginResponse by the Retrofit instance's converter.
     */
    @FormUrlEncoded
    @POST("loginClub")
    Call<LoginResponse> autenticate(@Field("usuario") String usuario, @Field("password") String password);

    @FormUrlEncoded
    @POST("clubPlayers")
    Call<ClubsPlayerResponse> clubPlayer(@Field("token") String token, @Field("isClub") int flag);

    @FormUrlEncoded
    @POST("getTeamsByClub")
    Call<TeamsResponse> getTeamByClub(@Field("token") String token, @Field("isClub") int flag);

    /**
     * Both IDs are boxed Longs, and Retrofit leaves out a form field whose value is null, so a
     * null ID drops that field from the request.
     */
    @FormUrlEncoded
    @POST("getTeamMatches")
    Call<MatchResponse> getTeamMatches(@Field("token") String token, @Field("competitionID") Long competitionID,
                                       @Field("teamID") Long teamID, @Field("isClub") int flag);

    /**
     * Sends eight colour values as separate form fields, covering first and second kits for
     * goalkeeper and outfield shirt and shorts. Since all of them are Strings, callers must pass
     * them in this exact order.
     */
    @FormUrlEncoded
    @POST("updateUniforms")
    Call<RestBaseObject> sendUniforms(@Field("token") String token,
                                      @Field("teamID") Long teamID,
                                      @Field("firstGoalkeeperShirt") String firstGoalkeeperShirt,
                                      @Field("firstGoalkeeperShorts") String firstGoalkeeperShorts,
                                      @Field("firstPlayerShirt") String firstPlayerShirt,
                                      @Field("firstPlayerShorts") String firstPlayerShorts,
                                      @Field("secondGoalkeeperShirt") String secondGoalkeeperShirt,
                                      @Field("secondGoalkeeperShorts") String secondGoalkeeperShorts,
                                      @Field("secondPlayerShirt") String secondPlayerShirt,
                                      @Field("secondPlayerShorts") String secondPlayerShorts,
                                      @Field("isClub") int flag);

    @FormUrlEncoded
    @POST("teamMembers")
    Call<TeamPlayerResponse> getTeamMembers(@Field("token") String token,
                                            @Field("teamID") Long teamID, @Field("isClub") int flag);

    /**
     * The unnamed file part must carry its own form name and filename, while the other parts are
     * named here. The file_type argument fills is_allegation, and the caller builds each of these
     * text parts as a RequestBody.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("newDocument")
    Call<RestBaseObject> enviarAleApe(@Part MultipartBody.Part file,
                                      @Part("token") RequestBody token,
                                      @Part("match_id") RequestBody matchId,
                                      @Part("is_allegation") RequestBody file_type,
                                      @Part("is_local") RequestBody is_local,
                                      @Part("isClub") int flag);

}
