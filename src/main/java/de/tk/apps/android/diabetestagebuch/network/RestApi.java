/*
 * Declares the server endpoints as a Retrofit interface: each method pairs an HTTP verb and path
 * with its headers, body and callback, and returns void, so Retrofit runs the call asynchronously
 * and reports through the callback. The two token endpoints take an Authorization header value,
 * and the data endpoints take the session token in X-Auth-Token. Methods that take a
 * ResponseCallback receive only the raw response, with no body converted.
 */
package de.tk.apps.android.diabetestagebuch.network;

import de.tk.apps.android.diabetestagebuch.network.dto.ContactDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.DeleteGlucoseMeasurementDataListDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.ExportDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataListDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.ParticipantPasswordDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.TokenDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface RestApi {

    /**
     * Uploads a list of measurements, and the server's reply is converted back into a list DTO.
     */
    @POST("/diabetes/api/v2/data")
    void createGlucoseMeasurementData(
            @Header("X-Auth-Token") String token,
            @Body GlucoseMeasurementDataListDTO glucoseMeasurementDataListDTO,
            Callback<GlucoseMeasurementDataListDTO> callback
    );

    @GET("/diabetes/api/v2/setting")
    void getUserData(
            @Header("X-Auth-Token") String token,
            Callback<UserDataDTO> callback
    );

    /**
     * Both token calls send the given Authorization value and return a TokenDTO, and only the path
     * differs.
     */
    @GET("/participant/DIABETES/keepalive")
    void getKeepAliveToken(
            @Header("Authorization") String authorization,
            Callback<TokenDTO> callback
    );

    @GET("/participant/DIABETES")
    void getToken(
            @Header("Authorization") String authorization,
            Callback<TokenDTO> callback
    );

    /**
     * Fetches the full measurement list, which RestEventHandler hands to GlucoseDataCallback.
     */
    @GET("/diabetes/api/v2/data")
    void getGlucoseMeasurementData(
            @Header("X-Auth-Token") String token,
            Callback<GlucoseMeasurementDataListDTO> callback
    );

    /**
     * The id fills the {id} path segment, so id 42 becomes /diabetes/api/v2/data/42.
     */
    @PUT("/diabetes/api/v2/data/{id}")
    void updateGlucoseMeasurementData(
            @Header("X-Auth-Token") String token,
            @Path("id") long id,
            @Body GlucoseMeasurementDataDTO glucoseMeasurementDataDTO,
            Callback<GlucoseMeasurementDataDTO> callback
    );

    /**
     * Deletes one measurement by id, while the overload below deletes several in one request body.
     */
    @DELETE("/diabetes/api/v2/data/{id}")
    void deleteGlucoseMeasurementData(
            @Header("X-Auth-Token") String token,
            @Path("id") long id,
            ResponseCallback callback
    );

    /**
     * Batch delete uses POST to a separate path, with the ids carried in the DTO body.
     */
    @POST("/diabetes/api/v2/data/delete")
    void deleteGlucoseMeasurementData(
            @Header("X-Auth-Token") String token,
            @Body DeleteGlucoseMeasurementDataListDTO dto,
            ResponseCallback callback
    );

    @POST("/diabetes/api/v2/contact")
    void triggerContactMail(
            @Header("X-Auth-Token") String token,
            @Body ContactDTO contact,
            ResponseCallback callback
    );

    @POST("/diabetes/api/v2/password")
    void validateParticipantPassword(
            @Header("X-Auth-Token") String token,
            @Body ParticipantPasswordDTO participantPasswordDTO,
            ResponseCallback callback
    );

    @POST("/diabetes/api/v2/export")
    void triggerExport(
            @Header("X-Auth-Token") String token,
            @Body ExportDTO export,
            ResponseCallback callback);
}
