/*
 * Wraps the user-facing HTTP endpoints behind plain Java methods that each return an RxJava
 * Observable of a response entity. Each outer method fills in fixed query values such as page
 * sizes and constant flags. It converts ints, maps and arrays into the strings the endpoints take,
 * or builds a multipart body for uploads, then calls the matching method on the inherited service
 * field, which is typed by the nested Retrofit interface. A few methods read shared state from
 * CacheDataUtils and SPUtils to choose between the tourist endpoints and the signed-in ones, or to
 * pick the sex filter for list queries. The class keeps no fields of its own.
 */
package com.obnelix.provider;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.obnelix.Apps;
import com.obnelix.ui.account.entity.PasswordLoginEntity;
import com.obnelix.ui.account.entity.UserSetStepEntity;
import com.obnelix.ui.dynamic.detail.DynamicAuthenticateTypeEntity;
import com.obnelix.ui.dynamic.people.LikeMatchSucEntity;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoDataEntity;
import com.obnelix.ui.friend.AdvertDataEntity;
import com.obnelix.ui.friend.FriendListDataEntity;
import com.obnelix.ui.main.AppConfigEntity;
import com.obnelix.ui.main.AppVersionEntity;
import com.obnelix.ui.main.UploadFileEntity;
import com.obnelix.ui.main.UploadVoiceEntity;
import com.obnelix.ui.main.UserInfoEntity;
import com.obnelix.ui.main.UserPrivilegeEntity;
import com.obnelix.ui.message.GreetEntity;
import com.obnelix.ui.message.IntroducerEntity;
import com.obnelix.ui.message.UserSuperLikeEntity;
import com.obnelix.ui.message.notify.NotifyMessageEntity;
import com.obnelix.ui.message.notify.NotifyMessageUnReadEntity;
import com.obnelix.ui.message.notify.SystemMessageEntity;
import com.obnelix.ui.message.notify.SystemNowMessageEntity;
import com.obnelix.ui.mine.CurrentDayLikeCountEntity;
import com.obnelix.ui.mine.CustomerServiceEntity;
import com.obnelix.ui.mine.LoveLetterCountEntity;
import com.obnelix.ui.mine.UserInfoPerfectEntity;
import com.obnelix.ui.mine.UserMuBanEntity;
import com.obnelix.ui.mine.card.IDCardVerifyEntity;
import com.obnelix.ui.mine.card.PersonVerifyEntity;
import com.obnelix.ui.mine.envelope.MyEnvelopeEntity;
import com.obnelix.ui.mine.look.LikeEntity;
import com.obnelix.ui.mine.look.LikeNoTimeEntity;
import com.obnelix.ui.mine.perfect.PerfectUserDataEntity;
import com.obnelix.ui.mine.post.PostCollectEntity;
import com.obnelix.ui.mine.setting.BlackUserEntity;
import com.obnelix.ui.mine.setting.LogoutOptionsEntity;
import com.obnelix.ui.mine.user.edit.EducationEntity;
import com.obnelix.ui.mine.user.edit.JobEntity;
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity;
import com.obnelix.ui.mine.user.edit.QuestionsEntity;
import com.obnelix.ui.mine.user.edit.ShapeEntity;
import com.obnelix.ui.mine.user.info.PhotoAlbumsEntity;
import com.obnelix.ui.mine.user.profile.ProfileLabelEntity;
import com.obnelix.ui.mine.user.profile.UserIncomeEntity;
import com.obnelix.ui.mine.user.profile.UserRelationsEntity;
import com.obnelix.ui.mine.user.yyd.ShareListEntity;
import com.obnelix.ui.mine.user.zmg.MyCash;
import com.obnelix.ui.mine.user.zmg.ZmgAward;
import com.obnelix.ui.mine.user.zmg.ZmgWithdraw;
import com.obnelix.ui.square.PersonalsImageEntity;
import com.obnelix.ui.start.RefreshTokenEntity;
import com.obnelix.ui.vip.FilterMatchingEntity;
import com.obnelix.utils.CacheDataUtils;
import com.obtalio.tbcommon.base.entity.BaseEntity;
import com.obtalio.tbcommon.net.UrlConstants;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;
import com.obtalio.tbcommon.utils.BitmapUtils;
import com.obtalio.tbcommon.utils.SPUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import timber.log.Timber;

/**
 * Binds BaseServiceProvider to the nested ApiServiceProvider interface, so the inherited service
 * field exposes the endpoint methods declared below; every public method here delegates to one of
 * them.
 */
public class UserServiceProvider extends BaseServiceProvider<UserServiceProvider.ApiServiceProvider> {

    /**
     * Passes the base URL from UrlConstants, the caller's OkHttpClient and the interface class up
     * to BaseServiceProvider; every endpoint path below is resolved against that base URL.
     */
    public UserServiceProvider(OkHttpClient okHttpClient) {
        super(UrlConstants.getBaseUrl(), okHttpClient, ApiServiceProvider.class);
    }

    /**
     * The account goes out as the username query parameter and the coordinates as lng and lat; all
     * four values land in the URL query string even though the endpoint is a POST.
     */
    public Observable<PasswordLoginEntity> login(String account, String password, String lon, String lat) {
        return service.login(account, password, lon, lat);
    }

    public Observable<UserSetStepEntity> getLoginStep() {
        return service.getLoginStep();
    }


