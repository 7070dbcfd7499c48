/*
 * Exposes membership and yyd HTTP endpoints as RxJava Observables by declaring a Retrofit
 * interface and wrapping each of its methods in a one-line public pass-through. The constructor
 * hands the base URL from UrlConstants, the caller's OkHttpClient and the interface class to
 * BaseServiceProvider, and every public method delegates to the inherited service field. Each
 * returned Observable makes its request when a caller subscribes to it.
 */
package com.obnelix.provider;

import com.obnelix.ui.mine.user.yyd.UnlockUserEntity;
import com.obnelix.ui.mine.user.yyd.YydCheckEntity;
import com.obnelix.ui.mine.user.yyd.YydIntroductionEntity;
import com.obnelix.ui.mine.user.yyd.YydPlansEntity;
import com.obnelix.ui.mine.user.yyd.YydUsePlansEntity;
import com.obnelix.ui.vip.VipDataEntity;
import com.obnelix.ui.vip.VipLevelPrivilegeEntity;
import com.obnelix.ui.vip.VipSchemeEntity;
import com.obtalio.tbcommon.base.entity.BaseEntity;
import com.obtalio.tbcommon.net.UrlConstants;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class VipServiceProvider extends BaseServiceProvider<VipServiceProvider.ApiServiceProvider> {

    /**
     * Retrofit builds each request from the annotation on the method. The paths have no leading
     * slash, so they resolve relative to the base URL given in the constructor and not to the host
     * root.
     */
    public interface ApiServiceProvider {

        @GET("member/memberLevels")
        Observable<VipLevelPrivilegeEntity> getVipLevelPrivilegeData();

        @GET("member/userMemberInfo")
        Observable<VipDataEntity> getVipData();

        @GET("member/memberPlans")
        Observable<VipSchemeEntity> getVipSchemeData();

            //yydPlans 有缘豆套餐购买页
            @GET("yyd/yydPlans")
            Observable<YydPlansEntity> getYydPlansData();

            //yydIntroduction 有缘豆说明
            @GET("yyd/yydIntroduction")
            Observable<YydIntroductionEntity> getYydIntroduction();

            //yydPopup 有缘豆使用弹窗
            @GET("yyd/yydPopup")
            Observable<YydUsePlansEntity> getYydPopup();

            //yydExchange 有缘豆兑换
            @POST("yyd/yydExchange")
            Observable<BaseEntity> yydExchange(@Query("type") String type,@Query("no") String no,@Query("touser_id") String touser_id);

            //unlockUserList 有缘豆接口
            @POST("yyd/unlockUserList")
            Observable<UnlockUserEntity> unlockUserList();

        //yyd check
        @POST("yyd/check")
        Observable<YydCheckEntity> yydCheck(@Query("id") String id);
    }

    /**
     * The client passed here carries whatever interceptors and timeouts the caller configured. The
     * superclass receives it together with the base URL and the interface class, and the service
     * field that the methods below use is inherited from that superclass.
     */
    public VipServiceProvider(OkHttpClient okHttpClient) {
        super(UrlConstants.getBaseUrl(), okHttpClient, ApiServiceProvider.class);
    }


    public Observable<VipLevelPrivilegeEntity> getVipLevelPrivilegeData() {
        return service.getVipLevelPrivilegeData();
    }

    public Observable<VipDataEntity> getVipData() {
        return service.getVipData();
    }

    public Observable<VipSchemeEntity> getVipSchemeData() {
        return service.getVipSchemeData();
    }


    public Observable<YydPlansEntity> getYydPlansData() {
        return service.getYydPlansData();
    }
    public Observable<YydIntroductionEntity> getYydIntroduction() {
        return service.getYydIntroduction();
    }
    public Observable<YydUsePlansEntity> getYydPopup() {
        return service.getYydPopup();
    }
    /**
     * The arguments are forwarded in the order the interface declares them: type, then no, then
     * touser_id. Swapping them would send values under the wrong query keys.
     */
    public Observable<BaseEntity> yydExchange(String type,String no,String touser_id) {
        return service.yydExchange(type,no,touser_id);
    }
    public Observable<UnlockUserEntity> unlockUserList() {
        return service.unlockUserList();
    }
    public Observable<YydCheckEntity> yydCheck(String id) {
        return service.yydCheck(id);
    }
}
