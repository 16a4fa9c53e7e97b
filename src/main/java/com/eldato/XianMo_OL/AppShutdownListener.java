/*
 * Result callback that ignores its result code and response and shuts the application down through
 * App.getInstance(), not through the stored owner scene.
 */
package com.eldato.XianMo_OL;

/**
 * 应用退出监听器
 * 回调时调用应用的shutdown()方法来关闭应用
 */
class AppShutdownListener implements ResultCallback {
     final CityScene owner;

    /**
     * 构造函数，保存CityScene实例引用
     * @param owner CityScene实例
     */
    AppShutdownListener(CityScene owner) {
        this.owner = owner;
    }

    /**
	 * 关闭应用
	 */
    @Override
    public void onResult(int result, String responseData) {
    	App.getInstance().shutdown();
    }
}