    /**
     * mobile is sent as username and vCode as code, to an endpoint that both logs in and
     * registers; it returns the same PasswordLoginEntity as password login, so callers can handle
     * both results alike.
     */
    public Observable<PasswordLoginEntity> verifyCodeLogin(String mobile, String vCode) {
        return service.verifyCodeLogin(mobile, vCode);
    }

    /**
     * Forwards only the code; the response shares PasswordLoginEntity with the other login methods
     * and with bindTel.
     */
    public Observable<PasswordLoginEntity> wechatLogin(String code) {
        return service.wechatLogin(code);
    }


    /**
     * type is passed through untouched; nothing here restricts it to particular values.
     */
    public Observable<BaseEntity> getVerifyCode(String mobile, String type) {
        return service.getVerifyCode(mobile, type);
    }

    /**
     * Serializes the map with a fresh Gson into one JSON object string, sent whole as the info
     * query parameter of user/editUserV2; a map holding k mapped to v becomes info={"k":"v"},
     * which Retrofit URL-encodes.
     */
    public Observable<BaseEntity> updateUserData(HashMap<String, String> map) {
        String params = new Gson().toJson(map);
        return service.updateUserData(params);
    }

    /**
     * Sends the same request as the HashMap overload, but with Object values, so numbers, lists or
     * nested maps serialize as JSON numbers, arrays or objects rather than strings. It also logs
     * the JSON through Timber at error level before returning.
     */
    public Observable<BaseEntity> updateUserData(ArrayMap<String, Object> map) {
        String params = new Gson().toJson(map);
        Timber.e("修改用户信息：" + params);
        return service.updateUserData(params);
    }

    /**
     * Uses the same JSON-in-info pattern but posts to user/userInfoFill instead of the profile
     * edit endpoint; it logs the same message text as updateUserData, so the log line alone does
     * not tell the two apart.
     */
    public Observable<BaseEntity> regiterUploadUserData(HashMap<String, Object> map) {
        String params = new Gson().toJson(map);
        Timber.e("修改用户信息：" + params);
        return service.regiterUploadUserData(params);
    }

    /**
     * 上传图片
     */
    public Observable<UploadFileEntity> uploadFile(String type, String path) {
        // OkHttp reads the file only when the request body is written, so a missing or unreadable
        // path fails when the request is sent, not here.
        File file = new File(path);
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The form carries the file under the field name file with its own file name, plus
        // checkFace set to 0; uploadFaceFile builds the same form with checkFace 1, and both go to
        // main/uploadImage with type as a query parameter. Because the MultipartBody is passed as
        // @Body, the request carries its multipart/form-data content type with the boundary.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), reqFile)
                .addFormDataPart("checkFace", "0")
                .build();
        return service.uploadFile(type, body);
    }

