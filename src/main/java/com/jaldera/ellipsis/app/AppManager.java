package com.jaldera.ellipsis.app;

/**
 * 旧版的 AppManager：与 com.jalvilin.app.AppManager 共用同一份界面和服务列表
 */
public class AppManager extends com.jalvilin.app.AppManager {
}
