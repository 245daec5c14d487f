/*
 * Drives the service-package flow against the server. Its methods list packages, list the
 * account's signed contracts by status, load package and service details, load and submit
 * evaluations, confirm an order, and start a union, Alipay or WeChat payment for an order number.
 * Each method fills a HashMap with its arguments, wraps it in a MyParcel and runs one AsyncHttp
 * request. The request's callbacks post a method-specific event carrying the reply map, or null
 * when the request fails. Apart from two constants the class holds nothing, so calls share no
 * state.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.AliPayEvent;
import com.fenmebex.ykhealthhouse.event.ComboDoingEvent;
import com.fenmebex.ykhealthhouse.event.ComboEvent;
import com.fenmebex.ykhealthhouse.event.ComboInfoEvent;
import com.fenmebex.ykhealthhouse.event.ComboPendingEvent;
import com.fenmebex.ykhealthhouse.event.EvalCommitEvent;
import com.fenmebex.ykhealthhouse.event.EvalInfoEvent;
import com.fenmebex.ykhealthhouse.event.GetOrderEvent;
import com.fenmebex.ykhealthhouse.event.PayEvent;
import com.fenmebex.ykhealthhouse.event.WxPayEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ComboService extends AppService {


    /**
     * Public status codes held as strings; getComboPending sends its type argument under the key
     * status, also as a String.
     */
    public static final String COMBO_PENGING = "1";
    public static final String COMBO_INSERVICE = "5";

    /**
     * Lists one studio's packages page by page; only the page keys and studioId are sent, with no
     * account credentials.
     */
    public void getComboList(int pageNum, int pageSize, String studioId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("studioId", studioId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePackageList", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ComboEvent comboEvent = new ComboEvent(null);
                postEvent(comboEvent);
            }

            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: a non-HashMap reply would throw ClassCastException here and no
                // ComboEvent would be posted.
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                ComboEvent comboEvent = new ComboEvent(map);
                postEvent(comboEvent);
            }
        };
        ah.execute();
    }

    /**
     * type is sent unchanged under the key status; for example passing "5" puts status="5" in the
     * map next to pagenum and pagesize.
     */
    public void getComboPending(String userName, String pwd, int pageNum, int pageSize, String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("status", type);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePersonSignContract", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ComboPendingEvent comboEvent = new ComboPendingEvent(null);
                postEvent(comboEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                ComboPendingEvent comboEvent = new ComboPendingEvent(map);
                postEvent(comboEvent);
            }
        };
        ah.execute();
    }

    /**
     * Loads one package by packageId without credentials, posting a ComboInfoEvent with the reply
     * map or null.
     */
    public void getComboInfo(String packageId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("packageId", packageId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePackageDetail", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ComboInfoEvent comboEvent = new ComboInfoEvent(null);
                postEvent(comboEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                ComboInfoEvent comboEvent = new ComboInfoEvent(map);
                postEvent(comboEvent);
            }
        };
        ah.execute();
    }

    /**
     * The packageId argument is sent under the key signContractId, not packageId, which matters
     * when matching this request to server fields.
     */
    public void getComboDoingInfo(String userName, String pwd, String packageId) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("userName",userName);
        map.put("pwd",pwd);
        map.put("signContractId", packageId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePackageService", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ComboDoingEvent comboEvent = new ComboDoingEvent(null);
                postEvent(comboEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                ComboDoingEvent comboEvent = new ComboDoingEvent(map);
                postEvent(comboEvent);
            }
        };
        ah.execute();
    }

    /**
     * Loads evaluation details for bizId through the action mobileSignDetail, posting an
     * EvalInfoEvent.
     */
    public void getEvalInfo(String userName, String pwd, String bizId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("bizId", bizId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSignDetail", parm, 1) {
            @Override
            public void onFail(Object reult) {
                EvalInfoEvent evalInfoEvent = new EvalInfoEvent(null);
                postEvent(evalInfoEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                EvalInfoEvent evalInfoEvent = new EvalInfoEvent(map);
                postEvent(evalInfoEvent);
            }
        };
        ah.execute();
    }

    /**
     * 服务评价提交
     * @param studioId 工作室id
     * @param bizId 业务Id
     * @param anonymity 是否匿名（isAnonymous 传 1 或 0）
     */
    public void commitEval(String userName, String pwd, String studioId, String bizId,int isAdditional ,int bizType , String evalContent, int evalScore, boolean anonymity){
        // isAdditional, bizType and evalScore are boxed to Integer while evalContent stays a
        // String; for example evalScore 5 is stored as Integer 5.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName",userName);
        map.put("pwd",pwd);
        map.put("studioId",studioId);
        map.put("bizId", bizId);
        map.put("isAdditional",isAdditional);
        map.put("bizType",bizType);
        map.put("evalContent",evalContent);
        map.put("evalScore",evalScore);
        // anonymity true puts isAnonymous=1 and false puts 0, so the key is present on every call.
        if (anonymity) {
            map.put("isAnonymous", 1);
            }else{
                map.put("isAnonymous", 0);
            }

        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSubmitEval", parm, 1) {
            @Override
            public void onFail(Object reult) {
                // A failed submission posts an EvalCommitEvent with null, the same event type that
                // success fills with the reply map.
                EvalCommitEvent evalCommitEvent = new EvalCommitEvent(null);
                postEvent(evalCommitEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                EvalCommitEvent evalCommitEvent = new EvalCommitEvent(map);
                postEvent(evalCommitEvent);
            }
        };
        ah.execute();
    }

    /**
     * studioId is sent as sellStudioId, while packageId keeps its own name; the reply is posted as
     * a GetOrderEvent.
     */
    public void getOrder(String userName, String pwd, String packageId, String studioId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("sellStudioId", studioId);
        map.put("packageId", packageId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSignOrderConfirm", parm, 1) {
            @Override
            public void onFail(Object reult) {
                GetOrderEvent getOrderEvent = new GetOrderEvent(null);
                postEvent(getOrderEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                GetOrderEvent getOrderEvent = new GetOrderEvent(map);
                postEvent(getOrderEvent);
            }
        };
        ah.execute();
    }

    /**
     * Each of the three payment methods sends userId rather than userName, along with pwd and
     * orderNo. Each also uses the AsyncHttp constructor that takes an extra string argument,
     * unlike the other requests in this class.
     */
    public void unionPay(String userId, String pwd, String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pwd", pwd);
        map.put("orderNo", orderNo);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileUnionPay", parm, "80", 1) {
            @Override
            public void onFail(Object reult) {
                // A failed union-pay request posts a PayEvent with null, the same event type that
                // success uses with the reply map.
                PayEvent payEvent = new PayEvent(null);
                postEvent(payEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                PayEvent payEvent = new PayEvent(map);
                postEvent(payEvent);

            }
        };
        ah.execute();
    }

    /**
     * Same parameters as unionPay under the action mobileAliPay; only the action and the posted
     * AliPayEvent differ.
     */
    public void alipay(String userId, String pwd, String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pwd", pwd);
        map.put("orderNo", orderNo);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileAliPay", parm, "80", 1) {
            @Override
            public void onFail(Object reult) {
                AliPayEvent aliPayEvent = new AliPayEvent(null);
                postEvent(aliPayEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                AliPayEvent aliPayEvent = new AliPayEvent(map);
                postEvent(aliPayEvent);
            }
        };
        ah.execute();
    }

    /**
     * Same parameters as unionPay under the action mobileWxPay, posting a WxPayEvent.
     */
    public void wechatpay(String userId, String pwd, String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pwd", pwd);
        map.put("orderNo", orderNo);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileWxPay", parm, "80", 1) {
            @Override
            public void onFail(Object reult) {
                WxPayEvent wxPayEvent = new WxPayEvent(null);
                postEvent(wxPayEvent);
            }

            @Override
            public void onSuccess(Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                WxPayEvent wxPayEvent = new WxPayEvent(map);
                postEvent(wxPayEvent);
            }
        };
        ah.execute();
    }
}
