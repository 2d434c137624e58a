package com.ym.weltero.zmx.framework;

import android.app.Service;
import android.content.Intent;

import java.util.List;

public abstract class AbstractController {

    protected Service mEngineService;
    private IntentDispatcher mIntentDispatcher;
    //自身的处理

    public abstract void onCreate();

    public abstract void handlerIntent(Intent intent);

    public abstract void onDestroy();

    /***
     * 需要监听的Action
     * 通过 ActiOn 分发到单独的控制器 Cotroller
     *
     * @return
     */
    public abstract List<String> getRegisterIntentActionList();

    /***
     * 控制器名称
     * 全局唯一
     * @return
     */
    public abstract String getControllerName();

    /**
     * 容器方法调用 , 控制器里边开发者不需要调用
     *
     * @param engineService
     * @param intentDispatcher
     */
    protected void attachService(Service engineService, IntentDispatcher intentDispatcher) {
        this.mEngineService = engineService;
        this.mIntentDispatcher = intentDispatcher;
    }

    /***
     * 分发Intent 发送到其他的控制器上边 ,
     * 调用此方法需要注意  容易引起死循环 , 开发者需要使用Log日志后期去查找
     * @param intent
     */
    public void sendIntentToOtherController(Intent intent) {
        mIntentDispatcher.sendIntentToOtherController(intent);
    }

}
