/*
 * Declares the server's REST endpoints for Retrofit. Each method maps to a path relative to the
 * client's base URL: @Path values fill {placeholders}, @Query values go in the query string,
 * @Field values are form-encoded and @Part values are sent as multipart. Each reply is a
 * GenericAnswer around a model type, parsed by the client's LoganSquare converter. Methods
 * returning Single pass through the client's call adapters, which subscribe on the IO scheduler
 * and deliver on the Android main thread. Methods returning Call are left for the caller to
 * execute or enqueue. Several endpoints are declared twice, once in each form.
 */
package com.brirolor.auction.network;

import com.brirolor.auction.network.model.AuctionCategoriesData;
import com.brirolor.auction.network.model.AuctionCommentsData;
import com.brirolor.auction.network.model.AuctionInfo;
import com.brirolor.auction.network.model.AuctionItemData;
import com.brirolor.auction.network.model.AuctionItemsListData;
import com.brirolor.auction.network.model.AuctionLotCountData;
import com.brirolor.auction.network.model.AuctionPriceData;
import com.brirolor.auction.network.model.AuctionStatusData;
import com.brirolor.auction.network.model.AuctionTypeData;
import com.brirolor.auction.network.model.ConversationsData;
import com.brirolor.auction.network.model.CountData;
import com.brirolor.auction.network.model.EventsData;
import com.brirolor.auction.network.model.FavoritesData;
import com.brirolor.auction.network.model.MessagesData;
import com.brirolor.auction.network.model.MyItemsData;
import com.brirolor.auction.network.model.MyLotData;
import com.brirolor.auction.network.model.OnlinesData;
import com.brirolor.auction.network.model.OpinionsData;
import com.brirolor.auction.network.model.PaymentData;
import com.brirolor.auction.network.model.PaymentStatusData;
import com.brirolor.auction.network.model.PhotoAddedData;
import com.brirolor.auction.network.model.ServerMessageData;
import com.brirolor.auction.network.model.SessionData;
import com.brirolor.auction.network.model.SimpleData;
import com.brirolor.auction.network.model.ThreadData;
import com.brirolor.auction.network.model.TimezoneData;
import com.brirolor.auction.network.model.UserBalance;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.network.responce.GenericAnswer;

import java.math.BigDecimal;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

public interface KlumbaApi {
    /**
     * Interface fields are implicitly public static final. These are plain strings, and nothing in
     * this interface ties them to a parameter.
     */
    String LOGIN_SOCIAL_PROVIDER_OK = "odnoklassniki";
    String LOGIN_SOCIAL_PROVIDER_VK = "vk";
    String LOGIN_SOCIAL_PROVIDER_FB= "fb";

    /**
     * A raw Call lets the caller choose a synchronous execute() or an asynchronous enqueue().
     */
    @GET("timezone/")
    Call<GenericAnswer<TimezoneData>> getTimestamp();


    @FormUrlEncoded
    @PUT("password/")
    Single<GenericAnswer<SimpleData>> setPassword(@Header("User-id") long userId, @Field("code") String code, @Field("password") String password);

    @GET("password-reset-code/")
    Single<GenericAnswer<ServerMessageData>> requestPasswordReset(@Query("email") String email);

    @FormUrlEncoded
    @POST("session/")
    Single<GenericAnswer<SessionData>> login(@Field("email") String email, @Field("password") String password, @Field("device_os") String deviceOs, @Field("device_model") String deviceModel, @Field("device_vendor") String deviceVendor);

    @FormUrlEncoded
    @POST("session/")
    Single<GenericAnswer<SessionData>> login(@Field("social_code") String socialCode, @Field("social_token") String socialToken, @Field("social_provider") String socialProvider, @Field("email") String email, @Field("password") String password, @Field("device_os") String deviceOs, @Field("device_model") String deviceModel, @Field("device_vendor") String deviceVendor);

    @FormUrlEncoded
    @POST("session/send-confirm-mail/")
    Single<GenericAnswer<ServerMessageData>> resendConfirmation(@Field("email") String email);


    /**
     * The token goes as a query parameter on this DELETE, in addition to any Access-Token header
     * that AuthInterceptor adds.
     */
    @DELETE("session/")
    Single<GenericAnswer<SimpleData>> logout(@Query("token") String token);

    /**
     * last_id pages through the list. isNew is an Integer, and Retrofit drops null query values,
     * so passing null leaves out new, and null gender or sizes are left out likewise. The
     * primitive tag and expire values are always sent.
     */
    @GET("auction/")
    Single<GenericAnswer<AuctionItemsListData>> getAuctionItemsList(@Query("last_id") long lastId, @Query("tag") long tag, @Query("new") Integer isNew, @Query("gender") String gender, @Query("sizes") String sizes, @Query("expire") int sortType);

    /**
     * Takes the same filters as getAuctionItemsList but is anchored on newest_id and returns a
     * count instead of items.
     */
    @GET("auction/count/")
    Single<GenericAnswer<AuctionLotCountData>> getAuctionItemsCount(@Query("newest_id") long newestId, @Query("tag") long tag, @Query("new") Integer isNew, @Query("gender") String gender, @Query("sizes") String sizes, @Query("expire") int sortType);

