/*
 * Builds the app's server addresses as string constants when the class loads. MAIN comes from the
 * system property qualabex.server, or a built-in default. Every other constant except
 * HOMEIMG_HEARD_URL is MAIN plus a relative path, so changing that one property moves them all.
 * HOMEIMG_HEARD_URL is read from its own property, qualabex.static. Properties are read once
 * during class initialisation, so setting them after the class has loaded has no effect. Some
 * constants end in '=' or '/', ready for a value to be appended.
 */
package com.qualabex.tool;

public class Url {
    /**
     * Paths below are appended with no separator, so an override of qualabex.server must end in a
     * slash: a value ending in "app" would make LOGIN end in "applogin". MAIN must stay declared
     * first, because the fields below read it by simple name.
     */
    public static final String MAIN = System.getProperty("qualabex.server", "https://www.finance-app.example/app/");
    public static final String HOMEPAGE_URL = MAIN + "index/query/recommen";
    /**
     * This is not built on MAIN and has no trailing slash, so it must be set apart from
     * qualabex.server.
     */
    public static final String HOMEIMG_HEARD_URL = System.getProperty("qualabex.static", "https://static.finance-app.example");
    public static final String HOMEIMG_END_URL = MAIN+"banner-m/query/list";
    public static final String MYINVEST_LIST_URL = MAIN + "product/list";
    /**
     * This resolves to the same address as CALCULATOR below.
     */
    public static final String PRODUCT_DETAILS_U = MAIN + "product/query/detail";
    public static final String PROJECT_NORMAL = MAIN + "product/query/introduce";
    public static final String PROJECT_RECORD = MAIN + "product/query/invest";
    public static final String RESETPASSWORD_GETMSMCODE =  MAIN + "sms/pwdreset";
    public static final String RESETPASSWORD =  MAIN + "retrieve/reset/pwd";
    public static final String INTENT_RESET_PASSWORD =  MAIN + "retrieve/issmsvcod";
    public static final String GETPHONE =  MAIN + "retrieve/reset/isExistPhone";
    public static final String MY_WALLET = MAIN + "client/index";
    /*用户协议*/
    public static final String PROTOCOL = MAIN+"account/card-QuickPay?sourceV=HTML5";
    /*充值*/
    public  static final String RECHARGE = MAIN+"account/recharge-person?payType=DEBITCARD&sourceV=HTML5&amount=";
    /*提现*/
    public  static final String ADCVANCE = MAIN+"account/withdraw-person/";
    /*开户*/
    public  static final String OPEN_ACCOUNT = MAIN+"account/openAccount";
    /*绑定银行卡*/
    public  static final String ADD_BANKCARD = MAIN+"account/card-bind?cardId=";
    /*更换银行卡*/
    public  static final String CHANGE_BANKCARD = MAIN+"account/card-replace?cardId=";
    /*我的银行卡*/
    public  static final String MY_BANKCAED = MAIN+"wallet/bankCard";
    /*奖励*/
    public  static final String MY_AWARD = MAIN+"wallet/award/index";
    /*积分*/
    public  static final String MY_INTEGRAL = MAIN+"wallet/myJiFen";
    /*计算器*/
    public  static  final String CALCULATOR = MAIN+"product/query/detail";
    /*红包*/
    public  static final String HONGBAO = MAIN+"activitie/award/cust-item/award-type";
    /*积分详情*/
    public  static final String INTEGRAL_DETAILS = MAIN+"wallet/query/details";
    /*投资纪录*/
    public  static final String INVEST_NOTES = MAIN+"product/invest/record/cust";
    /*交易记录*/
    public  static final String DEAL_NOTES = MAIN+"wallet/trading";
    /*体验金*/
    public  static final String INVEST_TIYAN = MAIN+"product/project-buy-t";
    /*开户查询*/
    public  static final String IS_OPEN_ACCOUNT = MAIN+"api/user/is-open-personal?custNo";
    /*帮助中心*/
    public  static final String HELP_CENTRE = MAIN+"help/list";
    /*反馈*/
    public static final String FEEDBACK_SAVE = MAIN+"feedback/save";
    /*登录*/
    public  static final String LOGIN= MAIN+"login";
    /*注册*/
    public  static final String Regist = MAIN+"regists";
    /*用户是否存在*/
    public  static final String TestNewUser = MAIN+ "api/user/isUserNameExist";
    /**
     * Unlike TestNewUser, these two sit directly under MAIN with no api/user/ prefix.
     */
    public  static final String TestOldUser = MAIN+ "isOldSystemUser";
    public  static final String JIAOYAN_OLDUSER = MAIN+ "jiaoyanOldUser";
    /*获取注册短信接口*/
    public static final String PHONE_SMSCODE = MAIN+"sms/regist-sms";
    /**
     * This shares the sms/ prefix with PHONE_SMSCODE but is a separate endpoint.
     */
    public static final String GET_PHONE_SMS = MAIN+"sms/regist2";
    /*手机是否存在接口*/
    public static final String PHONE_ISUSER = MAIN+"api/user/isPhoneExist";
    /*测试是否有快捷支付*/
    public static final String TEST_PAYMENT = MAIN+"api/user/isCardQuickPay";
    /*关于我们四个详细介绍*/
    public static final String ABOUT_US_DETAIL_ONE = MAIN + "tiro.htm";
    /**
     * All four about-us pages are .htm files under MAIN, not API paths.
     */
    public static final String ABOUT_US_DETAIL_TWO = MAIN + "safe.htm";
    public static final String ABOUT_US_DETAIL_THREE = MAIN + "legal.htm";
    public static final String ABOUT_US_DETAIL_FOUR = MAIN + "who.htm";
    /*转移用户*/
    public static final String QIANYI = MAIN+ "qianyi-regist";
    public  static final String TQBJ = MAIN+"invest/portfolio/query/list";
    /*投资详情*/
    public  static final String INVEST_DETAI = MAIN+"product/query/invest/detail";
}
