/*
 * Sends the account-verification requests, each as one asynchronous AsyncHttp call: asking for a
 * code, checking it, binding or unbinding a phone, and resetting a password. Every method copies
 * its arguments into a HashMap, wraps that map in a MyParcel, names the server action, and calls
 * execute(). Each method returns without a result. The answer arrives only as an event: onSuccess
 * casts the reply to a HashMap and posts it in the method's own event type, while onFail posts
 * that same event type built with null. The class has no fields, so calls share no state here and
 * need no set order.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.BindCodeEvent;
import com.fenmebex.ykhealthhouse.event.ModifyPwdEvent;
import com.fenmebex.ykhealthhouse.event.PhoneAuthEvent;
import com.fenmebex.ykhealthhouse.event.PhoneUnAuthEvent;
import com.fenmebex.ykhealthhouse.event.VerifyCodeEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class CertificateService extends AppService {

	/**
	 * Requests a code for userName; sendType is passed through unchanged, and the reply reaches
	 * listeners only as a BindCodeEvent.
	 */
	public void getBindCode(String userName, String sendType) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userName",userName);
		map.put("sendType",sendType);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// The two overridden callbacks are the only place an event is posted, so a caller learns
		// the outcome of this request only through them.
		AsyncHttp ah = new AsyncHttp("mobileSendVerifyCode", parm, 1) {
			@Override
			public void onFail(Object reult) {
				BindCodeEvent bindCodeEvent = new BindCodeEvent(null);
				postEvent(bindCodeEvent);
			}

			@Override
			public void onSuccess(Object result) {
				// The unchecked cast assumes the success reply is a HashMap; any other type would
				// throw ClassCastException here instead of posting the event.
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				BindCodeEvent bindCodeEvent = new BindCodeEvent(map);
				postEvent(bindCodeEvent);
			}
		};
		ah.execute();
	}

	/**
	 * Sends the phone, the entered code and sessionId together under the action validatroSendCode;
	 * the outcome arrives as a VerifyCodeEvent.
	 */
	public void verifyCode(String phone, String sendVerifyCode, String sessionId) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("phone",phone);
		map.put("sendVerifyCode",sendVerifyCode);
		map.put("sessionId",sessionId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("validatroSendCode", parm, 1) {
			@Override
			public void onFail(Object reult) {
				VerifyCodeEvent verifyCodeEvent = new VerifyCodeEvent(null);
				postEvent(verifyCodeEvent);
			}

			@Override
			public void onSuccess(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				VerifyCodeEvent verifyCodeEvent = new VerifyCodeEvent(map);
				postEvent(verifyCodeEvent);
			}
		};
		ah.execute();
	}

	/**
	 * Sends the account credentials with the phone, code and sessionId. The map keys are fixed
	 * strings, so renaming a parameter leaves the request unchanged, while changing a key string
	 * changes what is sent.
	 */
	public void PhoneAuth(String userName,String pwd, String sendVerifyCode, String phone,String sessionId) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userName",userName);
		map.put("pwd",pwd);
		map.put("phone",phone);
		map.put("sendVerifyCode",sendVerifyCode);
		map.put("sessionId",sessionId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobilePhoneAuth", parm, 1) {
			@Override
			public void onFail(Object reult) {
				PhoneAuthEvent phoneAuthEvent = new PhoneAuthEvent(null);
				postEvent(phoneAuthEvent);
			}

			@Override
			public void onSuccess(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				PhoneAuthEvent phoneAuthEvent = new PhoneAuthEvent(map);
				postEvent(phoneAuthEvent);
			}
		};
		ah.execute();
	}
	/**
	 * Takes the same five arguments as PhoneAuth and puts the same five keys into the map; it
	 * differs only in the action name and in posting a PhoneUnAuthEvent.
	 */
	public void PhoneUnAuth(String userName,String pwd, String sendVerifyCode, String phone,String sessionId) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userName",userName);
		map.put("pwd",pwd);
		map.put("phone",phone);
		map.put("sendVerifyCode",sendVerifyCode);
		map.put("sessionId",sessionId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobilePhoneUnAuth ", parm, 1) {
			@Override
			public void onFail(Object reult) {
				PhoneUnAuthEvent phoneAuthEvent = new PhoneUnAuthEvent(null);
				postEvent(phoneAuthEvent);
			}

			@Override
			public void onSuccess(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				PhoneUnAuthEvent phoneAuthEvent = new PhoneUnAuthEvent(map);
				postEvent(phoneAuthEvent);
			}
		};
		ah.execute();
	}

    /**
     * newPassword goes out under the key newPwd, and code under sendVerifyCode, the key the other
     * methods here use for the entered code.
     */
    public void modifyPwd(String userName, String newPassword, String phone, String code,String sessionId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName",userName);
        map.put("newPwd",newPassword);
        map.put("phone",phone);
        map.put("sendVerifyCode",code);
        map.put("sessionId",sessionId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileReturnPwd", parm, 1) {
            @Override
            public void onFail(Object reult) {
				ModifyPwdEvent modifyPwdEvent = new ModifyPwdEvent(null);
				postEvent(modifyPwdEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
				ModifyPwdEvent modifyPwdEvent = new ModifyPwdEvent(map);
				postEvent(modifyPwdEvent);
            }
        };
        ah.execute();

    }
}
