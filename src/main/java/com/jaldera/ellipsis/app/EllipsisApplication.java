package com.jaldera.ellipsis.app;

import com.jalvilin.app.JalvilinApplication;

/**
 * 旧版的应用类：运行的是 JalvilinApplication，这里的静态成员与它相同
 */
public class EllipsisApplication extends JalvilinApplication {
}
