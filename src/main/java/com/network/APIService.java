/*
 * Declares the client's HTTP contract with one backend: each method names a relative POST path,
 * and Retrofit builds the implementation from the annotations. Most calls send a form-urlencoded
 * body whose keys are the @Field names, two send multipart bodies made of caller-built RequestBody
 * parts, and several send no body at all. Every call returns an Observable<String> holding the raw
 * response text, so callers parse it themselves, and nothing is sent until the Observable is
 * subscribed; each new subscription sends the request again. The interface keeps no state, and its
 * paths resolve against the base URL of whichever Retrofit instance creates it.
 */
package com.network;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit can only build this proxy if a converter that yields String and an RxJava 2 call
 * adapter are registered. Keys are matched by the server exactly as written, and the same idea
 * appears under several spellings (iUserId, UserId, userId, iMemberId), so copy the key from the
 * method being changed. Every argument is a String, so swapping two arguments still compiles and
 * only sends wrong values.
 */
public interface APIService {

    /**
     * The user id goes under "UserId", with no i prefix. Coordinates are Strings, so the caller
     * decides their formatting, and a null argument is left out of the form rather than sent as
     * empty.
     */
    @FormUrlEncoded
    @POST("addDestination")
    Observable<String> addDestination(@Field("UserId") String UserId,@Field("Latitude") String Latitude,@Field("Longitude") String Longitude,@Field("Address") String Address,@Field("iDriverId") String iDriverId,@Field("UserType") String UserType);


    /**
     * A null name or phone is dropped from the body instead of being sent blank.
     */
    @FormUrlEncoded
    @POST("addEmergencyContacts")
    Observable<String> addEmergencyContacts(@Field("iUserId") String iUserId,@Field("vName") String vName,@Field("Phone") String Phone);


    /**
     * The path is all lower case. Phone code and number travel as separate fields, and recipients
     * created here are later addressed by iRecipientId in deleteRecipient.
     */
    @FormUrlEncoded
    @POST("addrecipient")
    Observable<String> addRecipient(@Field("iMemberId") String iMemberId,@Field("vAddress") String vAddress,@Field("vName") String vName,@Field("vEmail") String vEmail,@Field("vPhone") String vPhone,@Field("PhoneCode") String PhoneCode,@Field("vLatitude") String vLatitude,@Field("vLongitude") String vLongitude);


    /**
     * Identifies the booking by iCabBookingId with a free-text Reason; cancelTrip below uses
     * iTripId and the key cancel_reason instead.
     */
    @FormUrlEncoded
    @POST("cancelBooking")
    Observable<String> cancelBooking(@Field("UserType") String UserType,@Field("iUserId") String iUserId,@Field("iCabBookingId") String iCabBookingId,@Field("Reason") String Reason);


    /**
     * Sends only the user id and iMsgCode.
     */
    @FormUrlEncoded
    @POST("cancelCabRequest")
    Observable<String> cancelCabRequest(@Field("iUserId") String iUserId,@Field("iMsgCode") String iMsgCode);


    /**
     * Needs both the driver and the trip id; the reason key is snake_case, unlike cancelBooking's
     * "Reason".
     */
    @FormUrlEncoded
    @POST("cancelTrip")
    Observable<String> cancelTrip(@Field("UserType") String UserType,@Field("iUserId") String iUserId,@Field("iDriverId") String iDriverId,@Field("iTripId") String iTripId,@Field("cancel_reason") String cancel_reason);


    /**
     * Carries only the language code, with no user id.
     */
    @FormUrlEncoded
    @POST("changelanguagelabel")
    Observable<String> changeLanguageLabel(@Field("vLang") String vLang);


    @POST("checkAllPushnotification")
    Observable<String> checkAllPushnotification();


    /**
     * Empty-body POST, like checkAllPushnotification.
     */
    @POST("checkAvailableShip")
    Observable<String> checkAvailableShip();


