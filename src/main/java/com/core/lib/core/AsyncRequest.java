package com.core.lib.core;

/**
 * ApiClient 请求回调。tag 为发起请求时传入的标记。
 */
public interface AsyncRequest {
    /** 请求成功，data 为返回内容 */
    public void RequestComplete(Object tag, Object data);

    /** 请求失败 */
    public void RequestError(Object tag, int errorId, String errorMessage);
}
