package com.fenneno.app.net;

public enum PayloadError {
    paramsError,//参数错误
    paramsMissing,//缺少必要参数
    paramsLengthError,//参数长度有误
    notFound,//没有找到相对应的查询结果
    unauthorized,//未认证，请重新登录获取TOKEN
    smsError,//手机验证码错误
    dzhError,//大智慧错误
    dzhEmptyKlineError,//大智慧没有查到对应的股票K线数据
    effectError,//未受影响
    hylandaError,
    illegalActionType,//非法的动作类型
    illegalECode,//非法的eCode
    shouldNotBeHere,//不应该出现的情况，请通知API
    systemError,//系统错误，未知异常
    undefinedUnionid,//未定义的unionid
    illegalLevel,//非法的渠道
    illegalInvitation,//非法的推荐码
    priceInvalid, //账单价格不合法
}