    /**
     * The path starts with a capital C; paths are sent exactly as written.
     */
    @FormUrlEncoded
    @POST("CheckCard")
    Observable<String> checkCard(@Field("iUserId") String iUserId);


    /**
     * Sends the device's firebaseToken along with the phone number.
     */
    @FormUrlEncoded
    @POST("CheckPhoneNumber")
    Observable<String> checkPhoneNumber(@Field("vPhone") String vPhone,@Field("firebaseToken") String firebaseToken);


    /**
     * Only the user id is sent.
     */
    @FormUrlEncoded
    @POST("checkPopup")
    Observable<String> checkPopup(@Field("iUserId") String iUserId);


    /**
     * The promo code key here is "PromoCode"; estimateFareNew sends its promo under
     * "appliedPromoCode" instead.
     */
    @FormUrlEncoded
    @POST("CheckPromoCode")
    Observable<String> checkPromoCode(@Field("PromoCode") String PromoCode,@Field("iUserId") String iUserId);


    /**
     * No user id is sent, only the car type id and the selected time.
     */
    @FormUrlEncoded
    @POST("checkSurgePrice")
    Observable<String> checkSurgePrice(@Field("SelectedCarTypeID") String SelectedCarTypeID,@Field("SelectedTime") String SelectedTime);


    /**
     * The amount is a String under fAmount, so the caller formats the decimal.
     */
    @FormUrlEncoded
    @POST("collectTip")
    Observable<String> collectTip(@Field("iTripId") String iTripId,@Field("iMemberId") String iMemberId,@Field("fAmount") String fAmount);


    /**
     * Identifies the receiver by mobile and name next to the sender's user id.
     */
    @FormUrlEncoded
    @POST("confirmReceiverLocation")
    Observable<String> confirmReceiverLocation(@Field("iUserId") String iUserId,@Field("vMobile") String vMobile,@Field("vName") String vName);


    /**
     * Both the owning user id and iEmergencyId are required.
     */
    @FormUrlEncoded
    @POST("deleteEmergencyContacts")
    Observable<String> deleteEmergencyContacts(@Field("iUserId") String iUserId,@Field("iEmergencyId") String iEmergencyId);


    /**
     * Sends only the recipient id, with no user id.
     */
    @FormUrlEncoded
    @POST("deleterecipient")
    Observable<String> deleteRecipient(@Field("iRecipientId") String iRecipientId);


    /**
     * Keyed by iMemberId with UserType.
     */
    @FormUrlEncoded
    @POST("displayFare")
    Observable<String> displayFare(@Field("iMemberId") String iMemberId,@Field("UserType") String UserType);


    /**
     * The path is lower case, while getUserVehicleDetails and UpdateUserVehicleDetails use mixed
     * case.
     */
    @FormUrlEncoded
    @POST("displayuservehicles")
    Observable<String> displayUserVehicles(@Field("iUserId") String iUserId);


    /**
     * The argument DName is sent under "SelectedCar". Arguments must follow the declared order:
     * user id, distance, time, tripType, car, tripTypeSecond.
     */
    @FormUrlEncoded
    @POST("estimateFare")
    Observable<String> estimateFare(@Field("iUserId") String iUserId, @Field("distance") String distance, @Field("time") String time, @Field("tripType") String tripType, @Field("SelectedCar") String DName, @Field("tripTypeSecond") String tripTypeSecond);


    /**
     * Several argument names differ from their keys: carId becomes SelectedCar, TimeOrNow becomes
     * tripType, promo becomes appliedPromoCode, and destLat/destLon become
     * DestLatitude/DestLongitude. Because all thirteen are Strings, a misordered call compiles
     * unnoticed.
     */
    @FormUrlEncoded
    @POST("estimateFareNew")
    Observable<String> estimateFareNew(@Field("iUserId") String iUserId,@Field("SelectedCar") String carId,@Field("tripTypeSecond") String tripTypeSecond,@Field("tripType") String TimeOrNow,@Field("eType_promo") String eType_promo,@Field("fDiscount") String fDiscount,@Field("appliedPromoCode") String promo,@Field("DestLatitude") String destLat,@Field("DestLongitude") String destLon,@Field("PickUpLatitude") String PickUpLatitude,@Field("PickUpLongitude") String PickUpLongitude,@Field("distance") String distance ,@Field("time") String time);


