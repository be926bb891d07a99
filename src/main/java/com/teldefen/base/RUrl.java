/*
 * Holds the server endpoint constants. Each request address is the URL base plus a controller and
 * action path. A few end in "?" or "/", so anything appended becomes a query string or a further
 * path segment. Several constants share the same path.
 */
package com.teldefen.base;

public class RUrl {
//	网络地址
	public static final String URL = "http://203.0.113.10/api/";
	/**
	 * This is the same host as URL but without the api path, used as the base for image addresses.
	 */
	public static final String PIC_URL = "http://203.0.113.10";
	
	
	/**
	 * Unlike the two entries below, this one has no trailing "?".
	 */
	public static final String PIC_CENTER = URL + "Channel/GetListChannel"; //获取渠道图		
	//获取验证token
	public static final String USERINFO_GETPASSTOKEN = URL + "UserInfo/GetPassToken?";  
	//首页请求  获取分类列表 
	public static final String ANNOUNCE_GETCATEGORY = URL + "Announce/GetCategory?";  
	
	public static final String GetEngineerSalt = URL + "Authorize/GetEngineerSalt";       //获取盐
	
	public static final String GetEngineerToken = URL + "Authorize/GetEngineerToken";       //验证
	
	public static final String GET_THE_MESSAGE = URL + "Product/GetAllProduct";      			//商品的全部信息
	
	public static final String LOOK_DETAIL = URL + "Product/GetShowProductByCode";         //查看商品详情
	
	public static final String UPDATA_REVIEW = URL + "Product/GetProductByCode";                //加载评论
	
	public static final String ENSURE_SERVICE = URL + "RepairLockEngineer/GetconfirmOrder";   //确认服务
	
	public static final String ADD_SERVICE_MSG =  URL + "Product/GetPByChannelCode";          //根据渠道编码获取物品列表(订单深处的加服务)
	
	public static final String ENSURE_ADD_SERVICE_MSG = URL + "ShoppingCar/GetAddShoppingCarByH"; //确定添加服务(订单深处的加服务)
	
	/**
	 * ShoppingCarAdapter calls this with OrderID and ProductID, and treats a response state of 1
	 * as success.
	 */
	public static final String DELETE_COST = URL + "Product/GetCancelProductByPID";           //删除项目(当项目不全且没有与客户沟通好的时候)
	
	public static final String ORDER_COMPLETE = URL + "RepairLockEngineer/GetComplateOrder";  //工单完成接口
	
	public static final String CANCEL_ORDER = URL + "RepairLockEngineer/GetCancelEngineerOrder";   //取消订单(当遇到项目无法解决的时候)
	
	/**
	 * This holds a phone number, not an address.
	 */
	public static final String HELP_TEL = "40000000000";   
	
	public static final String GET_CITY_CODE = URL + "City/GetCityByName";              //根据城市名称获取城市编码
	
	public static final String GET_DETAILBYEID = URL + "Engineer/GetDetailByEID";      //根据工程师ID获取工程师详细信息
	
	public static final String GET_STATISTICS = URL + "CheckOut/GetCheckOut";            //获取账目统计信息
	
	public static final String SELF_BALANCE = URL + "Engineer/GetAccountByEID";          //获取自己的余额信息
	
	public static final String GET_HISTORY_CHECKOUT = URL + "CheckOut/GetHistoryCheckOut";     //获取历史账目对账信息
	
	public static final String SCHEDULE_DATA = URL + "Order/GetEngineeByDay";                   //获取每天排班信息
	
	public static final String QUESTION_FEEDBACK = URL + "FeedBack/GetEngineerFeedBack";     //问题反馈
	
	public static final String GET_ORDER_BY_ENGINEE = URL + "Order/GetOrderByEnginee";     //获取订单详情
	
	/**
	 * It has the same address as GET_ORDER_BY_ENGINEE.
	 */
	public static final String OrderDetailUrl = URL + "Order/GetOrderByEnginee";
	
	/**
	 * It uses the same path as ANNOUNCE_GETCATEGORY, but without the "?".
	 */
	public static final String CHECK_NEW_VERSION = URL + "Announce/GetCategory";          //检查更新版本
	
	public static final String REPAIRLOCKENGINEER_GETLOGINBYMOBILE = URL
			+ "RepairLockEngineer/GetLoginByMobile"; // 登录
	
	/**
	 * It ends with a slash, so an appended value becomes a further path segment. The same holds
	 * for the order-id and send-code entries below.
	 */
	public static final String REPAIRLOCKORDER_GETREPAIRLOCKORDERBYSTATE = URL
			+"RepairLockOrder/GetRepairLockOrderByState/";//获取订单列表
	
	public static final String GETORDERBYCHECKOUT = URL
			+"Order/GetOrderByCheckOut";//获取账单详情
	
	public static final String GETREPAIRLOCK_ORDERBYORDERID = URL
			+"RepairLockOrder/GetRepairLockOrderByorderid/";//抢单
	
	public static final String GETBACKTOKEN = URL
			+"RepairLockEngineer/GetBackToken"; // 退出登录
	public static final String REPAIRLOCKENGINEER_GETSENDENGINEE = URL
			+ "RepairLockEngineer/GetSendEnginee/"; // 发送验证码
}
