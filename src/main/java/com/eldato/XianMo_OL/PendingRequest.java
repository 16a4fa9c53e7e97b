package com.eldato.XianMo_OL;

/**
 * Socket请求类
 */
class PendingRequest
{
	//回调
	public TextDataListener callback;
}