    /**
     * Multipart, so each value is a RequestBody the caller creates, and a null part is omitted.
     * The keys differ from estimateFareNew: carId goes as vehicleTypeId, pickup keys are
     * lower-camel "pickUpLatitude", and all destinations travel in the single placeArray part.
     */
    @POST("estimateFareShip")
    @Multipart
    Observable<String> estimateFareShip(@Part("iUserId") RequestBody iUserId, @Part("vehicleTypeId") RequestBody carId, @Part("tripType") RequestBody TimeOrNow, @Part("distance") RequestBody distance, @Part("time") RequestBody time, @Part("eType_promo") RequestBody eType_promo, @Part("fDiscount") RequestBody fDiscount, @Part("appliedPromoCode") RequestBody promo, @Part("pickUpLatitude") RequestBody PickUpLatitude, @Part("pickUpLongitude") RequestBody PickUpLongitude, @Part("placeArray") RequestBody destinationAddress);


    /**
     * Sends the app version with the user type.
     */
    @FormUrlEncoded
    @POST("generalConfigData")
    Observable<String> generalConfigData(@Field("UserType") String UserType,@Field("AppVersion") String AppVersion);


    /**
     * Sends the token under vStripeToken together with CardNo and the user type.
     */
    @FormUrlEncoded
    @POST("GenerateCustomer")
    Observable<String> generateCustomer(@Field("iUserId") String iUserId,@Field("vStripeToken") String vStripeToken,@Field("UserType") String UserType,@Field("CardNo") String CardNo);


    /**
     * Empty-body POST.
     */
    @POST("getBanners")
    Observable<String> getBanners();


    /**
     * The method name differs from its path: the request goes to "checkBookings". Pages are
     * selected by the page string.
     */
    @FormUrlEncoded
    @POST("checkBookings")
    Observable<String> getBookingHistory(@Field("iUserId") String userId,@Field("UserType") String UserType,@Field("bookingType") String bookingType, @Field("page") String page);


    /**
     * Empty-body POST to "countryList".
     */
    @POST("countryList")
    Observable<String> getCountryList();


    /**
     * Sends device type, app version and firebaseToken along with the user id.
     */
    @FormUrlEncoded
    @POST("getDetail")
    Observable<String> getDetail(@Field("iUserId") String iUserId,@Field("vDeviceType") String vDeviceType,@Field("AppVersion") String AppVersion,@Field("UserType") String UserType,@Field("firebaseToken") String firebaseToken);


    /**
     * Looks up by iDriverId, not by a user id.
     */
    @FormUrlEncoded
    @POST("getDriverLocations")
    Observable<String> getDriverLocations(@Field("iDriverId") String iDriverId,@Field("UserType") String UserType);


    /**
     * DName is sent as SelectedCar and promoCode as PromoCode; tripType comes last in the argument
     * order but is an ordinary form key.
     */
    @FormUrlEncoded
    @POST("getEstimateFareDetailsArr")
    Observable<String> getEstimateFareDetailsArr(@Field("iUserId") String iUserId,@Field("distance") String distance,@Field("time") String time,@Field("tripTypeSecond") String tripTypeSecond,@Field("SelectedCar") String DName,@Field("PromoCode") String promoCode,@Field("tripType") String tripType);


    /**
     * Sends appType alongside the member id.
     */
    @FormUrlEncoded
    @POST("getFAQ")
    Observable<String> getFAQ(@Field("iMemberId") String iMemberId,@Field("appType") String appType);


