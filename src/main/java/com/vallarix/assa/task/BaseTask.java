/*
 * Runs one JSON-RPC call off the UI thread and sends its outcome to hooks that subclasses can
 * override. Each constructor ends in init, which puts the user's session ID into queryMap, shows
 * the loading view and disables the trigger view. doInBackground then returns either a cached
 * result or the server's reply, and onPostExecute restores the UI. It then routes the outcome: no
 * network or a null result goes to onFail, "0000" to onSuccess, "9001" to logout, anything else to
 * onFail. Callers must set public fields such as callJsonType, baseCacheTime, sessionID and
 * queryMap entries before execute.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.AESEncryptor;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.utils.jsonrpc.JSONRPCClient;
import com.vallarix.assa.utils.jsonrpc.JSONRPCParams;

import java.util.HashMap;

public class BaseTask extends AsyncTask<Void, Void, JSONObject> {
    /** Context */
    protected Context ctx;

    /** 方法名称 */
    private String methodName;

    /** 执行异步查询的时间限制 */
    public int timeout = 60000;

    /**
     * 执行异步任务呼叫JSONRPC的方式
     *
     * <pre>
     * 0:没有参数；
     * 1:传递一个参数；
     * 2:传递两个参数；
     * </pre>
     */
    public int callJsonType = 1;

    /**
     * 异步任务返回的错误码
     */
    public String errorCode;

    /**
     * 不显示的错误信息码
     */
    public String notShowMsgErrorCodes;

    /**
     * 异步任务返回的错误信息
     */
    protected String errorMessage;

    /**
     * 点击按钮后弹出的对话框
     */
    private ProgressDialog progressDialog;

    /**
     * Gates every call to toast(); when false, all toasts from this task, including network
     * errors, are suppressed.
     */
    public boolean isShowMsg = true;

    /** 存储查询条件 */
    public HashMap<String, Object> queryMap;

    /** SessionID */
    public String sessionID;

    /** 异步任务成功后是否关闭当前页面 */
    public boolean isFinishOnsuccess;

    /**
     * 弹框触发点击的对象，会设置为不可点击，操作完成后重新可点击
     */
    private View triggerView;

    /**
     * 等待事件
     */
    protected View loadingLayout;

    /**
     * A value above zero turns on the result cache and is passed to ACache as the save time; 0
     * means no cache read and no cache write.
     */
    public int baseCacheTime = 0;

    /**
     * Created lazily in doInBackground or onPostExecute, and only when baseCacheTime is positive.
     */
    private ACache mCache;

    /**
     * 是否存在缓存
     */
    protected boolean hasCache = false;

    /**
     * 是否在子类中进行错误信息的输出
     */
    protected Boolean isShowErrorMsgInChild;

    /**
     * AsyncTask结果监听事件
     */
    private onResultListener resultListener;

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param methodName 方法名称
     */
    public BaseTask(Context ctx, String methodName) {
        init(ctx, methodName, null, null);
    }

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param methodName 方法名称
     * @param loadingLayout 等待事件
     */
    public BaseTask(Context ctx, String methodName, View loadingLayout) {
        init(ctx, methodName, loadingLayout, null);
    }

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param methodName 方法名称
     * @param loadingLayout 等待事件
     */
    public BaseTask(Context ctx, String methodName, View loadingLayout, View triggerView) {
        init(ctx, methodName, loadingLayout, triggerView);
    }

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param methodName 方法名称
     * @param loadingMsg 等待事件
     * @param cancelable 是否允许取消
     * @param triggerView 取消时需要回复点击事件
     */
    public BaseTask(Context ctx, String methodName, String loadingMsg, boolean cancelable, View triggerView) {
        // An empty message falls back to the default text, so the dialog and the cancel toast
        // always have wording.
        final String msg = Validate.isEmpty(loadingMsg) ? "加载" : loadingMsg;
        // The dialog is shown here, before init runs, so it is visible while the task is still
        // pending; onPostExecute dismisses it.
        this.progressDialog = ProgressDialog.show(ctx, null, "正在" + msg + "...");
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.setCanceledOnTouchOutside(false);
        if (cancelable) {
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling only acts while the task is RUNNING. After cancel(true),
                    // AsyncTask skips onPostExecute, so this listener has to re-enable the trigger
                    // view itself.
                    if (BaseTask.this.getStatus() == Status.RUNNING) {
                        if (triggerView != null)
                            triggerView.setClickable(true);
                        BaseTask.this.cancel(true);
                        toast(msg + "已取消");
                    }
                }
            });
        }
        init(ctx, methodName, null, triggerView);
    }

    /**
     * 初始化数据
     *
     * @param ctx
     * @param methodName
     * @param loadingLayout
     * @param triggerView
     */
    private void init(Context ctx, String methodName, View loadingLayout, View triggerView) {
        this.ctx = ctx;
        this.methodName = methodName;
        this.loadingLayout = loadingLayout;

        // queryMap has no initializer, so on the first init it is always null and is created here;
        // subclass constructors add their entries after super() returns.
        if (this.queryMap == null)
            this.queryMap = new HashMap<>();

        // 添加sessionID
        this.queryMap.put("sessionID", UserInfo.getSessionID(ctx));

        // 设置等待事件显示
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);

        // 设置为返回时在子类中进行错误信息的输出
        this.isShowErrorMsgInChild = true;

        // 记录触发点击事件
        this.triggerView = triggerView;
        // Blocks double taps until onPostExecute (or a dialog cancel) makes the view clickable
        // again.
        if (triggerView != null) {
            // 设置为不能进行二次点击
            triggerView.setClickable(false);
            // 隐藏输入框软键盘
            try {
                // Any failure here is swallowed, e.g. when no view has focus (getCurrentFocus
                // returns null) or ctx is not an Activity.
                InputMethodManager im = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception exp) {
            }
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        // Cache lookup is keyed only by the encrypted methodName, so calls to the same method
        // share one entry whatever queryMap holds.
        int cacheTime = baseCacheTime;
        if (cacheTime > 0) {
            if (mCache == null)
                mCache = ACache.getACache(ctx, AESEncryptor.encrypt("CACHE_KEY_PLACEHOLDER", "BaskTaskCache"));

            result = mCache.getAsJSONObject(AESEncryptor.encrypt("CACHE_KEY_PLACEHOLDER", methodName));
            // On a cache hit, hasCache makes onPostExecute skip its network check and skip storing
            // the result again.
            if (result != null) {
                hasCache = true;
                return result;
            }
        }
        // 判断网络是否可以
        if (!ComUtil.getInstance().isNetWorkOK(ctx))
            return null;

        try {
            // 创建传递参数的相关对象，进行异步查询
            JSONRPCClient client = JSONRPCClient.create(System.getProperty("assa.server", "https://www.shop-server.example") + "/smartservice/jsonrpc/smartengines",
                    JSONRPCParams.Versions.VERSION_2);
            // 设置超时时间
            client.setSoTimeout(timeout);
            // Any other callJsonType value leaves result null, which onPostExecute treats as a
            // network error. For type 2, the sessionID field is sent as well; init does not set
            // it, so it stays null unless the caller assigns it.
            switch (callJsonType) {
                case 0:
                    result = client.callJSONObject(this.methodName);
                    break;
                case 1:
                    result = client.callJSONObject(this.methodName, this.queryMap);
                    break;
                case 2:
                    result = client.callJSONObject(this.methodName, this.sessionID, this.queryMap);
                    break;
            }
        } catch (Exception exp) {
            // Exceptions are only logged; the null result then reaches onPostExecute and becomes
            // onFail plus a toast.
            exp.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // onDone runs before anything else, even before the loading view is hidden, so subclasses
        // can act on every outcome.
        onDone();

        // 关闭等待事件
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);

        // 让隐藏的按钮恢复点击事件
        if (triggerView != null)
            triggerView.setClickable(true);

        // 取消显示弹出的状态框
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception exp) {
            }
        }

        // 判断网络是否可以（缓存的结果不需要网络）
        if (!hasCache && !ComUtil.getInstance().isNetWorkOK(ctx)) {
            onFail();
            // preToastTime is static, so this throttle is shared by all tasks. For example, if two
            // tasks fail 2 seconds apart, only the first shows a toast; a failure at 5 seconds or
            // later shows one again.
            if (System.currentTimeMillis() - preToastTime >= 5000)
            {
                preToastTime = System.currentTimeMillis();
                toast("网络连接不可用，请确认网络连接");
            }
            return;
        }

        // 判断是否具备返回值，出现异常时容易引起空结果
        if (result == null) {
            onFail();
            if (System.currentTimeMillis() - preToastTime >= 5000)
            {
                preToastTime = System.currentTimeMillis();
                toast("网络错误，请稍后再试");
            }
        } else {
            // String.valueOf turns a missing errorCode into "null", which matches no branch below
            // and so leads to onFail.
            this.errorCode = String.valueOf(result.get("errorCode"));
            this.errorMessage = Convert.IsoToUtf8(result.get("errorMessage"));
            // 具备正常返回值，调用正常执行方法
            if ("0000".equals(errorCode)) {
                // 成功方法
                onSuccess(result);
                // 判断是否关闭当前页面
                if (isFinishOnsuccess)
                    finishAty();
                // Only a fresh successful reply is stored; a cached result is never written back,
                // so its expiry is not extended.
                if (baseCacheTime > 0 && !hasCache) {
                    if (mCache == null)
                        mCache = ACache.getACache(ctx, AESEncryptor.encrypt("CACHE_KEY_PLACEHOLDER", "BaskTaskCache"));
                    mCache.put(AESEncryptor.encrypt("CACHE_KEY_PLACEHOLDER", methodName), result, baseCacheTime);
                }
            } else if ("9001".equals(errorCode)) {
                // Code 9001 logs the user out and calls neither onSuccess nor onFail.
                UserInfo.ExitLogin(ctx);
            } else
                // 调用错误返回方法
                onFail();

            // init always sets isShowErrorMsgInChild to true, so messages are shown unless a
            // subclass changes it.
            if (Validate.isEmpty(errorMessage) || !isShowErrorMsgInChild) {
                // 无须处理
            } else if (this.notShowMsgErrorCodes != null && this.notShowMsgErrorCodes.contains(errorCode)) {

            } else if ("9999".equals(errorCode) || "0000".equals(errorCode)
                    || "9001".equals(errorCode)) {
                // Success, logout and 9999 messages appear as a short toast; every other code gets
                // a dialog, and falls back to a toast if the dialog cannot be shown.
                toast(errorMessage);
            } else {
                try {
                    // 显示异常弹框
                    DialogUtil.ShowInfo(ctx, errorMessage, null);
                } catch (Exception exp) {
                    toast(errorMessage);
                }
            }
        }
    }

    /**
     * 异步方法
     */
    protected void onSuccess(JSONObject result) {
        // The default hooks only forward to the listener. A subclass that overrides them without
        // calling super stops the listener from being notified.
        if (resultListener != null)
            resultListener.onSuccess(result, ctx);
    }

    /**
     * 异步失败时调用的方法
     */
    protected void onFail() {
        if (resultListener != null)
            resultListener.onFail(ctx);
    }

    /**
     * 在异步结束的时候首先处理的方法
     */
    protected void onDone() {
    }

    /**
     * Time of the last network-error toast, shared by all BaseTask instances; it drives the
     * 5-second throttle in onPostExecute.
     */
    private static long preToastTime = 0;

    /**
     * 关闭当前页面
     */
    protected final void finishAty() {
        if (ctx != null) {
            // ctx must be an Activity here, or the cast throws.
            Activity curActivity = (Activity) ctx;
            curActivity.finish();
        }
    }

    /**
     * 显示toast提示
     */
    protected final void toast(String msg) {
        if (isShowMsg) {
            Toast toast = Toast.makeText(this.ctx, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 跳转到指定页面
     *
     * @param cls 跳转的页面
     * @param bundle 跳转时传递的搜索
     */
    protected final void startAty(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(ctx, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * 跳转到指定页面
     *
     * @param cls 跳转的页面
     * @param bundle 跳转时传递的搜索
     * @param requireCode 能定位的requireCode
     */
    protected final void startAtyForResult(Class<?> cls, Bundle bundle, int requireCode) {
        Intent intent = new Intent();
        intent.setClass(ctx, cls);
        if (bundle != null)
            intent.putExtras(bundle);

        // Failures are swallowed, e.g. when ctx is not an Activity.
        try {
            ((Activity) ctx).startActivityForResult(intent, requireCode);
        } catch (Exception exp) {
        }
    }

    public void setOnResultListener(onResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Lets a caller react to a result without subclassing; it is called only through the default
     * onSuccess and onFail.
     */
    public interface onResultListener {
        void onSuccess(JSONObject result, Context context);

        void onFail(Context context);
    }
}
