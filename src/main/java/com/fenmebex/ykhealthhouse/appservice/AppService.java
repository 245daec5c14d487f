/*
 * Base for services; posts any event object on EventBus's default bus.
 */
package com.fenmebex.ykhealthhouse.appservice;

import de.greenrobot.event.EventBus;

/**
 * 
 * service类的父类，主要提供了发送事情的方法
 *
 */
public class AppService {
	public void postEvent(Object event) {
		EventBus.getDefault().post(event);
	};
}