    @GET("auction/{lot_id}/")
    Single<GenericAnswer<AuctionItemData>> getAuctionItem(@Path("lot_id") long lotId);

    /**
     * Call form, so the price can be fetched synchronously or through a callback.
     */
    @GET("auction/{lot_id}/price/")
    Call<GenericAnswer<AuctionPriceData>> getAuctionCurrentPrice(@Path("lot_id") long lotId);

    @GET("auction/lots/new/")
    Single<GenericAnswer<AuctionInfo>> getAuctionInfo();

    /**
     * Same endpoint as getAuctionInfo, exposed as a Call for callback-style use.
     */
    @GET("auction/lots/new/")
    Call<GenericAnswer<AuctionInfo>> getAuctionInfoWithListener();

    @GET("auction/lots/new/{lot_id}/")
    Single<GenericAnswer<MyLotData>> getMylotInfo(@Path("lot_id") long lotId);

    @GET("auction/categories/")
    Single<GenericAnswer<AuctionCategoriesData>> getActionCategories();

    /**
     * Both prices travel as query parameters on a GET, so they are always sent as ints.
     */
    @GET("auction/lots/new/types/")
    Single<GenericAnswer<AuctionTypeData>> getAuctionType(@Query("price") int price , @Query("start") int startPrice);

    @GET("auction/lots/available/")
    Single<GenericAnswer<UserBalance>> getAuctionAvailability();

    @GET("auction/{lot_id}/status/")
    Single<GenericAnswer<AuctionStatusData>> getAuctionStatus(@Path("lot_id") long lotId);

    @GET("auction/favorite-lots/")
    Single<GenericAnswer<FavoritesData>> getFavoritesLots(@Query("offset") int offset);

    /**
     * Adding a favourite is a form POST with lot_id in the body.
     */
    @FormUrlEncoded
    @POST("auction/favorite-lots/")
    Single<GenericAnswer<SimpleData>> addToFavoritesLots(@Field("lot_id") long lotId);

    /**
     * Removing a favourite sends lot_id in the query string, because this DELETE has no form body.
     */
    @DELETE("auction/favorite-lots/")
    Single<GenericAnswer<SimpleData>> removeFromFavoritesLots(@Query("lot_id") long lotId);

    @GET("auction/{lot_id}/comments/")
    Single<GenericAnswer<AuctionCommentsData>> getAuctionComments(@Path("lot_id") long lotId);

    @FormUrlEncoded
    @POST("auction/{lot_id}/bids/")
    Single<GenericAnswer<AuctionCommentsData>> sendBid(@Path("lot_id") long lotId, @Field("text") String text);


    /**
     * Same endpoint as sendBid, returned as a Call for synchronous execution.
     */
    @FormUrlEncoded
    @POST("auction/{lot_id}/bids/")
    Call<GenericAnswer<AuctionCommentsData>> sendBidBlocking(@Path("lot_id") long lotId, @Field("text") String text);


    /**
     * parent_id and is_comment are always sent, since both are primitives.
     */
    @FormUrlEncoded
    @POST("auction/{lot_id}/comments/")
    Call<GenericAnswer<AuctionCommentsData>> sendComment(@Path("lot_id") long lotId, @Field("parent_id") long commentId, @Field("text") String text, @Field("is_comment") boolean isComment);

    @POST("auction/{lot_id}/complaints/")
    Single<GenericAnswer<SimpleData>> sendComplain(@Path("lot_id") long lotId);

    /**
     * Same endpoint as getPaymentStatus, in Call form for execute() or enqueue().
     */
    @GET("payments/status/")
    Call<GenericAnswer<PaymentStatusData>> getPaymentStatusBlocking(@Query("order_id") long orderId);

    @GET("payments/status/")
    Single<GenericAnswer<PaymentStatusData>> getPaymentStatus(@Query("order_id") long orderId);

    @GET("users/{user_id}/balance/")
    Call<GenericAnswer<UserBalance>> getUserBalance(@Path("user_id") long userId);

    /**
     * The ids must already be joined with commas by the caller, because the single String fills
     * one id parameter.
     */
    @GET("users/online/")
    Single<GenericAnswer<OnlinesData>> getOnlineStatuses(@Query("id") String commaSeparatedUserIds);

    /**
     * The amount is form-encoded from the BigDecimal passed in.
     */
    @FormUrlEncoded
    @POST("payments/create/")
    Single<GenericAnswer<PaymentData>> createPayment(@Field("amount") BigDecimal amount);

    @GET("users/")
    Single<GenericAnswer<UserInfo>> getUserInfo(@Query("user_id") long userId);

    @GET("messages/")
    Single<GenericAnswer<ConversationsData>> getConversations(@Query("offset") int offset);

    @GET("auction/bids/")
    Single<GenericAnswer<MyItemsData>> getMyBiddedLots(@Query("offset") int offset);