    /**
     * Empty-body POST.
     */
    @POST("getInfoMomo")
    Observable<String> getInfoMomo();


    /**
     * Paged by page and page_size only; no user id is sent.
     */
    @FormUrlEncoded
    @POST("getListPushNotification")
    Observable<String> getListPushNotification(@Field("page") String page,@Field("page_size") String page_size);


    /**
     * Shares PassengerLat, PassengerLon, PickUpAddress, stateName, countryName and cartype with
     * loadAvailableCab, but goes to a different path.
     */
    @FormUrlEncoded
    @POST("getListShip")
    Observable<String> getListShip(@Field("iUserId") String iUserId,@Field("PassengerLat") String PassengerLat,@Field("PassengerLon") String PassengerLon,@Field("PickUpAddress") String PickUpAddress,@Field("eType") String eType,@Field("stateName") String stateName,@Field("countryName") String countryName,@Field("cartype") String cartype);


    /**
     * Uses the same four keys as getTransactionHistory; only the path differs.
     */
    @FormUrlEncoded
    @POST("getPromoTransactionHistory")
    Observable<String> getPromoTransactionHistory(@Field("iMemberId") String iMemberId,@Field("UserType") String UserType,@Field("ListType") String ListType,@Field("page") String page);


    /**
     * Sends only iPushnotificationId.
     */
    @FormUrlEncoded
    @POST("getPushNotificationDetail")
    Observable<String> getPushNotificationDetail(@Field("iPushnotificationId") String iPushnotificationId);


    /**
     * UserType comes first, then the trip id.
     */
    @FormUrlEncoded
    @POST("getReceipt")
    Observable<String> getReceipt(@Field("UserType") String UserType,@Field("iTripId") String iTripId);


    /**
     * Path is all lower case; returns the list that deleteRecipient's ids come from.
     */
    @FormUrlEncoded
    @POST("getrecipients")
    Observable<String> getRecipients(@Field("iUserId") String iUserId);


    /**
     * Trip id plus the requesting user and type.
     */
    @FormUrlEncoded
    @POST("getRideDetail")
    Observable<String> getRideDetail(@Field("iUserId") String iUserId,@Field("iTripId") String iTripId,@Field("UserType") String UserType);


    /**
     * Paged by the page string.
     */
    @FormUrlEncoded
    @POST("getRideHistory")
    Observable<String> getRideHistory(@Field("iUserId") String iUserId,@Field("UserType") String UserType,@Field("page") String page);


    /**
     * Looks up by iTempReceiverId only.
     */
    @FormUrlEncoded
    @POST("getTempReceiverLocation")
    Observable<String> getTempReceiverLocation(@Field("iTempReceiverId") String iTempReceiverId);


    /**
     * Same keys as getPromoTransactionHistory, different path.
     */
    @FormUrlEncoded
    @POST("getTransactionHistory")
    Observable<String> getTransactionHistory(@Field("iMemberId") String iMemberId,@Field("UserType") String UserType,@Field("ListType") String ListType,@Field("page") String page);


    /**
     * Sends user id, amount as fAmount, and user type.
     */
    @FormUrlEncoded
    @POST("GetURLNL")
    Observable<String> getURLNL(@Field("iUserId") String iUserId,@Field("fAmount") String fAmount,@Field("UserType") String UserType);


    /**
     * The member's type goes under "memberType"; getUploadIdUrl instead keys the user as "userId".
     */
    @FormUrlEncoded
    @POST("getUploadAvatarUrl")
    Observable<String> getUploadAvatarUrl(@Field("memberType") String memberType,@Field("iMemberId") String iMemberId,@Field("vImageName") String vImageName);


    /**
     * Only the user id and image name are sent.
     */
    @FormUrlEncoded
    @POST("getUploadIdUrl")
    Observable<String> getUploadIdUrl(@Field("userId") String userId,@Field("vImageName") String vImageName);