    public Observable<UploadFileEntity> uploadFaceFile(String type, String path) {
        // Compresses first through BitmapUtils, passing 1080 and 1920 as the size arguments; when
        // that returns null the original path is uploaded unchanged, so a failed compression still
        // sends the full-size image.
        String newPath = BitmapUtils.compressionPicture(Apps.getInstance(), path, 1080.0F, 1920.0F);
        File file = new File(newPath != null ? newPath : path);
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), reqFile)
                .addFormDataPart("checkFace", "1")
                .build();
        return service.uploadFile(type, body);
    }

    /**
     * Uses the same multipart shape as uploadFile but without checkFace or a type parameter, and
     * posts to main/uploadAudio.
     */
    public Observable<UploadVoiceEntity> uploadVoice(String path) {
        File file = new File(path);
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), reqFile)
                .build();
        return service.uploadVoice(body);
    }

    /**
     * path fills the {path} segment of main/{path} and rid is sent as the type query parameter, so
     * one interface method serves several label lists chosen by the caller.
     */
    public Observable<ProfileLabelEntity> getProfileLabelData(String path, String rid) {
        return service.getProfileLabelData(path, rid);
    }

    /**
     * Shares the main/{path} template with getProfileLabelData and only the response entity
     * differs, so the chosen path must return JSON that fits PersonCenterTagEntity.
     */
    public Observable<PersonCenterTagEntity> getPersonCenterTagData(String path, String type) {
        return service.getPersonCenterTagData(path, type);
    }

    public Observable<UserInfoEntity> getUserInfoData() {
        return service.getUserInfoData();
    }

    public Observable<UserMuBanEntity> getMuBanData() {
        return service.getMuBanData();
    }


    public Observable<RefreshTokenEntity> refreshToken() {
        return service.refreshToken();
    }

    /**
     * password_confirmation is sent under the query name verify_password; nothing here checks that
     * it matches password.
     */
    public Observable<BaseEntity> updateLoginPassword(String old_password, String password, String password_confirmation) {
        return service.updateLoginPassword(old_password, password, password_confirmation);
    }

    /**
     * Sends the confirmation under verify_password, as updateLoginPassword does, alongside
     * username, code and password as query parameters.
     */
    public Observable<BaseEntity> verifyCodeUpdatePassword(String username, String code, String password, String password_confirmation) {
        return service.verifyCodeUpdatePassword(username, code, password, password_confirmation);
    }

    /**
     * username is sent under the query name mobile, paired with the verification code.
     */
    public Observable<BaseEntity> changePhoneNumber(String username, String code) {
        return service.changePhoneNumber(username, code);
    }

    public Observable<UserInfoPerfectEntity> getUserInfoPerfectData() {
        return service.getUserInfoPerfectData();
    }

    public Observable<PerfectUserDataEntity> getUserPerfectUserData() {
        return service.getUserPerfectUserData();
    }

    public Observable<IDCardVerifyEntity> getIDCardVerifyData() {
        return service.getIDCardVerifyData();
    }

    /**
     * Chooses the endpoint from CacheDataUtils.getIsPerview(): true goes to tourist/photoAlbums
     * and false to user/photoAlbums, with the same user_id and response type in both cases.
     */
    public Observable<PhotoAlbumsEntity> getPhotoAlbumsData(String user_id) {
        if (CacheDataUtils.INSTANCE.getIsPerview()) {
            return service.getPerviewPhotoAlbumsData(user_id);
        }
        return service.getPhotoAlbumsData(user_id);
    }

    /**
     * JSONArray.toString() gives compact JSON text, sent as the photo_albums query parameter; a
     * null array throws NullPointerException before any request is built.
     */
    public Observable<BaseEntity> uploadPhotoAlbumsData(JSONArray array) {
        return service.uploadPhotoAlbumsData(array.toString());
    }

    public Observable<JobEntity> getJobListData() {
        return service.getJobListData();
    }

    public Observable<EducationEntity> getEducationListData() {
        return service.getEducationListData();
    }

    public Observable<QuestionsEntity> getQuestionsListData() {
        return service.getQuestionsListData();
    }

    public Observable<ShapeEntity> getShapeListData() {
        return service.getShapeData();
    }

    /**
     * Reuses ShapeEntity for main/weddingDateList, so this list and the shape list must share one
     * JSON shape.
     */
    public Observable<ShapeEntity> getWeddingDateList() {
        return service.getWeddingDateList();
    }

    /**
     * obverse_iamge is sent under that exact query name and ID as IDCardNumber; both images travel
     * as strings, not file parts.
     */
    public Observable<BaseEntity> submitIdCardVerify(String positive_image, String obverse_iamge, String name, String ID) {
        return service.submitIdCardVerify(positive_image, obverse_iamge, name, ID);
    }

    public Observable<BaseEntity> submitEducationVerify(String image) {
        return service.submitEducationVerify(image);
    }

    /**
     * Sends all five strings as query parameters of the same names on user/applyProfessionReview.
     */
    public Observable<BaseEntity> submitJobVerify(String image, String type, String company_name, String industry, String profession) {
        return service.submitJobVerify(image, type, company_name, industry, profession);
    }

    /**
     * Always asks for page size 20 with an empty dynamic_id, so the URL still carries dynamic_id
     * with no value; page is converted with String.valueOf, e.g. 3 becomes "3".
     */
    public Observable<PostCollectEntity> getCollectListData(int page) {
        return service.getCollectListData("", String.valueOf(page), "20");
    }

    /**
     * Picks the sex filter from shared state. With the perview flag set, the stored perview_sex
     * value (default "1") is swapped "1" to "2" and "2" to "1", any other value passes unchanged,
     * and tourist/users is queried. Otherwise the cached UserInfoEntity's sex is swapped the same
     * way and user/users is queried. A cached sex of "2" sends sex=1, while a null entity or any
     * other value leaves sex as the empty string.
     */
    public Observable<FriendListDataEntity> getFriendListData(int page) {
        UserInfoEntity userInfoEntity = CacheDataUtils.INSTANCE.getUserInfoData();
        String sex = "";
        boolean isPerview = CacheDataUtils.INSTANCE.getIsPerview();
        if (isPerview) {
            sex = SPUtils.getString("perview_sex", "1");
            if (TextUtils.equals(sex, "1")) {
                sex = "2";// 男士，显示女士列表
            } else if (TextUtils.equals(sex, "2")) {
                sex = "1";
            }
            // The tourist list uses the same fixed page size of 20 as the signed-in list.
            return service.getPerviewFriendListData(sex, String.valueOf(page), "20");
        } else {
            if (userInfoEntity != null) {
                if (TextUtils.equals(userInfoEntity.sex, "1")) {
                    sex = "2";// 男士，显示女士列表
                } else if (TextUtils.equals(userInfoEntity.sex, "2")) {
                    sex = "1";
                }
            }
            return service.getFriendListData(sex, String.valueOf(page), "20");
        }

    }

    /**
     * Uses the same sex selection and the same tourist/users branch as getFriendListData; only the
     * signed-in branch differs, querying user/indexList instead of user/users. A change to the
     * swap rule has to be made in both methods.
     */
    public Observable<FriendListDataEntity> getFriendListDataNew(int page) {
        UserInfoEntity userInfoEntity = CacheDataUtils.INSTANCE.getUserInfoData();
        String sex = "";
        boolean isPerview = CacheDataUtils.INSTANCE.getIsPerview();
        if (isPerview) {
            sex = SPUtils.getString("perview_sex", "1");
            if (TextUtils.equals(sex, "1")) {
                sex = "2";// 男士，显示女士列表
            } else if (TextUtils.equals(sex, "2")) {
                sex = "1";
            }
            return service.getPerviewFriendListData(sex, String.valueOf(page), "20");
        } else {
            if (userInfoEntity != null) {
                if (TextUtils.equals(userInfoEntity.sex, "1")) {
                    sex = "2";// 男士，显示女士列表
                } else if (TextUtils.equals(userInfoEntity.sex, "2")) {
                    sex = "1";
                }
            }
            return service.getFriendListDataNew(sex, String.valueOf(page), "20");
        }

    }

    public Observable<AdvertDataEntity> getAdvertData() {
        return service.getAdvertData();
    }

    /**
     * Uses the same perview switch as getPhotoAlbumsData: tourist/userDetail when the flag is set,
     * user/userDetail otherwise.
     */
    public Observable<OtherPeopleInfoDataEntity> getOtherPeopleInfoData(String user_id) {
        if (CacheDataUtils.INSTANCE.getIsPerview()) {
            return service.getPerviewOtherPeopleInfoData(user_id);
        }
        return service.getOtherPeopleInfoData(user_id);
    }

    /**
     * Always hits user/userDetailWithoutCheck, whatever the perview flag says.
     */
    public Observable<OtherPeopleInfoDataEntity> getOtherPeopleInfoDataNotCheck(String user_id) {
        return service.getOtherPeopleInfoDataNotCheck(user_id);
    }

    public Observable<BaseEntity> writingLoveLetterData(String touser_id, String parent_id, String content) {
        return service.writingLoveLetterData(touser_id, parent_id, content);
    }

    /**
     * type is fixed at "2"; user_id and status pass through, and the page size is 20.
     */
    public Observable<MyEnvelopeEntity> getMyEnvelopeListData(String user_id, String status, int page) {
        return service.getMyEnvelopeListData("2", user_id, status, String.valueOf(page), "20");
    }

    public Observable<BaseEntity> readMyEnvelopeData(String id) {
        return service.readMyEnvelopeData(id);
    }

    public Observable<CustomerServiceEntity> getCustomerServiceData() {
        return service.getCustomerServiceData();
    }

    /**
     * Posts to user/addLike and returns LikeMatchSucEntity rather than a plain BaseEntity.
     */
    public Observable<LikeMatchSucEntity> superLike(String touser_id) {
        return service.superLike(touser_id);
    }

    /**
     * action is sent under the query name type, so its value decides what user/addAndDeleteFriends
     * does.
     */
    public Observable<BaseEntity> addAndDeleteFriends(String touser_id, String action) {
        return service.addAndDeleteFriends(touser_id, action);
    }

    public Observable<LikeEntity> getLikeData(String type, String user_id, int page) {
        return service.getLikeData(type, user_id, String.valueOf(page), "20");
    }

    public Observable<LikeNoTimeEntity> getLikeNoTimeData(String type, String user_id, int page) {
        return service.getLikeNoTimeData(type, user_id, String.valueOf(page), "20");
    }

    /**
     * This overload lets the caller set the page size as a string; the three-argument form fixes
     * it at 20.
     */
    public Observable<LikeNoTimeEntity> getLikeNoTimeData(String type, String user_id, int page, String pagesize) {
        return service.getLikeNoTimeData(type, user_id, String.valueOf(page), pagesize);
    }

    public Observable<LikeEntity> getLookData(String type, String user_id, int page) {
        return service.getLookData(type, user_id, String.valueOf(page), "20");
    }

    public Observable<LikeNoTimeEntity> getLookNoTimeData(String type, String user_id, int page) {
        return service.getLookNoTimeData(type, user_id, String.valueOf(page), "20");
    }

    public Observable<UserPrivilegeEntity> getUserPrivilegeData() {
        return service.getUserPrivilegeData();
    }

    /**
     * Every entry of params becomes its own query parameter beside page and a fixed page size of
     * 50, larger than the 20 used by the other lists. Retrofit rejects a null map, key or value
     * with IllegalArgumentException.
     */
    public Observable<FilterMatchingEntity> getFilterMatchingData(Map<String, String> params, int page) {
        return service.getFilterMatchingData(params, String.valueOf(page), "50");
    }

    /**
     * Sends status=unread and type=receive with the given user_id. In the interface the Java
     * parameter named type maps to status and the one named receive maps to type, so argument
     * order, not parameter names, decides where each value lands.
     */
    public Observable<LoveLetterCountEntity> getLoveLetterCount(String user_id) {
        return service.getLoveLetterCount("unread", user_id, "receive");
    }

    public Observable<BaseEntity> deleteLoveLetter(String id) {
        return service.deleteLoveLetter(id);
    }

    public Observable<BaseEntity> addBlackList(String touser_id) {
        return service.addBlackList(touser_id);
    }

    public Observable<IntroducerEntity> getIntroducerData() {
        return service.getIntroducerData();
    }

    /**
     * device_type is fixed to android, so only device_id varies between calls.
     */
    public Observable<BaseEntity> registerPushId(String device_id) {
        return service.registerPushId(device_id, "android");
    }

    public Observable<NotifyMessageUnReadEntity> getNotifyMessageUnReadCount() {
        return service.getNotifyMessageUnReadCount("unread");
    }

    /**
     * type is fixed to all. The interface takes pagesize before page, so the arguments follow that
     * order: "20" first, then the page.
     */
    public Observable<NotifyMessageEntity> getNotifyMessageData(int page) {
        return service.getNotifyMessageData("all", "20", String.valueOf(page));
    }

    public Observable<BaseEntity> readNotifyMessage(String id) {
        return service.readNotifyMessage(id);
    }

    /**
     * Returns the main-package CustomerServiceEntity, written fully qualified because the simple
     * name is already imported from ui.mine for getCustomerServiceData; the two methods hit
     * different endpoints.
     */
    public Observable<com.obnelix.ui.main.CustomerServiceEntity> getCustomerServicesData() {
        return service.getCustomerServicesData();
    }

    /**
     * to is sent as a query parameter of a POST to user/isLikeEachOther.
     */
    public Observable<UserSuperLikeEntity> getSuperLikeStatus(String to) {
        return service.getSuperLikeStatus(to);
    }

    public Observable<UserIncomeEntity> getUserIncomeData() {
        return service.getUserIncomeData();
    }

    /**
     * user is sent under the query name type on main/relations.
     */
    public Observable<UserRelationsEntity> getRelations(String user) {
        return service.getRelations(user);
    }

    public Observable<PersonalsImageEntity> getPersonalsImageData() {
        return service.getPersonalsImageData();
    }

    public Observable<SystemMessageEntity> getSystemMessageData() {
        return service.getSystemMessageData();
    }

    public Observable<SystemNowMessageEntity> getSystemNowMessageData() {
        return service.getSystemNowMessageData();
    }

    public Observable<BaseEntity> readSystemNowMessageData(String id) {
        return service.readSystemNowMessageData(id);
    }

    public Observable<BaseEntity> getIdentityVerifyData() {
        return service.getIdentityVerifyData();
    }

    public Observable<CurrentDayLikeCountEntity> getCurrentDayLikeCountData() {
        return service.getCurrentDayLikeCountData();
    }

    /**
     * Takes a File object rather than a path and adds name and IDCardNumber as text parts next to
     * the file; the whole form is the body of user/personVerify.
     */
    public Observable<PersonVerifyEntity> uploadPersonVerifyData(File file, String name, String IDCardNumber) {
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), reqFile)
                .addFormDataPart("name", name)
                .addFormDataPart("IDCardNumber", IDCardNumber)
                .build();
        return service.uploadPersonVerifyData(body);
    }

    /**
     * version and versionCode pass through as query strings; nothing is compared locally, and the
     * verdict comes back in AppVersionEntity.
     */
    public Observable<AppVersionEntity> getAppVersionData(String version, String versionCode) {
        return service.getAppVersionData(version, versionCode);
    }

    /**
     * reason is sent under the query name rid together with extra, and the interface declares this
     * endpoint as a GET.
     */
    public Observable<BaseEntity> destoryAccount(String reason, String extra) {
        return service.destoryAccount(reason, extra);
    }

    public Observable<AppConfigEntity> getAppConfigData() {
        return service.getAppConfigData();
    }

    /**
     * Despite the get prefix, this is a POST to main/generateQrcode with url and size as query
     * parameters.
     */
    public Observable<BaseEntity> getGenerateQrcode(String url, String size) {
        return service.getGenerateQrcode(url, size);
    }

    /**
     * All four strings pass through unchanged as query parameters of the same names.
     */
    public Observable<BaseEntity> recommendAdd(String recommend_id, String type, String target, String channel) {
        return service.recommendAdd(recommend_id, type, target, channel);
    }

    /**
     * Sends touser_id, id and flag unchanged as query parameters of a POST to user/questionView.
     */
    public Observable<BaseEntity> questionView(String touser_id, String id, String flag) {
        return service.questionView(touser_id, id, flag);
    }

    public Observable<BaseEntity> addShareLog(String url) {
        return service.addShareLog(url);
    }

    public Observable<ShareListEntity> getShareList() {
        return service.getShareList();
    }

    /**
     * Converts the int page to a string and fixes the page size at 20, as most list methods here
     * do.
     */
    public Observable<BlackUserEntity> getBlackList(String type, String user_id, int page) {
        return service.getBlackList(type, user_id, String.valueOf(page), "20");
    }

    /**
     * invitation_code is sent under the query name type, along with mobile, code and unionid, to
     * user/bindPHoneNumber.
     */
    public Observable<PasswordLoginEntity> bindTel(String mobile, String code, String unionid, String invitation_code) {
        return service.bindTel(mobile, code, unionid, invitation_code);
    }

    public Observable<LogoutOptionsEntity> getLogOutOptions() {
        return service.getLogOutOptions();
    }

    /**
     * Unlike the other list methods, both page and page size are strings chosen by the caller, and
     * nothing is defaulted here.
     */
    public Observable<GreetEntity> getGreeListData(String page, String pagesize) {
        return service.getGreeListData(page, pagesize);
    }

    public Observable<BaseEntity> setGreetStatus(String id, String status) {
        return service.setGreetStatus(id, status);
    }

    /**
     * The wrapper name cheackIdCard differs from the interface method checkIdCard; ID is sent as
     * the IDCardNumber query parameter.
     */
    public Observable<BaseEntity> cheackIdCard(String ID) {
        return service.checkIdCard(ID);
    }

    public Observable<DynamicAuthenticateTypeEntity> getDynamicAuthenticateType() {
        return service.getDynamicAuthenticateType();
    }

    public Observable<BaseEntity> miniadvert() {
        return service.miniadvert();
    }

    public Observable<MyCash> getMyCash() {
        return service.getMyCash();
    }

    /**
     * Converts the int page to a string with a page size of 20; the endpoint is a POST with both
     * values in the query string.
     */
    public Observable<ZmgAward> getAwardList(int page) {
        return service.getAwardList(String.valueOf(page), "20");
    }

    public Observable<ZmgWithdraw> getWithdrawList(int page) {
        return service.getWithdrawList(String.valueOf(page), "20");
    }

    /**
     * cash is passed through as a string, with no format or range check here.
     */
    public Observable<BaseEntity> withdrawCash(String cash) {
        return service.withdrawCash(cash);
    }

    public interface ApiServiceProvider {

        /**
         * 官宣数据
         */
        @GET("main/indexAdvertList")
        Observable<AdvertDataEntity> getAdvertData();

        /**
         * 首页配置
         */
        @GET("main/templateConfig")
        Observable<AppConfigEntity> getAppConfigData();

        /**
         * 检查App版本号
         */
        @GET("main/versionCheck")
        Observable<AppVersionEntity> getAppVersionData(@Query("version") String version, @Query("versionCode") String versionCode);

        /**
         * 冒泡追梦获奖记录
         */
        @POST("user/awardList")
        Observable<ZmgAward> getAwardList(@Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 黑名单列表
         */
        @GET("user/blacks")
        Observable<BlackUserEntity> getBlackList(@Query("type") String type, @Query("user_id") String user_id, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 收藏列表
         */
        @GET("dynamic/dynamicCollects")
        Observable<PostCollectEntity> getCollectListData(@Query("dynamic_id") String dynamic_id, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 当日喜欢数量
         */
        @GET("user/dataIncrement")
        Observable<CurrentDayLikeCountEntity> getCurrentDayLikeCountData();

        /**
         * 官方客服
         */
        @GET("user/myCustomerService")
        Observable<CustomerServiceEntity> getCustomerServiceData();

        /**
         * 客服配置
         */
        @GET("user/customerServices")
        Observable<com.obnelix.ui.main.CustomerServiceEntity> getCustomerServicesData();

        /**
         * 动态认证信息
         */
        @GET("user/dynamicAuthenticateType")
        Observable<DynamicAuthenticateTypeEntity> getDynamicAuthenticateType();

        /**
         * 学历
         */
        @GET("main/educations")
        Observable<EducationEntity> getEducationListData();

        /**
         * 搜索结果
         */
        @GET("user/filterUsers")
        Observable<FilterMatchingEntity> getFilterMatchingData(@QueryMap Map<String, String> options, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 获取朋友列表数据
         */
        @GET("user/users")
        Observable<FriendListDataEntity> getFriendListData(@Query("sex") String sex, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * Takes the same parameters and returns the same response type as getFriendListData, but
         * on user/indexList; getFriendListDataNew calls it only when the perview flag is off.
         */
        @GET("user/indexList")
        Observable<FriendListDataEntity> getFriendListDataNew(@Query("sex") String sex, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 生成二维码
         */
        @POST("main/generateQrcode")
        Observable<BaseEntity> getGenerateQrcode(@Query("url") String url, @Query("size") String size);

        /**
         * 招呼
         */
        @GET("user/greetList")
        Observable<GreetEntity> getGreeListData(@Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 身份唯一性验证状态
         */
        @GET("user/identityReviewLogs")
        Observable<IDCardVerifyEntity> getIDCardVerifyData();

        /**
         * 获取用户身份认证是否通过
         */
        @GET("user/getReason")
        Observable<BaseEntity> getIdentityVerifyData();

        /**
         * 红娘服务
         */
        @GET("user/myHongniangService")
        Observable<IntroducerEntity> getIntroducerData();

        /**
         * 工作
         */
        @GET("main/professions")
        Observable<JobEntity> getJobListData();

        /**
         * 谁喜欢我
         */
        @GET("user/likesAndTime")
        Observable<LikeEntity> getLikeData(@Query("type") String type, @Query("user_id") String user_id, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 互相喜欢
         */
        @GET("user/likes")
        Observable<LikeNoTimeEntity> getLikeNoTimeData(@Query("type") String type, @Query("user_id") String user_id, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 注销选项
         */
        @GET("user/logOutOptions")
        Observable<LogoutOptionsEntity> getLogOutOptions();

        /**
         * 注册步骤
         */
        @GET("user/infoStep")
        Observable<UserSetStepEntity> getLoginStep();

        /**
         * 谁看过我
         */
        @GET("user/browseLogsAndTime")
        Observable<LikeEntity> getLookData(@Query("type") String type, @Query("user_id") String user_id, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 最近看过我
         */
        @GET("user/browseLogs")
        Observable<LikeNoTimeEntity> getLookNoTimeData(@Query("type") String type, @Query("user_id") String user_id, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 我的情书数量
         */
        @GET("user/loverLetterCount")
        Observable<LoveLetterCountEntity> getLoveLetterCount(@Query("status") String type, @Query("user_id") String user_id, @Query("type") String receive);

        /**
         * 模板栏目
         */
        @GET("main/templateList")
        Observable<UserMuBanEntity> getMuBanData();

        /**
         * 我的现金
         */
        @POST("user/myCash")
        Observable<MyCash> getMyCash();

        /**
         * 我的情书
         */
        @GET("user/loveLetters")
        Observable<MyEnvelopeEntity> getMyEnvelopeListData(@Query("type") String type, @Query("user_id") String user_id, @Query("status") String status, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 通知消息列表
         */
        @GET("notification/")
        Observable<NotifyMessageEntity> getNotifyMessageData(@Query("type") String type, @Query("pagesize") String pagesize, @Query("page") String page);

        /**
         * 通知消息未读数量
         */
        @GET("notification/count")
        Observable<NotifyMessageUnReadEntity> getNotifyMessageUnReadCount(@Query("type") String type);

        /**
         * 他人信息
         */
        @GET("user/userDetail")
        Observable<OtherPeopleInfoDataEntity> getOtherPeopleInfoData(@Query("user_id") String user_id);

        /**
         * 他人信息-不判断激活
         */
        @GET("user/userDetailWithoutCheck")
        Observable<OtherPeopleInfoDataEntity> getOtherPeopleInfoDataNotCheck(@Query("user_id") String user_id);

        /**
         * 个人中心配置--个人中心标签
         */
        @GET("main/{path}")
        Observable<PersonCenterTagEntity> getPersonCenterTagData(@Path("path") String path, @Query("type") String type);

        /**
         * 图片配置
         */
        @GET("main/imageConfig")
        Observable<PersonalsImageEntity> getPersonalsImageData();

        /**
         * 获取游客朋友列表数据
         */
        @GET("tourist/users")
        Observable<FriendListDataEntity> getPerviewFriendListData(@Query("sex") String sex, @Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 游客他人信息
         */
        @GET("tourist/userDetail")
        Observable<OtherPeopleInfoDataEntity> getPerviewOtherPeopleInfoData(@Query("user_id") String user_id);

        /**
         * 游客相册
         */
        @GET("tourist/photoAlbums")
        Observable<PhotoAlbumsEntity> getPerviewPhotoAlbumsData(@Query("user_id") String user_id);

        /**
         * 相册
         */
        @GET("user/photoAlbums")
        Observable<PhotoAlbumsEntity> getPhotoAlbumsData(@Query("user_id") String user_id);

        /**
         * 个人中心配置--账户标签
         */
        @GET("main/{path}")
        Observable<ProfileLabelEntity> getProfileLabelData(@Path("path") String path, @Query("type") String type);

        /**
         * 模版问答
         */
        @GET("main/questions")
        Observable<QuestionsEntity> getQuestionsListData();

        /**
         * 关系
         */
        @GET("main/relations")
        Observable<UserRelationsEntity> getRelations(@Query("type") String user);

        /**
         * 身高
         */
        @GET("main/shapeList")
        Observable<ShapeEntity> getShapeData();

        /**
         * 分享列表
         */
        @POST("recommend/touserList")
        Observable<ShareListEntity> getShareList();

        /**
         * 喜欢状态
         */
        @POST("user/isLikeEachOther")
        Observable<UserSuperLikeEntity> getSuperLikeStatus(@Query("to") String to);

        /**
         * 系统消息列表
         */
        @GET("notification/v2")
        Observable<SystemMessageEntity> getSystemMessageData();

        /**
         * 系统最新消息
         */
        @GET("notification/lastOne")
        Observable<SystemNowMessageEntity> getSystemNowMessageData();

        /**
         * 晒收入
         */
        @GET("main/annualSalary")
        Observable<UserIncomeEntity> getUserIncomeData();

        /**
         * 获取用户信息
         */
        @GET("user/myInfo")
        Observable<UserInfoEntity> getUserInfoData();

        /**
         * 用户信息完整度
         */
        @GET("user/materialScore")
        Observable<UserInfoPerfectEntity> getUserInfoPerfectData();

        /**
         * 用户信息完整度
         */
        @GET("user/materialCompleteness")
        Observable<PerfectUserDataEntity> getUserPerfectUserData();

        /**
         * 用户会员特权
         */
        @GET("user/userMemberPrivileges")
        Observable<UserPrivilegeEntity> getUserPrivilegeData();

        /**
         * 获取短信验证码
         */
        @POST("main/sendCode")
        Observable<BaseEntity> getVerifyCode(@Query("mobile") String mobile, @Query("type") String type);

        /**
         * 结婚日期
         */
        @GET("main/weddingDateList")
        Observable<ShapeEntity> getWeddingDateList();

        /**
         * 冒泡追梦提现记录
         */
        @POST("user/withdrawList")
        Observable<ZmgWithdraw> getWithdrawList(@Query("page") String page, @Query("pagesize") String pagesize);

        /**
         * 密码登录
         */
        @POST("user/login")
        Observable<PasswordLoginEntity> login(@Query("username") String username, @Query("password") String password, @Query("lng") String lng, @Query("lat") String lat);

        /**
         * 小程序点击广告
         */
        @POST("user/intermediary")
        Observable<BaseEntity> miniadvert();

        /**
         * 问答回复查看
         */
        @POST("user/questionView")
        Observable<BaseEntity> questionView(@Query("touser_id") String touser_id, @Query("id") String id, @Query("flag") String flag);

        /**
         * 阅读情书
         */
        @POST("user/readLoveLetters")
        Observable<BaseEntity> readMyEnvelopeData(@Query("id") String id);

        /**
         * 阅读通知消息
         */
        @POST("notification/read")
        Observable<BaseEntity> readNotifyMessage(@Query("id") String id);

        /**
         * 阅读系统信息
         */
        @POST("notification/readMsg")
        Observable<BaseEntity> readSystemNowMessageData(@Query("id") String id);

        /**
         * 点赞
         */
        @POST("recommend/add")
        Observable<BaseEntity> recommendAdd(@Query("recommend_id") String recommend_id, @Query("type") String type, @Query("target") String target, @Query("channel") String channel);

        /**
         * 刷新token
         */
        @GET("user/refresh")
        Observable<RefreshTokenEntity> refreshToken();

        /**
         * 注册推送
         */
        @POST("notification/register")
        Observable<BaseEntity> registerPushId(@Query("device_id") String device_id, @Query("device_type") String device_type);

        /**
         * 提交注册资料
         */
        @POST("user/userInfoFill")
        Observable<BaseEntity> regiterUploadUserData(@Query("info") String info);

        /**
         * 打招呼修改状态
         */
        @POST("user/setGreetStatus")
        Observable<BaseEntity> setGreetStatus(@Query("id") String id, @Query("status") String status);

        /**
         * The action from addAndDeleteFriends arrives here as the query parameter type.
         */
        @POST("user/addAndDeleteFriends")
        Observable<BaseEntity> addAndDeleteFriends(@Query("touser_id") String touser_id, @Query("type") String action);

        /**
         * The Java parameter is named tuser_id, but the query name sent is touser_id, matching the
         * wrapper.
         */
        @POST("user/addblack")
        Observable<BaseEntity> addBlackList(@Query("touser_id") String tuser_id);

        /**
         * The shared URL travels as a query parameter, so Retrofit URL-encodes it inside the
         * request URL.
         */
        @POST("recommend/addShareLog")
        Observable<BaseEntity> addShareLog(@Query("url") String url);

        /**
         * The fourth argument, named invitation_code in bindTel, is sent as type; the response is
         * a PasswordLoginEntity like the login endpoints.
         */
        @POST("user/bindPHoneNumber")
        Observable<PasswordLoginEntity> bindTel(@Query("mobile") String mobile, @Query("code") String code, @Query("unionid") String unionid, @Query("type") String type);

        /**
         * 更换手机号
         */
        @POST("user/changePhoneNumber")
        Observable<BaseEntity> changePhoneNumber(@Query("mobile") String username, @Query("code") String code);

        /**
         * 身份验证
         */
        @POST("user/checkIdNumber")
        Observable<BaseEntity> checkIdCard(@Query("IDCardNumber") String checkIdCard);

        /**
         * 删除情书
         */
        @POST("user/deleteLoveLetter")
        Observable<BaseEntity> deleteLoveLetter(@Query("id") String id);

        /**
         * 注销账号
         */
        @GET("user/destoryAccount")
        Observable<BaseEntity> destoryAccount(@Query("rid") String reason, @Query("extra") String extra);

        /**
         * 身份认证
         */
        @POST("user/applyIdentityReview")
        Observable<BaseEntity> submitIdCardVerify(@Query("positive_image") String positive_image, @Query("obverse_iamge") String obverse_iamge, @Query("name") String name, @Query("IDCardNumber") String ID);

        /**
         * 上传学历验证
         */
        @POST("user/applyEducationReview")
        Observable<BaseEntity> submitEducationVerify(@Query("image") String image);

        /**
         * 上传工作验证
         */
        @POST("user/applyProfessionReview")
        Observable<BaseEntity> submitJobVerify(@Query("image") String image, @Query("type") String type, @Query("company_name") String company_name, @Query("industry") String industry, @Query("profession") String profession);

        /**
         * 超级喜欢
         */
        @POST("user/addLike")
        Observable<LikeMatchSucEntity> superLike(@Query("touser_id") String touser_id);

        /**
         * 修改登录密码
         */
        @POST("user/editPassword")
        Observable<BaseEntity> updateLoginPassword(@Query("old_password") String old_password, @Query("password") String password, @Query("verify_password") String password_confirmation);

        /**
         * 修改用户信息
         */
        @POST("user/editUserV2")
        Observable<BaseEntity> updateUserData(@Query("info") String info);

        /**
         * 上传图片
         */
        @POST("main/uploadImage")
        Observable<UploadFileEntity> uploadFile(@Query("type") String type, @Body RequestBody body);

        /**
         * 个人认证
         */
        @POST("user/personVerify")
        Observable<PersonVerifyEntity> uploadPersonVerifyData(@Body RequestBody body);

        /**
         * 上传相册
         */
        @POST("user/uploadPhotoAlbums")
        Observable<BaseEntity> uploadPhotoAlbumsData(@Query("photo_albums") String json);

        /**
         * 上传音频
         */
        @POST("main/uploadAudio")
        Observable<UploadVoiceEntity> uploadVoice(@Body RequestBody body);

        /**
         * 验证码登录
         */
        @POST("user/verificationLoginOrRegister")
        Observable<PasswordLoginEntity> verifyCodeLogin(@Query("username") String username, @Query("code") String code);

        /**
         * 验证码修改密码
         */
        @POST("user/verificationEditPassword")
        Observable<BaseEntity> verifyCodeUpdatePassword(@Query("username") String username, @Query("code") String code, @Query("password") String password, @Query("verify_password") String password_confirmation);


        /**
         * 微信登录
         */
        @POST("user/weixinAppLogin")
        Observable<PasswordLoginEntity> wechatLogin(@Query("code") String code);

        /**
         * 申请提现
         */
        @POST("user/withdrawCash")
        Observable<BaseEntity> withdrawCash(@Query("cash") String amount);

        /**
         * 写情书
         */
        @POST("user/publishLoveLetters")
        Observable<BaseEntity> writingLoveLetterData(@Query("touser_id") String touser_id, @Query("parent_id") String parent_id, @Query("content") String content);


    }
}
