package de.daldabex.net;

import java.util.List;

import de.daldabex.model.Hunter;
import de.daldabex.model.News;
import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.ui.views.SpotMarker;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST calls of the spot backend. Every call is asynchronous; Retrofit hands the answer to the
 * callback on the main thread.
 */
public interface SpotBackendService {

    /**
     * 404 when no spot has this id.
     */
    @GET("/spots/{spotId}")
    void getSpot(@Path("spotId") long spotId, Callback<Spot> callback);

    /**
     * Newest first by edit date; page counts from 0.
     */
    @GET("/spots/newest")
    void getNewestSpots(@Query("page") int page, @Query("limit") int limit,
                        Callback<List<Spot>> callback);

    /**
     * Markers of the spots inside the box.
     */
    @GET("/spots/markers")
    void getSpotForLocation(@Query("southLat") double southLat, @Query("northLat") double northLat,
                            @Query("westLon") double westLon, @Query("eastLon") double eastLon,
                            Callback<List<SpotMarker>> callback);

    /**
     * Creates the spot when its spotId is -1, else updates it. Images in imgUrls go as Base64.
     * The answer is the spot id.
     */
    @POST("/spots")
    void uploadeSpot(@Body Spot spot, Callback<String> callback);

    @DELETE("/spots/{spotId}")
    void deleteSpot(@Path("spotId") String spotId, Callback<Object> callback);

    /**
     * The path contains likeThisSpot, which SpotDetailsActivity uses to tell these answers apart.
     */
    @FormUrlEncoded
    @POST("/spots/{spotId}/likeThisSpot")
    void likeSpot(@Path("spotId") String spotId, @Field("like") boolean like,
                  Callback<Spot> callback);

    /**
     * The user as JSON (User.toString()); 403 when the id is already registered.
     */
    @FormUrlEncoded
    @POST("/users")
    void createUser(@Field("user") String userJson, Callback<User> callback);

    /**
     * The user as JSON (User.toString()); 404 when the id is unknown.
     */
    @FormUrlEncoded
    @PUT("/users")
    void editUser(@Field("user") String userJson, Callback<User> callback);

    /**
     * E-mail login; 403 on an unknown user or a wrong password.
     */
    @FormUrlEncoded
    @POST("/users/login")
    void loginUser(@Field("userId") String userId, @Field("password") String password,
                   Callback<User> callback);

    @GET("/hunters/{userId}")
    void getHunter(@Path("userId") String userId, Callback<Hunter> callback);

    /**
     * All hunters, most points first.
     */
    @GET("/ranking")
    void getHunterRanking(Callback<List<Hunter>> callback);

    /**
     * Newest first.
     */
    @GET("/news")
    void getNews(Callback<List<News>> callback);
}