    /**
     * Empty-body POST with no user id.
     */
    @POST("getUserVehicleDetails")
    Observable<String> getUserVehicleDetails();


    @FormUrlEncoded
    @POST("imageVerify")
    Observable<String> imageVerify(@Field("userId") String userId);


    /**
     * Keys are capitalised "Email" and "Phone", unlike vEmail/vPhone elsewhere.
     */
    @FormUrlEncoded
    @POST("isUserExist")
    Observable<String> isUserExist(@Field("Email") String Email,@Field("Phone") String Phone);


    /**
     * The latitude and longitude arguments are sent as PassengerLat and PassengerLon;
     * byVehicleType is the last of ten keys.
     */
    @FormUrlEncoded
    @POST("loadAvailableCab")
    Observable<String> loadAvailableCab(@Field("PassengerLat") String latitude,@Field("PassengerLon") String longitude,@Field("iUserId") String iUserId,@Field("PickUpAddress") String PickUpAddress,@Field("stateName") String stateName,@Field("countryName") String countryName,@Field("cartype") String cartype,@Field("iVehicleTypeId") String iVehicleTypeId,@Field("eType") String eType,@Field("byVehicleType") String byVehicleType);


    /**
     * Only the user id is sent.
     */
    @FormUrlEncoded
    @POST("loadEmergencyContacts")
    Observable<String> loadEmergencyContacts(@Field("iUserId") String iUserId);


    /**
     * Empty-body POST.
     */
    @POST("loadPackageTypes")
    Observable<String> loadPackageTypes();


    /**
     * Sends only the date string; its format is left to the caller.
     */
    @FormUrlEncoded
    @POST("loadTimeLimo")
    Observable<String> loadTimeLimo(@Field("date") String date);


    /**
     * Sends the login type in eLoginType alongside the name, email and iFBId.
     */
    @FormUrlEncoded
    @POST("LoginWithFB")
    Observable<String> loginWithFB(@Field("vName") String vName,@Field("vLastName") String vLastName,@Field("vEmail") String vEmail,@Field("iFBId") String iFBId,@Field("eLoginType") String eLoginType,@Field("vDeviceType") String vDeviceType,@Field("UserType") String UserType,@Field("vCurrency") String vCurrency,@Field("vLang") String vLang);


    /**
     * Name and lastName are sent as vName and vLastName; firebaseToken is the final key.
     */
    @FormUrlEncoded
    @POST("LoginWithPhoneNumber")
    Observable<String> loginWithPhoneNumber(@Field("vPhone") String vPhone, @Field("vName") String Name, @Field("vLastName") String lastName, @Field("vEmail") String vEmail, @Field("vInviteCode") String vInviteCode, @Field("iFBId") String iFBId, @Field("vDeviceType") String vDeviceType, @Field("UserType") String UserType, @Field("vCurrency") String vCurrency, @Field("vLang") String vLang, @Field("firebaseToken") String firebaseToken);


    /**
     * Only the user id is sent.
     */
    @FormUrlEncoded
    @POST("ReRequestToDriver")
    Observable<String> reRequestToDriver(@Field("iUserId") String iUserId);


    /**
     * Keyed by email and user type.
     */
    @FormUrlEncoded
    @POST("requestResetPassword")
    Observable<String> requestResetPassword(@Field("vEmail") String vEmail, @Field("UserType") String UserType);


