/*
 * Wraps a Retrofit interface of feed, comment, report, message, activity and category endpoints
 * and exposes typed wrapper methods that return the interface's Observables. Page numbers arrive
 * as ints and are turned into strings, while page size "20" and some category or condition values
 * are fixed inside the wrappers. The list and detail wrappers read the preview flag from
 * CacheDataUtils on every call and route to the tourist endpoints when it is set, so that flag
 * must be right before the request is built. The other wrappers pass their arguments straight
 * through to the interface.
 */
package com.obnelix.provider;

import com.obnelix.ui.dynamic.detail.DynamicCommentEntity;
import com.obnelix.ui.dynamic.detail.DynamicDetailEntity;
import com.obnelix.ui.dynamic.message.DynamicMessageEntity;
import com.obnelix.ui.dynamic.report.ReportEntity;
import com.obnelix.ui.dynamic.zuju.GroupBureauDetailEntity;
import com.obnelix.ui.dynamic.zuju.GroupBureauListEntity;
import com.obnelix.ui.square.DynamicListEntity;
import com.obnelix.ui.square.DynamicMessageCountEntity;
import com.obnelix.ui.square.TopicsListEntity;
import com.obnelix.ui.start.guide.PremiumCategoryEntity;
import com.obnelix.utils.CacheDataUtils;
import com.obtalio.tbcommon.base.entity.BaseEntity;
import com.obtalio.tbcommon.net.UrlConstants;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The service field used by every wrapper comes from BaseServiceProvider, which is handed the
 * interface class in the constructor below.
 */
public class DynamicServiceProvider extends BaseServiceProvider<DynamicServiceProvider.ApiServiceProvider> {

    public DynamicServiceProvider(OkHttpClient client) {
        // UrlConstants.getBaseUrl() is evaluated once, here, when the provider is built, and the
        // given client is passed along with it.
        super(UrlConstants.getBaseUrl(), client, ApiServiceProvider.class);
    }

    public interface ApiServiceProvider {

        @GET("main/topics")
        Observable<TopicsListEntity> getTopicListData();

        @GET("dynamic/dynamics")
        Observable<DynamicListEntity> getDynamicListData(@Query("user_id") String user_id,
                                                         @Query("topic_id") String topic_id,
                                                         @Query("page") String page,
                                                         @Query("pagesize") String pagesize,
                                                         @Query("category") String category);

        @GET("dynamic/dynamics")
        Observable<DynamicListEntity> getDynamicListData(@Query("user_id") String user_id,
                                                         @Query("topic_id") String topic_id,
                                                         @Query("page") String page,
                                                         @Query("pagesize") String pagesize,
                                                         @Query("category") String category,
                                                         @Query("mine") String mine);

        /**
         * Tourist variants take the same parameters as dynamic/dynamics and are reached only
         * through the preview branches of the wrappers below.
         */
        @GET("tourist/dynamics")
        Observable<DynamicListEntity> getPerviewDynamicListData(@Query("user_id") String user_id,
                                                                @Query("topic_id") String topic_id,
                                                                @Query("page") String page,
                                                                @Query("pagesize") String pagesize,
                                                                @Query("category") String category);

        @GET("tourist/dynamics")
        Observable<DynamicListEntity> getPerviewDynamicListData(@Query("user_id") String user_id,
                                                                @Query("topic_id") String topic_id,
                                                                @Query("page") String page,
                                                                @Query("pagesize") String pagesize,
                                                                @Query("category") String category,
                                                                @Query("mine") String mine);

        @GET("dynamic/dynamic")
        Observable<DynamicDetailEntity> getDynamicDetailData(@Query("id") String id);

        /**
         * Preview counterpart of dynamic/dynamic, keyed by the same id parameter.
         */
        @GET("tourist/dynamic")
        Observable<DynamicDetailEntity> getPerviewDynamicDetailData(@Query("id") String id);


        @GET("main/reportOptions")
        Observable<ReportEntity> getReportData();

        /**
         * The id argument replaces {path} and is percent-encoded, so an id of "publish" posts to
         * dynamic/publish; Retrofit throws if that id is null.
         */
        @FormUrlEncoded
        @POST("dynamic/{path}")
        Observable<BaseEntity> releaseDynamicData(@Path("path") String id, @Field("title") String title, @Field("images") String images, @Field("content") String content,
                                                  @Field("topic_ids") String topic_ids, @Field("type") String type, @Field("lat") String lat, @Field("lng") String lng,
                                                  @Field("city") String city, @Field("address") String address);

        /**
         * There is no form body here: Retrofit converts the JSONArray with toString and sends it
         * as the content query parameter, so a large array makes a long URL.
         */
        @POST("dynamic/publishMarriageDynamicV136")
        Observable<BaseEntity> releaseDynamicMarriage(@Query("content") JSONArray content);

