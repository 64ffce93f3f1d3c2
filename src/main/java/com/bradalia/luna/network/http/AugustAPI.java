/*
 * Declares the app's server calls as a Retrofit service: Retrofit generates the implementation,
 * and each method sends one HTTP request whose relative path is resolved against the base URL of
 * the Retrofit instance that created it, with each {name} placeholder filled by the @Path argument
 * of that name. The RxJava types are lazy: nothing is sent until subscription, and every
 * subscription sends the request again. Single<Response<...>> emits status, headers and raw body
 * even for non-2xx replies, whereas typed bodies and Completable turn such replies into errors.
 * The interface holds no state, so callers keep any order between calls.
 */
package com.bradalia.luna.network.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradalia.luna.model.Chime;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.augustaccess.AugustAccessPartner;
import com.bradalia.luna.model.capability.DeviceCapability;
import com.bradalia.luna.model.doorbell.ChimeSettings;
import com.bradalia.luna.model.doorbell.DoorbellUserSettings;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.workswith.NestCam;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface AugustAPI {

  // Session
  @POST("session")
  Single<Response<ResponseBody>> login(@Body Map<String, Object> xamBLEkandInfo);

  // Users
  @POST("users")
  Single<Response<ResponseBody>> createUser(@Body Map<String, Object> info);

  /**
   * The raw Response lets the caller read the HTTP status itself; a non-2xx reply arrives as a
   * value on the Single rather than as an error.
   */
  @GET("users/me")
  Single<Response<ResponseBody>> getCurrentUser();

  @GET("users/me/legal")
  Single<AugustAPIClient.Eula> getEulaStatus();

  /**
   * userid is percent-encoded into a single path segment, so a '/' inside it becomes %2F instead
   * of adding a segment.
   */
  @GET("users/{userID}")
  Single<User.UserInfo> getUserInfo(@Path("userID") String userid);

  /**
   * Writes the same resource getEulaStatus reads, with the same AugustAPIClient.Eula type, so a
   * value read there can be changed and sent back without conversion.
   */
  @PUT("users/me/legal")
  Single<Response<ResponseBody>> updateEulaStatus(@Body AugustAPIClient.Eula status);

  @PUT("users")
  Single<JsonObject> updateUser(@Body JsonObject username);

  @PUT("users/me/locale")
  Single<JsonObject> updateLocale(@Body JsonObject locale);
  
  /**
   * The reply object is read as a map: each field name becomes a key and each field value is
   * parsed into an AugustAPIClient.DoorbellInfoResponse; an empty object gives an empty map.
   */
  @GET("users/doorbells/mine")
  Single<HashMap<String, AugustAPIClient.DoorbellInfoResponse>> getUserDoorbells();

  @GET("users/houses/mine")
  Single<JsonArray> getUserHouses();

  /**
   * Typed as JsonElement, so the reply may be an array or an object and the caller must check
   * which before reading it, whereas getUserHouses expects an array.
   */
  @GET("users/cameras/mine")
  Single<JsonElement> getMyCameraList();

  @GET("users/bridges/mine")
  Single<JsonObject> getUserBridges();

  /**
   * The caller builds the RequestBody, and its media type becomes the request's Content-Type, so
   * the image format is chosen there.
   */
  @POST("users/{userID}/image")
  Single<Response<ResponseBody>> uploadUserImage(@Path("userID") String userID, @Body RequestBody body);

  @GET("users/locks/mine")
  Single<JsonObject> getUserLocks();

  @POST("validation/email")
  Single<Response<ResponseBody>> sendEmailValidation(@Body Map<String, Object> info);

  @POST("validation/phone")
  Single<Response<ResponseBody>> sendPhoneValidation(@Body Map<String, Object> info);

  /**
   * The path is validate/, not validation/ as in sendEmailValidation; the two pairs of calls
   * differ only in that word.
   */
  @POST("validate/email")
  Single<Response<ResponseBody>> validateEmail(@Body Map<String, Object> info);

  @POST("validate/phone")
  Single<Response<ResponseBody>> validatePhone(@Body Map<String, Object> info);

  @GET("users/tokens/subscription-management")
  Single<JsonObject> getSubscriptionAuthToken();

  @GET("credentials")
  Single<JsonObject> getCredentials();

  @GET("subscriptions")
  Single<JsonElement> getSubscriptions();

  // Houses
  @POST("houses")
  Single<AugustAPIClient.CreateHouseResponse> createHouse(@Body Map<String, Object> info);

  /**
   * Typed as Object, so the reply carries no typed fields and mainly the success or error of the
   * Single tells the caller anything.
   */
  @PUT("houses/{houseID}")
  Single<Object> updateHouseInfo(@Path("houseID") String houseId, @Body Map<String, Object> body);

  /**
   * PUT here, while user images use POST; both take a caller-built RequestBody.
   */
  @PUT("houses/{houseID}/image")
  Single<Response<ResponseBody>> uploadHouseImage(@Path("houseID") String houseID, @Body RequestBody body);

  @GET("houses/{houseID}")
  Single<AugustAPIClient.HouseInfoResponse> getHouseInfo(@Path("houseID") String houseID);

  /**
   * limit is always sent, but endDate is boxed so that null leaves the parameter out entirely; for
   * example, limit 20 with endDate null requests houses/h1/activities?limit=20.
   */
  @GET("houses/{houseID}/activities")
  Single<JsonArray> getHouseActivity(@Path("houseID") String houseID,
                                          @Query("limit") int limit,
                                          @Query("endDate") Long endDate);

  /**
   * All three values are path segments, so modifyUserTypeForHouse("h1", "u1", "T") sends PUT
   * houses/h1/users/u1/setusertype/T.
   */
  @PUT("houses/{houseID}/users/{userID}/setusertype/{userType}")
  Single<JsonObject> modifyUserTypeForHouse(@Path("houseID") String houseID,
                                            @Path("userID")  String userID,
                                            @Path("userType")  String userType);

  @GET("houses/{houseID}/nestawaystatus")
  Single<JsonObject> homeAwayStatus(@Path("houseID") String houseID);

  /**
   * The status string becomes the last path segment verbatim after encoding; "1" gives
   * houses/h1/nestawaystatus/1.
   */
  @PUT("houses/{houseID}/nestawaystatus/{status}")
  Single<JsonObject> updateNestAwayStatus(@Path("houseID") String houseID,
                                          @Path("status") String zeroOrOne);

  @PUT("houses/{houseID}/neststructure/{structureID}")
  Single<JsonObject> associateNestStructure(@Path("houseID") String houseID,
                                            @Path("structureID") String structureID,
                                            @Body Map<String,String> info);

  /**
   * Same path as associateNestStructure, but a DELETE with no body.
   */
  @DELETE("houses/{houseID}/neststructure/{structureID}")
  Single<JsonObject> disassociateNestStructure(@Path("houseID") String houseID,
                                            @Path("structureID") String structureID);

  @POST("nest/camera")
  Single<NestCam> addNestCamToHouse(@Body NestCam camObject);



  // System
  @GET("augustappversionok/android/{appversion}")
  Single<AugustAPIClient.AppVersionIsOk> isAppVersionOk(@Path("appversion") String versionCode);

  /**
   * encoded=true keeps '/' and existing %XX escapes as given, so a multi-segment path such as
   * "a/b" reaches a/b and nothing is double-encoded; characters such as spaces are still escaped.
   * The reply must be a JSON object.
   */
  @GET("{path}")
  Single<JsonObject> getPath(@Path(value="path", encoded=true) String path);

  // Locks
  @GET("locks/{lockID}/firmware/{version}")
  Single<AugustAPIClient.FirmwareUpdateInfoResponse> getFirmwareUpdateInfo(@Path("lockID") String lockID,
                                                                          @Path("version") String version);

  @GET("locks/{lockID}/firmware/{chip}/{version}")
  @Streaming
  Single<Response<ResponseBody>> getFirmwareBinary(@Path("lockID") String lockID,
                                                   @Path("chip") String chip,
                                                   @Path("version") String version);

  @GET("locks/{lockID}/firmware/{chip}/{version}")
  Single<Response<ResponseBody>> getFirmwareBinaryAndWait(@Path("lockID") String lockID,
                                                          @Path("chip") String chip,
                                                          @Path("version") String version);

  @GET("locks/{lockID}")
  Single<JsonObject> getLockInfo(@Path("lockID") String lockID);

  @GET("questionnaires/{questionnaireID}")
  Single<JsonObject> getQuestionnaire(@Path("questionnaireID") String questionnaireID);

  @GET("locks/{lockID}/status")
  Single<JsonObject> getRemoteLockStatus(@Path("lockID") String lockID);

  /**
   * Sends remoteoperate/{lockID}/{command} with type, connection and intent as query parameters,
   * leaving out any that are null, plus one parameter per entry of changes; a null key or value in
   * the map makes Retrofit throw instead. For example, intent null and changes {a=1} give
   * ?type=T&connection=C&a=1.
   */
  @PUT("remoteoperate/{lockID}/{command}")
  Single<Response<ResponseBody>> sendRemoteCommand(@Path("lockID") String lockID,
                                                   @Path("command") String command,
                                                   @Query("type") String type,
                                                   @Query("connection") String connection,
                                                   @Query("intent") @Nullable String intent,
                                                   @QueryMap Map<String, String> changes);

  /**
   * A null intent leaves the query parameter out; the map is serialized as the request body and
   * the reply body is returned raw.
   */
  @PUT("locks/initiatecomm/{lockID}")
  Single<Response<ResponseBody>> beginSecureConnectionAndWait(@Path("lockID") String lockID,
                                                              @Query("intent") @Nullable String intent,
                                                              @Body Map<String, Object> challengeBase64);

  /**
   * Same shape as beginSecureConnectionAndWait but with no intent parameter.
   */
  @PUT("locks/getlockrands/{lockID}")
  Single<Response<ResponseBody>> finalizeSecureConnectionAndWait(@Path("lockID") String lockID,
                                                                 @Body Map<String, Object> handshakeChallenge);

  /**
   * The Completable completes on a 2xx reply and errors otherwise; any reply body is discarded.
   * The Lock.Key is sent as the body.
   */
  @PUT("locks/{lockID}/offlinekeys/{action}")
  Completable putDidUpdateOfflineKeyAndWait(@Path("lockID") String lockID,
                                                  @Path("action") String action,
                                                  @Body Lock.Key newKey);

  @PUT("locks/{lockID}/firmware/keypadcheck")
  Single<JsonObject> lockFirmwareCheck(@Path("lockID") String lockID, @Body JsonObject payload);

  @PUT("private/locks/status/{lockID}")
  Single<JsonObject> notifyLockStateChanged(@Path("lockID") String lockID, @Body Map<String,String> body);

  /**
   * Both longs are written into the path as decimal text, old value first; 100 and 160 give
   * locks/timeadjustment/L/100/160.
   */
  @PUT("locks/timeadjustment/{lockID}/{oldTimestamp}/{newTimestamp}")
  Completable putDidUpdateLockTimeAndWait(@Path("lockID") String lockID,
                                       @Path("oldTimestamp") long startingValue,
                                       @Path("newTimestamp") long formalValue);

  /**
   * Only the HTTP outcome comes back: completion on 2xx, an error otherwise.
   */
  @PUT("locks/acknowledgeparamupdate/{lockID}")
  Completable putDidWriteLockParametersAndWait(@Path("lockID") String lockID,
                                            @Body Map<String,Long> body);

  /**
   * The reply object is read as a map whose keys are converted to EntryCodeState and whose values
   * are lists of EntryCode.
   */
  @GET("locks/{lockID}/pins")
  Single<Map<EntryCodeState, List<EntryCode>>> getEntryCodes(@Path("lockID") String lockID);

  /**
   * Returns the same state-to-codes map shape as getEntryCodes; the user is named in the path and
   * the change is carried in the JSON body.
   */
  @PUT("locks/{lockID}/users/{userID}/pin")
  Single<Map<EntryCodeState, List<EntryCode>>> setEntryCodeState(@Path("lockID") String lockID,
                                                                 @Path("userID") String userID,
                                                                 @Body JsonObject body);

  @PUT("locks/{lockID}/pins/sync")
  Single<JsonObject> triggerRemotePinSync(@Path("lockID") String lockID);

  @DELETE("locks/{lockID}/pins")
  Completable clearAllPins(@Path("lockID") String lockID);

  @GET("locks/{lockID}/pin")
  Single<JsonObject> reservePinCode(@Path("lockID") String lockID);

  /**
   * The reply must be a JSON array; each element becomes a House.NestTemperature, and an empty
   * array gives an empty list.
   */
  @GET("houses/{houseID}/temperature")
  Single<List<House.NestTemperature>> getHouseTemperatureRx(@Path("houseID") String houseID);

  @GET("ivservers")
  Single<Response<ResponseBody>> getIVServers();

  @POST("locks/log/{lockID}/lockdata")
  Completable postLockEventDataAndWait(@Path("lockID") String lockID, @Body JSONObject data);

  /**
   * A DELETE on the lock resource itself, unlike removeUserFromLock, which deletes
   * locks/{lockID}/{userID}.
   */
  @DELETE("locks/{lockID}")
  Single<JsonObject> resetLock(@Path("lockID") String lockID);

  @PUT("locks/usage/{lockID}")
  Single<JsonObject> logLockOperation(@Path("lockID") String lockID, @Body
          Map<String, String> names);

  @POST("doorbells/{houseID}")
  Single<JsonObject> addDoorbellToHouse(@Path("houseID") String houseID, @Body Map<String, Object> info);

  /**
   * The path segment after locks/ is the house id; the lock's details travel in the body map, and
   * the reply is untyped.
   */
  @POST("locks/{houseID}")
  Single<Object> addLockToHouse(@Path("houseID") String houseID, @Body Map<String, Object> info);

  @PUT("doorbells/{doorbellID}/adduser/{userID}")
  Single<JsonObject> addUserToDoorbell(@Path("doorbellID") String doorbellID,
                                       @Path("userID") String userID,
                                       @Body Map<String, String> info);

  @PUT("locks/adduser/{lockID}/{otherUserId}/{type}")
  Single<JsonObject> addUserToLock(@Path("otherUserId") String userId,
                                     @Path("lockID") String lockID,
                                     @Path("type") String type,
                                     @Body Map<String, String> info);

  /**
   * Same locks/{lockID}/{otherUserId}/{type} shape as addUserToLock without the adduser segment,
   * with the lock id passed first here and a JsonObject body.
   */
  @PUT("locks/{lockID}/{otherUserId}/{type}")
  Single<JsonObject> changeUserPermissionsForLock(@Path("lockID") String lockID,
                                                  @Path("otherUserId") String userId,
                                                  @Path("type") String type,
                                                  @Body JsonObject info);

  /**
   * The user id comes first in the call but last in the path, so ("u1", "l1") deletes locks/l1/u1.
   */
  @DELETE("locks/{lockID}/{userID}")
  Single<JsonObject> removeUserFromLock(@Path("userID") String userUuid, @Path("lockID")
          String lockUuid);

  @PUT("locks/{lockID}")
  Single<JsonObject> updateLockInfo(@Path("lockID") String lockUuid,
                                    @Body JsonObject lockInfo);

  /**
   * Sends the same kind of JsonObject as updateLockInfo, but to the timezone sub-resource, and
   * parses the reply into AugustAPIClient.TimezoneOffsets.
   */
  @PUT("locks/{lockID}/timezone")
  Single<AugustAPIClient.TimezoneOffsets> updateLockTimeZone(@Path("lockID") String lockUuid,
                                             @Body JsonObject lockInfo);

  @POST("rules/rulewithuser/{lockID}/{userID}")
  Single<JsonObject> createRuleForLockUser(@Path("lockID") String lockUuid,
                                           @Path("userID") String userID,
                                           @Body JsonObject userPins);

  @DELETE("rules/{ruleID}/{userID}")
  Single<Object> removeUserFromRule(@Path("ruleID") String ruleId,
                                    @Path("userID") String userID);

  // Unverified Users
  @POST("unverifiedusers")
  Single<EntryCode> createUnverifiedUser(@Body JsonObject post);

  @PUT("unverifiedusers/{userID}")
  Single<JsonObject> setUnverifiedUserName(@Path("userID") String userID,
                                                                               @Body JsonObject update);

  // Doorbells
  @GET("doorbells/{doorbellID}/videoevent")
  Single<JsonObject> getDvrUrl(@Path("doorbellID") String doorbellID,
                             @Query(value = "dvrID", encoded = false) String dvrID);

  /**
   * The fixed ?fields=mp4url query is added on every call; unlike getDvrUrl, which passes dvrID as
   * a query parameter, dvrID is a path segment here.
   */
  @GET("doorbells/{doorbellID}/video/{dvrID}?fields=mp4url")
  Single<JsonObject> requestDVRVideo(@Path("doorbellID") String doorbellID,
                                     @Path("dvrID") String dvrID);

  @POST("doorbells/{doorbellID}/videoevent/share")
  Single<JsonObject> postAugustStory(@Path("doorbellID") String doorbellID, @Body JsonObject metaData);

  @POST("doorbells/{doorbellID}/log")
  Single<JsonObject> postDoorbellEventLog(@Path("doorbellID") String doorbellID, @Body JsonObject logEntry);

  @PUT("doorbells/{doorbellID}")
  Single<JsonObject> updateDoorbellInfo(@Path("doorbellID") String doorbellID, @Body JsonObject doorbellInfo);
  
  @DELETE("doorbells/{doorbellID}/{userID}")
  Single<JsonObject> removeUserFromDoorbell(@Path("doorbellID") String doorbellID,
                                            @Path("userID") String userID);

  @GET("doorbells/{doorbellID}/avsession/token")
  Single<JsonObject> getDoorbellSessionInfo(@Path("doorbellID") String doorbellID);

  @GET("doorbells/{doorbellID}/diagnostics")
  Single<JsonObject> getDoorbellDiagnostics(@Path("doorbellID") String doorbellID);

  /**
   * action is a path segment, so one method serves every avsession sub-path; the JsonObject body
   * is sent as given.
   */
  @POST("doorbells/{doorbellID}/avsession/{action}")
  Single<JsonObject> avsession(@Path("doorbellID") String doorbellID,
                               @Path("action") String action, @Body JsonObject sdpInfo);

  // Doorbell Chimes
  @DELETE("doorbells/{doorbellID}/chimes/{chimeID}")
  Completable deleteChime(@Path("doorbellID") @NonNull String doorbellID, @Path("chimeID") @NonNull String chimeID);

  /**
   * The JsonObject is posted as is, and the reply is parsed into a Chime describing the added
   * chime.
   */
  @POST("doorbells/{doorbellID}/chimes")
  Single<Chime> addChimeToDoorbell(@Path("doorbellID") @NonNull String doorbellID, @Body JsonObject catchall);

  @PUT("doorbells/{doorbellID}/chimes/{chimeID}")
  Completable updateChime(@Path("doorbellID") @NonNull String doorbellID,
                          @Path("chimeID") @NonNull String chimeID,
                          @Body JsonObject payload);
  /**
   * Takes a typed ChimeSettings body, while updateChime on the parent path takes a raw JsonObject.
   */
  @PUT("doorbells/{doorbellID}/chimes/{chimeID}/settings")
  Completable updateChimeSettings(@Path("doorbellID") @NonNull String doorbellID,
                                  @Path("chimeID") @NonNull String chimeID,
                                  @Body ChimeSettings payload);
  /**
   * Parses the reply into the same ChimeSettings type that updateChimeSettings sends, so a read,
   * change and write needs no conversion.
   */
  @GET("doorbells/{doorbellID}/chimes/{chimeID}/settings")
  Single<ChimeSettings> getChimeSettings(@Path("doorbellID") @NonNull String doorbellID,
                                         @Path("chimeID") @NonNull String chimeID);
  @GET("doorbells/{doorbellID}/chimes/{chimeID}")
  Single<Chime> getChimeInfo(@Path("doorbellID") @NonNull String doorbellID,
                             @Path("chimeID") @NonNull String chimeID);

  @GET("doorbells/{doorbellID}")
  Single<AugustAPIClient.DoorbellInfoResponse> getDoorbell(@Path("doorbellID") String doorbellID);

  /**
   * Same GET as getDoorbell, left untyped, so the caller sees every field in the reply, including
   * any that AugustAPIClient.DoorbellInfoResponse does not declare.
   */
  @GET("doorbells/{doorbellID}")
  Single<JsonObject> getRawDoorbell(@Path("doorbellID") String doorbellID);

  @DELETE("doorbells/{doorbellID}/lock/{lockID}")
  Completable deleteDoorbellLockAssociation(@Path("doorbellID") String doorbellID,
                                            @Path("lockID") String doorLockID);

  /**
   * deviceType is always a query parameter and each entry of changes adds another one; a null key
   * or value in the map makes Retrofit throw instead of sending.
   */
  @GET("devices/capabilities")
  Single<DeviceCapability> getDeviceCapability(@Query("deviceType") String deviceType,
                                               @QueryMap Map<String, String> changes);

  // The devices the app offers to set up (onboarding's device picker)
  @GET("devices/picker")
  Single<JsonObject> getAppDevices();

  @DELETE("doorbells/{doorbellID}")
  Single<JsonObject> deleteDoorbell(@Path("doorbellID") String doorbellID);
  
  @PUT("doorbells/{doorbellID}/reboot")
  Single<JsonObject> rebootDoorbell(@Path("doorbellID") String doorbellID);

  @PUT("doorbells/{doorbellID}/settings/doorbell")
  Single<JsonObject> updateDoorbellSettings(@Path("doorbellID") String doorbellID, @Body JsonObject doorbellSettings);

  /**
   * Takes a typed DoorbellUserSettings body for settings/user, while updateDoorbellSettings sends
   * a raw JsonObject to settings/doorbell.
   */
  @PUT("doorbells/{doorbellID}/settings/user")
  Single<JsonObject> updateDoorbellUserSettings(@Path("doorbellID") String doorbellID, @Body DoorbellUserSettings doorbellUserSettings);

  @PUT("doorbells/{doorbellID}/cameras/{cameraID}")
  Single<JsonObject> pairNestCamWithDoorbell(@Path("doorbellID") String doorbellID,
                                             @Path("cameraID") String cameraID,
                                             @Body String withrev);

  @DELETE("doorbells/{doorbellID}/cameras/{cameraID}")
  Single<JsonObject> removeNestCamPairingWithDoorbell(@Path("doorbellID") String doorbellID,
                                                      @Path("cameraID") String cameraID);

  @POST("locks/cameras/{lockID}/{cameraID}")
  Single<JsonObject> pairNestCamWithLock(@Path("lockID") String doorbellID,
                                         @Path("cameraID") String cameraID);

  @DELETE("locks/cameras/{lockID}/{cameraID}")
  Single<JsonObject> removeNestCamPairingWithLock(@Path("lockID") String doorbellID,
                                                  @Path("cameraID") String cameraID);

  /**
   * Keyed only by camera id, with no doorbell or lock in the path, unlike the two pairing removals
   * above.
   */
  @DELETE("cameras/{cameraID}")
  Single<JsonObject> removeAllNestCamAssociations(@Path("cameraID") String cameraID);
  
  @PUT("doorbells/{doorbellID}/lock/{lockID}")
  Single<JsonObject> pairDoorbellLock(@Path("doorbellID") String doorbellID,
                                      @Path("lockID") String lockID, @Body JsonObject accessTimes);

  /**
   * The leading '/' resolves this path from the host root, so any path segments in the base URL
   * are dropped for this call. Response<Object> lets the caller read the status of a failed reply.
   */
  @PUT("/doorbells/{doorbellID}/tcpwakeup")
  Single<Response<Object>> sendTcpWakeup(@Path("doorbellID") String doorbellID, @Body String blank);

  // Keypads
  @POST("keypads")
  Single<JsonObject> associateKeypadToLock(@Body JsonObject keypadSerialInfo);
  
  @DELETE("keypads/{keypadID}")
  Single<JsonObject> deleteKeypad(@Path("keypadID") String keypadID);
  
  @GET("keypads/{keypadID}")
  Single<JsonObject> getKeypadInfo(@Path("keypadID") String keypadID);

  @GET("keypads/{keypadID}/code")
  Single<JsonObject> getResetCode(@Path("keypadID") String key);

  @PUT("keypads/{keypadID}/code")
  Single<JsonObject> setResetCode(@Path("keypadID") String key);

  @GET("keypads/{keypadID}/firmware/{version}")
  Single<JsonObject> checkForFirmwareUpdates(@Path("keypadID") String keypad, @Path("version") String firmwareStr);

  @GET("keypads/firmware/{keypadID}/{version}")
  Single<Response<ResponseBody>> getKeypadFirmwareUpdate(@Path("keypadID") String keypad, @Path("version") String firmwareStr);

  /**
   * lockWithKeypad fills {lockID}, so the keypad id comes first in both the path and the call.
   */
  @GET("keypads/{keypadID}/{lockID}/offlinekey")
  Single<AugustAPIClient.KeypadHandshakeKeysResponse> getKeypadKeys(@Path("keypadID") String keypadID, @Path("lockID") String lockWithKeypad);


  @GET("nest/cameras")
  Single<JsonElement> getNestCameraList();

  @GET("nest/structures")
  Single<AugustAPIClient.NestStructureResponse> getNestStructuresRx();

  @PUT("nest/authtoken/deleted")
  Single<JsonObject> deleteNestAuthToken();

  @DELETE("airbnb")
  Single<JsonObject> deleteAirbnbAuthToken();

  /**
   * JsonElement accepts either an array or an object reply, so the caller must check its shape.
   */
  @GET("airbnb/listings")
  Single<JsonElement> getAirBnbListings();

  @PUT("airbnb/listings/{listingID}/locks/{lockID}")
  Single<JsonObject> pairAirbnbListingWithLock(@Path("listingID") String listingID,
                                              @Path("lockID") String lockID,
                                              @Body JsonObject listingJson);

  @DELETE("airbnb/listings/{listingID}/locks/{lockID}")
  Single<JsonObject> removeAirbnbListingLockPairing(@Path("listingID") String listingID,
                                                    @Path("lockID") String lockID);

  // Partners
  @GET("partners/oauthurl")
  Single<JsonObject> getOAuthURL(@Query("partnerID") String oauthPartnerIDName, @Query("platform") String platform);

  @GET("partners/tags")
  Single<List<AugustAPIClient.PartnerTagResponse>> getAugustAccessPartnerTags();

  @GET("partners")
  @Headers("Accept-Version:2.0.0")
  Single<List<AugustAccessPartner>> getAugustAccessPartners();

  @GET("apps/mine")
  Single<List<AugustAPIClient.MyAppsResponse>> getMyApps();

  @DELETE("apps/{appID}")
  Single<JsonObject> removePartnerIntegration(@Path("appID") String appID);

  @POST("partners/{partnerID}/mailinglist")
  Single<JsonObject> putUserOnPartnerIntegrationMailingList(@Path("partnerID") String partnerID,
                                                            @Body JsonObject nitro);

  @GET("appfeatures/android/{version}")
  Single<JsonObject> getAppFeatures(@Path("version") String versionCode);

  @POST("partners/ujet/auth")
  Single<AugustAPIClient.UjetResponse> authUjet();

  @POST("partners/ujet/sign")
  Single<AugustAPIClient.UjetResponse> signUjet(@Body JsonObject payload);

  @POST("apns/devtoken")
  Single<JsonObject> registerGCMToken(@Body JsonObject body);

  // Bridges
  @GET("bridges/{bridgeId}")
  Single<JsonObject> getBridgeInfo(@Path("bridgeId") String bridgeID);

  @GET("bridges/{bridgeID}/notifications")
  Single<JsonArray> checkOfflineNotificationsEnabled(@Path("bridgeID") String bridgeID);

  @DELETE("bridges/{bridgeID}/notifications/system")
  Single<JsonObject> disableOfflineNotifications(@Path("bridgeID") String bridgeID);

  @POST("bridges/{bridgeID}/notifications/system")
  Single<JsonObject> enableOfflineNotifications(@Path("bridgeID") String bridgeID);

  @POST("bridges")
  Single<JsonObject> createBridge(@Body Map<String, String> info);

  @DELETE("bridges/{bridgeId}")
  Single<Object> disconnectBridge(@Path("bridgeId") String bridgeId);

  @Headers("Accept-Version:2.0.0")
  @POST("smartalert/rules")
  Single<JsonObject> createSmartAlert(@Body JsonObject rule);

  /**
   * The query is named deviceID but is filled from the houseID argument, so getSmartAlerts("h1")
   * requests smartalert/rules?deviceID=h1.
   */
  @Headers("Accept-Version:2.0.0")
  @GET("smartalert/rules")
  Single<JsonArray> getSmartAlerts(@Query("deviceID") String houseID);

  @Headers("Accept-Version:2.0.0")
  @PUT("smartalert/rules/{ruleID}")
  Single<JsonObject> updateSmartAlert(@Body JsonObject updatedSmartAlert, @Path("ruleID") String ruleID);

  @Headers("Accept-Version:2.0.0")
  @DELETE("smartalert/rules/{ruleID}")
  Single<JsonObject> deleteSmartAlert(@Path("ruleID") String ruleID);

  // Dual-lock groups: a primary lock, the devices linked to it and the rules between them
  @GET("groups")
  Single<JsonObject> getGroups(@Query("deviceID") String deviceID, @Query("deviceType") String deviceType, @Query("resourceType") String resourceType);

  @POST("groups")
  Single<JsonObject> createGroup(@Body JsonObject group);

  @DELETE("groups/{groupID}")
  Single<JsonObject> deleteGroup(@Path("groupID") String groupID);

  @GET("groups/{groupID}/devices")
  Single<JsonObject> getGroupDevices(@Path("groupID") String groupID);

  /**
   * A PUT to the group's devices collection with the JsonObject as body; the reply is untyped.
   */
  @PUT("groups/{groupID}/devices")
  Single<JsonObject> addGroupDevices(@Path("groupID") String groupID, @Body JsonObject devices);

  @GET("groups/{groupID}/rules")
  Single<JsonObject> getGroupRules(@Path("groupID") String groupID);

  @PUT("groups/{groupID}/rules")
  Single<JsonObject> addGroupRules(@Path("groupID") String groupID, @Body JsonObject rules);

  @DELETE("groups/{groupID}/rules/{ruleID}")
  Single<JsonObject> deleteGroupRule(@Path("groupID") String groupID, @Path("ruleID") String ruleID);

  /**
   * Each of the three query values is left out when null, so a null model gives
   * devices/resources?deviceType=D&serialNumber=S.
   */
  @GET("devices/resources")
  Single<JsonObject> getDeviceResources(@Query("deviceType") String deviceType, @Query("serialNumber") String serialNumber, @Query("model") String model);
  // Access requests of service providers (orchestra); ApiClient reads them with its own Gson
  @GET("orchestra/accessrequests")
  Single<JsonElement> getAccessRequests();

  @GET("orchestra/accessrequests/{requestID}")
  Single<JsonElement> getAccessRequest(@Path("requestID") String requestID);

  /**
   * Both body and reply are JsonElement, so any JSON shape passes through unparsed and the caller
   * does all field handling.
   */
  @PUT("orchestra/accessrequests/{requestID}")
  Single<JsonElement> updateAccessRequest(@Path("requestID") String requestID, @Body JsonElement command);

  @GET("orchestra/instructions/{lockID}")
  Single<JsonElement> getLockInstructions(@Path("lockID") String lockID);

  /**
   * Same pass-through as updateAccessRequest: a JsonElement out, a JsonElement back.
   */
  @PUT("orchestra/instructions/{lockID}")
  Single<JsonElement> putLockInstructions(@Path("lockID") String lockID, @Body JsonElement description);

  @DELETE("orchestra/instructions/{lockID}")
  Single<JsonElement> deleteLockInstructions(@Path("lockID") String lockID);

  @POST("orchestra/enroll/{userID}")
  Single<JsonElement> enrollInOrchestra(@Path("userID") String userID);

  // Alarm hubs: a hub is a device in a house; its users' codes and key fobs are its credentials
  @POST("hubs")
  Single<JsonObject> createHub(@Body JsonObject setupRequest);

  @GET("hubs/{hubID}")
  Single<JsonObject> getHub(@Path("hubID") String hubID);

  @PUT("hubs/{hubID}")
  Single<JsonObject> updateHub(@Path("hubID") String hubID, @Body JsonObject changes);

  @DELETE("hubs/{hubID}")
  Single<JsonObject> deleteHub(@Path("hubID") String hubID);

  @GET("hubs/{hubID}/users/{userID}/credentials")
  Single<JsonObject> getHubUserCredentials(@Path("hubID") String hubID, @Path("userID") String userID);

  // A device (a key fob) joined to a hub by its serial, or taken off it
  @PUT("hubs/{hubID}/devices/{serial}")
  Single<JsonObject> addHubDevice(@Path("hubID") String hubID, @Path("serial") String serial);

  @DELETE("hubs/{hubID}/devices/{serial}")
  Single<JsonObject> removeHubDevice(@Path("hubID") String hubID, @Path("serial") String serial);

  /**
   * Writes the same path getHubUserCredentials reads, with the JsonObject as body.
   */
  @PUT("hubs/{hubID}/users/{userID}/credentials")
  Single<JsonObject> updateHubUserCredentials(@Path("hubID") String hubID, @Path("userID") String userID, @Body JsonObject credential);

  @DELETE("hubs/{hubID}/users/{userID}/credentials/{type}")
  Single<JsonObject> deleteHubUserCredential(@Path("hubID") String hubID, @Path("userID") String userID, @Path("type") String type);

  /**
   * Keyed by credential id alone, unlike the per-user calls above, which go through the hub and
   * the user.
   */
  @GET("hubs/credentials/{credentialID}")
  Single<JsonObject> getHubCredentials(@Path("credentialID") String credentialID);

  @PUT("hubs/credentials/{credentialID}")
  Single<JsonObject> updateHubCredentials(@Path("credentialID") String credentialID, @Body JsonObject changes);

  /** A hub user's type (superuser or user), or the user removed from the hub. */
  @PUT("hubs/{hubID}/users/{userID}/{userType}")
  Single<JsonObject> setHubUserType(@Path("hubID") String hubID, @Path("userID") String userID, @Path("userType") String userType);

  /**
   * A DELETE on the hub user, while setHubUserType uses a PUT on a path one segment longer.
   */
  @DELETE("hubs/{hubID}/users/{userID}")
  Single<JsonObject> removeHubUser(@Path("hubID") String hubID, @Path("userID") String userID);

  /** When a hub user may use the hub. */
  @GET("hubs/{hubID}/users/{userID}/schedule")
  Single<JsonObject> getHubUserSchedule(@Path("hubID") String hubID, @Path("userID") String userID);

  /**
   * Same path as getHubUserSchedule; the JsonObject body is sent as given.
   */
  @PUT("hubs/{hubID}/users/{userID}/schedule")
  Single<JsonObject> setHubUserSchedule(@Path("hubID") String hubID, @Path("userID") String userID, @Body JsonObject schedule);

  /** The key a camera's home Wi-Fi credentials are sealed with, by its serial number. */
  @GET("devices/{serialNumber}/publickey")
  Single<JsonObject> getDevicePublicKey(@Path("serialNumber") String serialNumber);
}