    /**
     * Multipart with 22 parts; cashPayment is sent as CashPayment, and longitude precedes latitude
     * in the argument order. Destinations travel in placeArray, and a null part is omitted.
     */
    @POST("requestToDrivers")
    @Multipart
    Observable<String> requestToDrivers(@Part("driverIds") RequestBody driverIds,@Part("userId") RequestBody userId,@Part("msgCode") RequestBody msgCode,@Part("driverMethod") RequestBody driverMethod,@Part("CashPayment") RequestBody cashPayment,@Part("SelectedCarTypeID") RequestBody SelectedCarTypeID,@Part("PickUpLongitude") RequestBody PickUpLongitude,@Part("PickUpLatitude") RequestBody PickUpLatitude,@Part("PromoCode") RequestBody PromoCode,@Part("eType") RequestBody eType,@Part("PickUpAddress") RequestBody PickUpAddress,@Part("total_fare") RequestBody total_fare,@Part("stateName") RequestBody stateName,@Part("countryName") RequestBody countryName,@Part("requestId") RequestBody requestId,@Part("totalIdriverIds") RequestBody totalIdriverIds,@Part("distance") RequestBody distance,@Part("iSendTripInvoice") RequestBody iSendTripInvoice,@Part("tripType") RequestBody tripType,@Part("placeArray") RequestBody placeArray,@Part("personPay") RequestBody personPay,@Part("noteToDriver") RequestBody noteToDriver);


    /**
     * Saves an invoice (tax) record of the user: id "0" adds a new one; iDefault "1" makes it the
     * default. The reply carries the record's invoiceInfoId.
     */
    @FormUrlEncoded
    @POST("saveTaxInfo")
    Observable<String> saveTaxInfo(@Field("iUserId") String iUserId,@Field("userName") String userName,@Field("companyName") String companyName,@Field("companyAddress") String companyAddress,@Field("taxID") String taxID,@Field("email") String email,@Field("id") String id,@Field("iDefault") String iDefault);


    @FormUrlEncoded
    @POST("ScheduleARide")
    Observable<String> scheduleARide(@Field("iUserId") String iUserId,@Field("pickUpLocAdd") String pickUpArr,@Field("pickUpLatitude") String pickUpLatitude,@Field("pickUpLongitude") String pickUpLongitude,@Field("tripTypeSecond") String tripTypeSecond,@Field("tripType") String tripType,@Field("destLocAdd") String destArr,@Field("destLatitude") String destLatitude,@Field("destLongitude") String destLongitude,@Field("scheduleDate") String scheduleDate,@Field("iVehicleTypeId") String iVehicleTypeId,@Field("TimeZone") String TimeZone,@Field("CashPayment") String CashPayment,@Field("PickUpAddGeoCodeResult") String PickUpAddGeoCodeResult,@Field("DestAddGeoCodeResult") String DestAddGeoCodeResult,@Field("stateName") String stateName,@Field("countryName") String countryName,@FieldMap Map<String, String>          fieldMap,@Field("iRemainAmount") String iRemainAmount, @Field("date") String date, @Field("vTitle") String vTitle, @Field("iAmount") String iAmount, @Field("eType") String eType, @Field("PromoCode") String PromoCode, @Field("Quantity") String Quantity, @Field("distance") String distance, @Field("noteToDriver") String noteToDriver, @Field("iPackageTypeId") String iPackageTypeId, @Field("vReceiverName") String vReceiverName, @Field("vReceiverMobile") String vReceiverMobile, @Field("tPickUpIns") String tPickUpIns, @Field("tDeliveryIns") String tDeliveryIns, @Field("tPackageDetails") String tPackageDetails);


    /**
     * Sends the user id and trip id.
     */
    @FormUrlEncoded
    @POST("sendAlertToEmergencyContacts")
    Observable<String> sendAlertToEmergencyContacts(@Field("iUserId") String iUserId,@Field("iTripId") String iTripId);


    /**
     * The user id key is "UserId"; the message and subject are free text.
     */
    @FormUrlEncoded
    @POST("sendContactQuery")
    Observable<String> sendContactQuery(@Field("UserType") String UserType,@Field("UserId") String UserId,@Field("message") String message,@Field("subject") String subject);


