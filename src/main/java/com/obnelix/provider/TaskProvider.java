/*
 * Wraps the task endpoints: listing tasks, completing a task by id, and logging a chat with
 * another user by their id. The check-in and square-preview methods are doTask with ids fixed in
 * code, so all three completion wrappers reach the same task/doTask endpoint.
 */
package com.obnelix.provider;

import com.obnelix.ui.mine.user.yyd.DoTaskEntity;
import com.obnelix.ui.mine.user.yyd.YydMissionEntity;
import com.obtalio.tbcommon.base.entity.BaseEntity;
import com.obtalio.tbcommon.net.UrlConstants;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class TaskProvider extends BaseServiceProvider<TaskProvider.ApiServiceProvider> {

    public TaskProvider(OkHttpClient client) {
        super(UrlConstants.getBaseUrl(), client, ApiServiceProvider.class);
    }

    public interface ApiServiceProvider {

        @GET("task/taskList")
        Observable<YydMissionEntity> taskList();

        /**
         * All task endpoints use GET, and the task id is sent as the task_id query parameter.
         */
        @GET("task/doTask")
        Observable<DoTaskEntity> doTask(@Query("task_id") String task_id);

        @GET("task/IMLog")
        Observable<BaseEntity> IMLog(@Query("touser_id") String touser_id);

    }

    /**
     * 任务列表
     */
    public Observable<YydMissionEntity> taskList() {

        return service.taskList();
    }

    /**
     * 签到
     */
    public Observable<DoTaskEntity> checkIn() {

        // Same request as doTask("8"); the id cannot be chosen by the caller.
        return service.doTask("8");
    }

    /**
     * 广场预览
     */
    public Observable<DoTaskEntity> squarePreview() {

        // Same request as doTask("4").
        return service.doTask("4");
    }


    /**
     * 任务
     */
    public Observable<DoTaskEntity> doTask(String task_id) {

        // General form of the two fixed-id methods above; any id string is forwarded as given.
        return service.doTask(task_id);
    }

    /**
     * IM聊天计数
     */
    public Observable<BaseEntity> IMLog(String touser_id) {

        // The target user's id is passed through as the touser_id query parameter.
        return service.IMLog(touser_id);
    }

}