        /**
         * Like most POSTs in this interface, every argument travels as a URL query parameter
         * rather than in a request body.
         */
        @POST("dynamic/addDynamicReport")
        Observable<BaseEntity> submitDynamicReport(@Query("dynamic_id") String dynamic_id, @Query("content") String content, @Query("report_options_ids") String report_options_ids);

        @POST("user/addUserReport")
        Observable<BaseEntity> submitUserReport(@Query("touser_id") String touser_id, @Query("content") String content, @Query("report_options_ids") String report_options_ids);

        @POST("dynamic/addOrCancelDynamicCollect")
        Observable<BaseEntity> changeDynamicCollect(@Query("dynamic_id") String dynamic_id);

        @POST("dynamic/addOrCancelDynamicLike")
        Observable<BaseEntity> changeDynamicZan(@Query("dynamic_id") String dynamic_id);

        @POST("dynamic/addOrCancelDynamicCommentLike")
        Observable<BaseEntity> changeDynamicCommentZan(@Query("dynamic_comment_id") String dynamic_comment_id);

        @POST("dynamic/deleteDynamicComment")
        Observable<BaseEntity> deleteDynamicComment(@Query("dynamic_comment_id") String dynamic_comment_id);

        @POST("dynamic/deleteDynamic")
        Observable<BaseEntity> deleteDynamic(@Query("dynamic_id") String dynamic_id);

        @GET("dynamic/dynamicComments")
        Observable<DynamicCommentEntity> getDynamicCommentData(@Query("user_id") String user_id,
                                                               @Query("dynamic_id") String dynamic_id,
                                                               @Query("parent_id") String parent_id,
                                                               @Query("page") String page,
                                                               @Query("pagesize") String pagesize);

        /**
         * parent_id and reply_id are separate query parameters; if either is null Retrofit drops
         * it from the URL instead of sending an empty value.
         */
        @POST("dynamic/publishDynamicComment")
        Observable<BaseEntity> submitDynamicComment(@Query("dynamic_id") String dynamic_id, @Query("parent_id") String parent_id,
                                                    @Query("reply_id") String reply_id, @Query("content") String content);

        @GET("dynamic/dynamicMessages")
        Observable<DynamicMessageEntity> getDynamicMessageData(@Query("condition") String condition, @Query("type") String type, @Query("page") String page, @Query("pagesize") String pagesize);

        @POST("dynamic/readDynamicMessage")
        Observable<BaseEntity> readDynamicMessage(@Query("id") String id);

        /**
         * Every map entry becomes a query parameter; Retrofit rejects a null key or null value in
         * the map with an exception when the call is built.
         */
        @GET("user/filterUsers")
        Observable<BaseEntity> getFilterUsers(@QueryMap Map<String, String> params);

        @GET("dynamic/dynamicMessageCount")
        Observable<DynamicMessageCountEntity> getDynamicMessageCountData(@Query("type") String type, @Query("status") String status);

        /**
         * These activity endpoints use POST but carry all inputs, including paging, as query
         * parameters.
         */
        @POST("activity/index")
        Observable<GroupBureauListEntity> getGroupBureauList(@Query("page") String page, @Query("pagesize") String pagesize, @Query("type") String type);

        @POST("activity/freeJoin")
        Observable<BaseEntity> freeJoin(@Query("id") String id);

        @POST("activity/detail")
        Observable<GroupBureauDetailEntity> getGroupBureauDetail(@Query("id") String id);

        @GET("main/premiumCategory")
        Observable<PremiumCategoryEntity> getPremiumCategory();
    }

    public Observable<TopicsListEntity> getTopicListData() {

        // Plain pass-through: unlike the list and detail wrappers there is no preview check here.
        return service.getTopicListData();
    }

    public Observable<DynamicListEntity> getDynamicListData(String user_id, String topic_id, int page) {

        //判断是否预览模式
        if (CacheDataUtils.INSTANCE.getIsPerview()) {
            // In preview mode, page 3 is sent to tourist/dynamics as page "3", pagesize "20",
            // category "1".
            return service.getPerviewDynamicListData(user_id, topic_id, String.valueOf(page), "20", "1");
        }

        // Outside preview mode the same values go to dynamic/dynamics.
        return service.getDynamicListData(user_id, topic_id, String.valueOf(page), "20", "1");
    }

    /**
     * Same routing as the overload above, with mine forwarded to whichever endpoint the preview
     * flag selects.
     */
    public Observable<DynamicListEntity> getDynamicListData(String user_id, String topic_id, int page, String mine) {

        //判断是否预览模式
        if (CacheDataUtils.INSTANCE.getIsPerview()) {
            return service.getPerviewDynamicListData(user_id, topic_id, String.valueOf(page), "20", "1", mine);
        }

        return service.getDynamicListData(user_id, topic_id, String.valueOf(page), "20", "1", mine);
    }

    public Observable<DynamicListEntity> getDynamicPersonalsListData(int page) {
        // No preview check here, so this always calls dynamic/dynamics, with empty user and topic
        // ids and category "2"; page 1 is sent as page "1", pagesize "20".
        return service.getDynamicListData("", "", String.valueOf(page), "20", "2");
    }