    /**
     * Form-encoded counterpart of requestToDrivers. The destination is sent as DestLatitude,
     * DestLongitude and DestAddress rather than placeArray. Renamed arguments: driverId becomes
     * driverIds, requestID becomes requestId, totalIdrivers becomes totalIdriverIds, address
     * becomes PickUpAddress.
     */
    @FormUrlEncoded
    @POST("sendRequestToDrivers")
    Observable<String> sendRequestToDrivers(@Field("userId") String userId, @Field("tripType") String tripType, @Field("tripTypeSecond") String tripTypeSecond, @Field("CashPayment") String CashPayment, @Field("noteToDriver") String noteToDriver, @Field("PickUpAddress") String address, @Field("total_fare") String totalFare, @Field("driverIds") String driverId, @Field("SelectedCarTypeID") String selectedCarTypeId, @Field("DestLatitude") String destinationLatitude, @Field("DestLongitude") String destinationLongitude, @Field("DestAddress") String destinationAddress, @Field("PickUpLatitude") String pickupLatitude, @Field("PickUpLongitude") String pickupLongitude, @Field("distance") String distance, @Field("stateName") String stateName, @Field("countryName") String countryName, @Field("requestId") String requestID, @Field("totalIdriverIds") String totalIdrivers, @Field("eType") String eType, @Field("iPackageTypeId") String iPackageTypeId, @Field("vReceiverName") String vReceiverName, @Field("vReceiverMobile") String vReceiverMobile, @Field("tPickUpIns") String tPickUpIns, @Field("tDeliveryIns") String tDeliveryIns, @Field("tPackageDetails") String tPackageDetails, @Field("PromoCode") String PromoCode,@Field("PickUpAddGeoCodeResult") String PickUpAddGeoCodeResult,@Field("DestAddGeoCodeResult") String DestAddGeoCodeResult ,@Field("driverMethod") String driverMethod ,@Field("msgCode") String msgCode,@Field("time")String time);


    /**
     * Keys phonenumber and tokendata are lower case; the amount is a String.
     */
    @FormUrlEncoded
    @POST("sendRequestToMomo")
    Observable<String> sendRequestToMomo(@Field("phonenumber") String phonenumber,@Field("tokendata") String tokendata,@Field("iMemberId") String iMemberId,@Field("UserType") String UserType,@Field("Amount") String Amount);


    /**
     * Names both sender and recipient member ids along with the trip and message text.
     */
    @FormUrlEncoded
    @POST("SendTripMessageNotification")
    Observable<String> sendTripMessageNotification(@Field("UserType") String UserType,@Field("iFromMemberId") String iFromMemberId,@Field("iToMemberId") String iToMemberId,@Field("tMessage") String tMessage,@Field("iTripId") String iTripId);


    /**
     * The code value is supplied by the client in "code"; the user type key is lower-case
     * "userType".
     */
    @FormUrlEncoded
    @POST("sendVerificationSMS")
    Observable<String> sendVerificationSMS(@Field("mobileNo") String mobileNo,@Field("reqType") String reqType,@Field("code") String code,@Field("iMemberId") String iMemberId,@Field("userType") String userType);


    /**
     * The password travels as an ordinary form field in the request body.
     */
    @FormUrlEncoded
    @POST("signIn")
    Observable<String> signIn(@Field("vEmail") String vEmail,@Field("vPassword") String vPassword,@Field("vDeviceType") String vDeviceType,@Field("UserType") String UserType,@Field("vCurrency") String vCurrency,@Field("vLang") String vLang,@Field("firebaseToken") String firebaseToken);


    /**
     * Sends fifteen fields in one request, including vFbId and eSignUpType.
     */
    @FormUrlEncoded
    @POST("signup")
    Observable<String> signup(@Field("vName") String vName,@Field("vLastName") String vLastName,@Field("vEmail") String vEmail,@Field("vPhone") String vPhone,@Field("vPassword") String vPassword,@Field("PhoneCode") String PhoneCode,@Field("CountryCode") String CountryCode,@Field("vDeviceType") String vDeviceType,@Field("vInviteCode") String vInviteCode,@Field("UserType") String UserType,@Field("vCurrency") String vCurrency,@Field("vLang") String vLang,@Field("firebaseToken") String firebaseToken,@Field("vFbId") String vFbId,@Field("eSignUpType") String eSignUpType);