    @GET("auction/lots/")
    Single<GenericAnswer<MyItemsData>> getMyLots(@Query("offset") int offset);

    @GET("events/")
    Single<GenericAnswer<EventsData>> getEvents(@Query("offset") int offset);

    @GET("threads/unread_count/")
    Single<GenericAnswer<CountData>> getThreadsUnreadCount();

    /**
     * PUT on messages/{thread_id}/new/ sets the flag, and DELETE on the same path clears it.
     */
    @PUT("messages/{thread_id}/new/")
    Single<GenericAnswer<SimpleData>> setThreadNotReaded(@Path("thread_id") long threadId);

    @DELETE("events/new/")
    Single<GenericAnswer<SimpleData>> setAllEventsReaded();

    @DELETE("messages/{thread_id}/new/")
    Single<GenericAnswer<SimpleData>> setThreadReaded(@Path("thread_id") long threadId);

    /**
     * The visible/ path follows the same pattern: PUT restores the thread and DELETE hides it.
     */
    @PUT("messages/{thread_id}/visible/")
    Single<GenericAnswer<SimpleData>> setThreadNotDeleted(@Path("thread_id") long threadId);

    @DELETE("messages/{thread_id}/visible/")
    Single<GenericAnswer<SimpleData>> setThreadDeleted(@Path("thread_id") long threadId);

    /**
     * Both ids go in the query string of a bodiless PUT; declined/ below takes the same pair.
     */
    @PUT("orders/accepted/")
    Single<GenericAnswer<SimpleData>> setOrderAccepted(@Query("messageId") long messageId, @Query("threadId") long threadId);

    @PUT("orders/declined/")
    Single<GenericAnswer<SimpleData>> setOrderRejected(@Query("messageId") long messageId, @Query("threadId") long threadId);

    @DELETE("messages/{thread_id}/spam/")
    Single<GenericAnswer<SimpleData>> markThreadAsSpam(@Path("thread_id") long threadId);

    @GET("messages/{thread_id}/")
    Single<GenericAnswer<MessagesData>> getMessages(@Path("thread_id") long threadId, @Query("offset") int offset);

    /**
     * This overload continues an existing thread, passing the newest id the caller holds.
     */
    @FormUrlEncoded
    @POST("messages/{thread_id}/")
    Call<GenericAnswer<MessagesData>> sendMessage(@Path("thread_id") long threadId, @Field("lastMessageId") long lastMessageId, @Field("text") String text);

    /**
     * This overload starts from a recipient user id instead of a thread id.
     */
    @FormUrlEncoded
    @POST("messages/")
    Call<GenericAnswer<MessagesData>> sendMessage(@Field("user_id") long rcipientUserId, @Field("text") String text);

    @Multipart
    @POST("messages/upload/")
    Call<GenericAnswer<MessagesData>> sendMessagePhoto(@Part("thread_id") Long threadId, @Part("last_message_id") Long lastMessageId, @Part MultipartBody.Part file);

    @Multipart
    @POST("photos/")
    Call<GenericAnswer<PhotoAddedData>> addLotPhoto(@Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("session/gcm/")
    Call<GenericAnswer<SimpleData>> setGCMTokenBlocking(@Field("token") String token);


    /**
     * offset pages through the list and filter selects the opinion type; both are always sent.
     */
    @GET("users/{user_id}/opinions/")
    Single<GenericAnswer<OpinionsData>> getUserOpinions(@Path("user_id") long userId, @Query("offset") int offset, @Query("filter") int type);

    /**
     * The images value is one String field, so several images must be encoded into it by the
     * caller.
     */
    @FormUrlEncoded
    @POST("users/{user_id}/opinions/")
    Single<GenericAnswer<OpinionsData>> createUserOpinion(@Path("user_id") long userId, @Field("is_positive") int isPositive, @Field("text") String text, @Field("images") String images);

    @DELETE("users/{user_id}/opinions/")
    Single<GenericAnswer<OpinionsData>> deleteUserOpinion(@Path("user_id") long userId, @Query("opinion_id") long cpioinionId);


    @GET("threads/{thread_id}/")
    Single<GenericAnswer<ThreadData>> getThread(@Path("thread_id") long threadId);

    @GET("threads/")
    Single<GenericAnswer<ThreadData>> getThreadByUserId(@Query("user_id") long userId);

    /**
     * lot_id and new are boxed types, so null leaves those fields out of the form. Every primitive
     * field, such as prices and the three category levels, is always sent.
     */
    @FormUrlEncoded
    @POST("auction/lots/new/add/")
    Single<GenericAnswer<AuctionItemData>> postLot(@Field("lot_id") Long lotId, @Field("title") String title, @Field("price") int price, @Field("startPrice") int startPrice, @Field("gender") AuctionItemData.AuctionGender gender, @Field("text") String text, @Field("images") String images, @Field("sizesKey") String sizeKey, @Field("sizes") String sizes, @Field("categoryLevel1") long category1, @Field("categoryLevel2") long category2, @Field("categoryLevel3") long category3, @Field("key") String key, @Field("new") Integer isNew, @Field("delivery") String delivery);
}