    /**
     * The preview flag picks tourist/dynamic; otherwise dynamic/dynamic is called with the same
     * id.
     */
    public Observable<DynamicDetailEntity> getDynamicDetailData(String id) {

        //判断是否预览模式
        if (CacheDataUtils.INSTANCE.getIsPerview()) {
            return service.getPerviewDynamicDetailData(id);
        }

        return service.getDynamicDetailData(id);
    }


    public Observable<ReportEntity> getReportData() {

        // Pass-through with no parameters and no preview routing.
        return service.getReportData();
    }

    /**
     * 发布动态
     */
    public Observable<BaseEntity> releaseDynamicData(String id, String images, String content,
                                                     String topic_ids, String type) {

        // title, lat, lng, city and address are always sent as empty fields, so only the five
        // caller values vary; id also decides the endpoint path.
        return service.releaseDynamicData(id, "", images, content, topic_ids, type, "", "", "", "");
    }

    public Observable<BaseEntity> releaseDynamicMarriage(JSONArray content) {

        // The array is forwarded unchanged; it is serialized into the query string by the
        // interface method.
        return service.releaseDynamicMarriage(content);
    }

    public Observable<BaseEntity> changeDynamicCollect(String dynamic_id) {

        // Pass-through; dynamic_id is sent as a query parameter of a POST.
        return service.changeDynamicCollect(dynamic_id);
    }

    public Observable<BaseEntity> changeDynamicZan(String dynamic_id) {

        return service.changeDynamicZan(dynamic_id);
    }

    public Observable<BaseEntity> changeDynamicCommentZan(String dynamic_comment_id) {
        // Pass-through; the comment id goes in the query string.
        return service.changeDynamicCommentZan(dynamic_comment_id);
    }

    public Observable<BaseEntity> deleteDynamicComment(String dynamic_comment_id) {
        return service.deleteDynamicComment(dynamic_comment_id);
    }


    public Observable<BaseEntity> submitDynamicReport(String dynamic_id, String contentStr, String report_options_ids) {
        // contentStr becomes the content query parameter, next to the option ids exactly as given.
        return service.submitDynamicReport(dynamic_id, contentStr, report_options_ids);
    }

    public Observable<BaseEntity> submitUserReport(String touser_id, String contentStr, String report_options_ids) {
        // Same shape as submitDynamicReport but targets a user through touser_id.
        return service.submitUserReport(touser_id, contentStr, report_options_ids);
    }


    public Observable<DynamicCommentEntity> getDynamicCommentData(String user_id, String dynamic_id, String parent_id, int page) {
        // parent_id is passed unchanged next to the paging values; page 2 becomes page "2" with
        // the fixed pagesize "20".
        return service.getDynamicCommentData(user_id, dynamic_id, parent_id, String.valueOf(page), "20");
    }

    public Observable<BaseEntity> submitDynamicComment(String dynamic_id, String parent_id, String reply_id, String contentStr) {
        // All four values become query parameters; a null parent_id or reply_id is omitted from
        // the request.
        return service.submitDynamicComment(dynamic_id, parent_id, reply_id, contentStr);
    }

    public Observable<BaseEntity> deleteDynamic(String dynamic_id) {
        return service.deleteDynamic(dynamic_id);
    }

    public Observable<DynamicMessageEntity> getDynamicMessageData(String type, int page) {
        // condition is always "2" and only type and page vary; page 4 is sent as page "4",
        // pagesize "20".
        return service.getDynamicMessageData("2", type, String.valueOf(page), "20");
    }

    public Observable<BaseEntity> readDynamicMessage(String id) {
        return service.readDynamicMessage(id);
    }

    public Observable<BaseEntity> getFilterUsers(Map<String, String> params) {
        // The caller's map is used as the query string as given, with no fixed values added.
        return service.getFilterUsers(params);
    }

    public Observable<DynamicMessageCountEntity> getDynamicMessageCountData(String type, String status) {
        // type and status are passed through as strings without conversion.
        return service.getDynamicMessageCountData(type, status);
    }


    public Observable<GroupBureauListEntity> getGroupBureauList(int page, String type) {
        // The page is turned into a string and pagesize is fixed at "20"; page 1 with some type
        // sends page "1", pagesize "20".
        return service.getGroupBureauList(String.valueOf(page), "20", type);
    }

    public Observable<BaseEntity> freeJoin(String id) {
        // Pass-through; the activity id is sent as a query parameter of a POST.
        return service.freeJoin(id);
    }

    public Observable<GroupBureauDetailEntity> getGroupBureauDetail(String id) {
        // Detail is fetched with POST and the id as a query parameter, like the list call above.
        return service.getGroupBureauDetail(id);
    }

    public Observable<PremiumCategoryEntity> getPremiumCategory() {
        // Pass-through with no parameters.
        return service.getPremiumCategory();
    }

}