    /**
     * Sends the page id, app type and member id.
     */
    @FormUrlEncoded
    @POST("staticPage")
    Observable<String> staticPage(@Field("iPageId") String iPageId,@Field("appType") String appType,@Field("iMemberId") String iMemberId);


    /**
     * The user key is iGeneralUserId and the trip key is "tripID"; the rating is a String.
     */
    @FormUrlEncoded
    @POST("submitRating")
    Observable<String> submitRating(@Field("iGeneralUserId") String iGeneralUserId, @Field("tripID") String tripID, @Field("rating") String rating, @Field("message") String message, @Field("UserType") String UserType);


    /**
     * Coordinates are sent under lower-case latitude and longitude.
     */
    @FormUrlEncoded
    @POST("updatePassengerLocation")
    Observable<String> updatePassengerLocation(@Field("iUserId") String iUserId,@Field("latitude") String latitude,@Field("longitude") String longitude);


    /**
     * The new password goes under "pass" and the old one under CurrentPassword; the user key is
     * "UserID".
     */
    @FormUrlEncoded
    @POST("updatePassword")
    Observable<String> updatePassword(@Field("UserID") String UserID, @Field("pass") String pass, @Field("CurrentPassword") String CurrentPassword, @Field("UserType") String UserType);


    /**
     * Currency and language codes are sent with the profile fields.
     */
    @FormUrlEncoded
    @POST("updateUserProfileDetail")
    Observable<String> updateUserProfileDetail(@Field("iMemberId") String iMemberId,@Field("vName") String vName,@Field("vLastName") String vLastName,@Field("vPhone") String vPhone,@Field("vPhoneCode") String vPhoneCode,@Field("vCountry") String vCountry,@Field("vEmail") String vEmail,@Field("CurrencyCode") String CurrencyCode,@Field("LanguageCode") String LanguageCode,@Field("UserType") String UserType);


    /**
     * Make and model are sent as ids; year and colour are plain strings.
     */
    @FormUrlEncoded
    @POST("UpdateUserVehicleDetails")
    Observable<String> updateUserVehicleDetails(@Field("iUserId") String iUserId,@Field("iMakeId") String iMakeId,@Field("iModelId") String iModelId,@Field("iYear") String iYear,@Field("vColour") String vColour);


    /**
     * Although form-urlencoded, no file bytes are sent, only vImageName with session and General*
     * fields.
     */
    @FormUrlEncoded
    @POST("uploadImage")
    Observable<String> uploadImage(@Field("iMemberId") String iMemberId,@Field("tSessionId") String tSessionId,@Field("GeneralUserType") String GeneralUserType,@Field("GeneralMemberId") String GeneralMemberId,@Field("GeneralDeviceType") String GeneralDeviceType,@Field("GeneralAppVersion") String GeneralAppVersion,@Field("AppName") String AppName,@Field("vImageName") String vImageName);


    /**
     * Sends the same General* fields as uploadImage, plus typeImage and userId.
     */
    @FormUrlEncoded
    @POST("verifyCod")
    Observable<String> verifyCod(@Field("typeImage") String typeImage,@Field("userId") String userId,@Field("iMemberId") String iMemberId,@Field("tSessionId") String tSessionId,@Field("GeneralUserType") String GeneralUserType,@Field("GeneralMemberId") String GeneralMemberId,@Field("GeneralDeviceType") String GeneralDeviceType,@Field("GeneralAppVersion") String GeneralAppVersion,@Field("AppName") String AppName,@Field("vImageName") String vImageName);

}
