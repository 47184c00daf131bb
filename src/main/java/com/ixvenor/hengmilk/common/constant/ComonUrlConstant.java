/*
 * Holds the app's server endpoint addresses as string constants. Every one except SWEEP_CENTER is
 * BASE_URL plus a path, so moving the app to another host means changing BASE_URL only, while
 * SWEEP_CENTER stays on its own host. Each field is a static final String built from constant
 * expressions, so javac inlines the value into each class that reads it, and a change here takes
 * effect only once those classes are recompiled. The tail of each string shows how a caller
 * completes it: a trailing "name=" takes one appended value, a bare "?" takes a whole query
 * string, and a string that ends at the path takes no appended query.
 */
package com.ixvenor.hengmilk.common.constant;

/**
 * 服务接口集合
 *
 */
public class ComonUrlConstant {
	//================ 通用地址===================
	/**
	 * APP域名
	 */
	public static final String BASE_URL = "https://app.mall-service.example";

	//================ 具体流程地址===================
	/**
	 * 1、注册
	 */
	public static final String REGISTER = BASE_URL + "/member/member/registMember?smaccount=";

	/**
	 * 2、获取短信验证码
	 */
	public static final String GET_SMS_CODE = BASE_URL+"/member/sendSms?mobile=";

	/**
	 * 忘记密码
	 */
	public static final String FORGET_PSW = BASE_URL + "/member/member/forgetPassword?mobileNum=";

	/**
	 * 修改密码
	 */
	public static final String FIND_PSW = BASE_URL + "/member/member/changePassword?mobileNum=";

	/**
	 * 3、登录
	 */
	public static final String LOGIN = BASE_URL+"/member/member/doLogin?smaccount=";

	/**
	 * 4、扫一扫中获取二维码中的数据
	 */
	public static final String SWEEP_CENTER = "https://sao.so/t/skip?vName=HengDaMilkPowder";

	/**
	 * 5、验证用户积分有效期
	 */
	public static final String VALIDATE_MEMBER_STATUS = BASE_URL + "/member/member/validateMemberStatus";
	/**
	 * 6、赠送礼品
	 */
	public static final String GIFT_EXCHANGE = BASE_URL + "/giftcard/giftCard/exchangeGiftCard";
	/**
	 * 7、修改积分有效期
	 */
	public static final String SAVE_MEMBER_STATUS = BASE_URL + "/member/member/saveMemberStatus";

	/**
	 * 8、查询用户的礼品兑换
	 */
	public static final String FIND_MEMBER_POINT_LIST = BASE_URL + "/mall/points/list";
	/**
	 * 8、查询会员积分
	 */
	public static final String FIND_MEMBER_POINT = BASE_URL+"/member/member/getMemberCurrentPoint?mobileNum=";

	/**
	 * 9、轮播图
	 */
	public static final String BANNER_LIST =BASE_URL+"/mall/adConfig/list";
	/**
	 * 10、跳转分享页面时的链接
	 */
	public static final String SHARE_URL = BASE_URL + "/html/shareProduct/productDetail.html?id=";
	/**
	 * 11、查询父级商品分类
	 */
	public static final String FIND_PARENT_PRODUCT_TYPES =BASE_URL+"/mall/product/findParentProductClasses";
	/**
	 * 12、查询子级商品分类
	 */
	public static final String FIND_CHILD_PRODUCT_TYPES = BASE_URL+"/mall/product/findChildProductClasses?parentClassId=";

	/**
	 * 13、通过类型查询商品
	 */
	public static final String FIND_PRODUCTS_BY_SEARCHOBJECT =BASE_URL+"/mall/product/findProductFullInfoBySearchObject";
	/**
	 * 14、查询商品详情
	 */
	public static final String FIND_PRODUCT_BY_PRODUCTID =BASE_URL+"/mall/product/findProductFullInfoBySearchObject";

	/**
	 * 14-1 查询商品图片
	 */
	public static final String FIND_PRODUCT_IMAGES_BY_PRODUCTID =BASE_URL+"/mall/product/findProductImagesByProductId?productId=";

	/**
	 * 15、商品是否收藏
	 */
	public static final String IS_COLLECT = BASE_URL + "/mall/product/getCollectProductByUserId?";

	/**
	 * 15-1 收藏商品
	 */
	public static final String COLLECT_PRODUCT = BASE_URL + "/mall/product/collectProduct?";

	/**
	 * 15-1 1 收藏的商品列表
	 */
	public static final String COLLECT_PRODUCT_LIST = BASE_URL + "/mall/product/findCollectProductFullInfoByUserId?";

	/**
	 * 16、查询创建订单
	 */
	public static final String CREATE_ORDER =BASE_URL+"/mall/indent/create";


	/**
	 * 17、获取用户地址列表
	 */
	public static final String ADDRESS_LIST = BASE_URL+"/mall/address/list";

	/**
	 * 18、查询地址详情
	 */
	public static final String ADDRESS_DETAIL = BASE_URL+"/mall/address/detail?addressId=";
	/**
	 * 19、添加地址
	 */
	public static final String ADD_ADDRESS = BASE_URL+"/mall/address/create";
	/**
	 * 20、修改地址
	 */
	public static final String UPDATE_ADDRESS =BASE_URL+"/mall/address/update";
	/**
	 * 21、删除地址
	 */
	public static final String DELETET_ADDRESS =BASE_URL+ "/mall/address/delete?addressId=";

	/**
	 * 22、查询历史订单
	 */
	public static final String ORDER_LIST =BASE_URL+"/mall/indent/list";
	/**
	 * 23、查看订单详情
	 */
	public static final String ORDER_DETAIL =BASE_URL+"/mall/indent/indentDetail?indentNum=";

	/**
	 * 24、确认交易
	 */
	public static final String CONFIRM_GOODS =BASE_URL+"/trade/rest/confirmGoods";

	/**
	 * 交易记录
	 */
	public static final String MY_ORDER_LIST = BASE_URL + "/trade/rest/findTradeList";
	/**
	 * 25、修改订单状态为 已确认
	 */
	public static final String CONFIRM_PRODUCT = BASE_URL+"/mall/indent/confirm?indentId=";

	/**
	 * 26、删除订单,实际是将状态改为逻辑删除
	 */
	public static final String DELETE_ORDER = BASE_URL+"/mall/indent/delete?indentId=";

	/**
	 * 27、检验兑换码是否有效
	 */
	public static final String CHECK_EXCHENGE_CODE = BASE_URL+"/mall/indent/checkExchangeCode?indentId=";

	/**
	 * 28、修改订单为取消状态
	 */
	public static final String CANCEL_ORDER =BASE_URL+"/mall/indent/cancel?indentId=";
	/**
	 * 29、场景提试 -- 信息提交
	 */
	public static final String TRIAL_REPORT =BASE_URL+"/trial/trial/addTrialReport";
	/**
	 * 29、场景提试 -- 图片上传
	 */
	public static final String TRIAL_REPORT_UPLOAD_PIC =BASE_URL+"/trial/trial/imageUpload";
	/**
	 * 30、版本更新
	 */
	public static final String VERSION_UPDATE =BASE_URL+"/member/mobile/checkVersion?type=";


	/**
	 * 31、获取新消息
	 */
	public static final String MESSAGE_LIST =BASE_URL+"/mall/message/messageList";
	/**
	 * Shares the /mall/message prefix with MESSAGE_LIST but ends at the path with no '?', so a
	 * value appended straight onto this string would run into the path itself instead of becoming
	 * a query parameter.
	 */
	public static final String DEL_MESSAGE =BASE_URL+"/mall/message/update";

	/**
	 * 客户支持
	 */
	public static final String CUSTOMER_SUPPORT =BASE_URL+"/sysmanager/rest/getCustomerSupport";

	//32.新建用户的详细信息
	public static final String CREATE_USER_INFO = BASE_URL+"/member/member/createSysUserDetail";

	//33. 更新用户的详细信息
	public static final String UPDATE_USER_INFO = BASE_URL+"/member/member/updateSysUserDetail";

	//34. 获取用户的详细信息
	public static final String FIND_USER_INFO = BASE_URL+"/member/member/getMemberDetails";

	//35. 保存用户详细信息
	public static final String SAVE_USER_INFO = BASE_URL+"/member/member/saveMemberDetail";

	//36. 修改用户头像
	public static final String UPDATE_USER_HEAD = BASE_URL+"/member/member/uploadLogo";


//37.	根据分类查询该分类下所有主题板块
	public static final String GET_ALL_COMM_TYPES = BASE_URL+"/community/socialcommtype/searchAllCommTypes";
	/**
	 * Uses the same socialcommtype controller as GET_ALL_COMM_TYPES. It ends at the path, so
	 * anything that narrows the result to one member is not carried in this string.
	 */
	public static final String GET_MEMBER_COMM_TYPES = BASE_URL+"/community/socialcommtype/searchMemberCommTypes";

	/**
	 * Ends in a bare '?', so the caller must append complete name=value pairs joined by '&'. For
	 * example, appending "a=1&b=2" gives ".../addMemberAndCommType?a=1&b=2". Appending a lone
	 * value with no name would produce a query with no parameter name.
	 */
	public static final String POST_ADD_COMM_TYPES =BASE_URL+"/community/socialcommtype/addMemberAndCommType?";

	/**
	 * Same shape as POST_ADD_COMM_TYPES: a bare trailing '?' to which the caller appends full
	 * name=value pairs. Values containing '&', '=' or spaces must be URL-encoded first, or they
	 * split into extra parameters.
	 */
	public static final String POST_UPDATE_COMM_TYPES =BASE_URL+"/community/socialcommtype/updMemberAndCommtype?";

	//38 获取论坛社区的标签
	public static final String GET_FORUM_LABEL = BASE_URL + "/community/socialcommtype/searchAllCommTagNames?communityTypeId=";

	//39 帖子列表
	public static final String POST_POST_LIST = BASE_URL + "/community/post/listPost";

	//40 帖子详情
	public static final String POST_POST_DETAIL = BASE_URL + "/community/post/viewPost";

	//41 发表帖子
	public static final String POST_CREATE_POST = BASE_URL + "/community/post/createPost";

	//42 评论列表
	public static final String POST_COMMENT_LIST = BASE_URL + "/community/comment/listCommentByPost";

	//43 评论创建
	public static final String POST_COMMENT_CREATE = BASE_URL + "/community/comment/createComment";

	//44 签到
	public static final String POST_SINGNIN = BASE_URL + "/community/socialsignin/doSignin";

	//45 论坛帖子处理
	public static final String POST_POST_HANDLE = BASE_URL + "/community/post/handlePost";

	//46 领取优惠券请求
	//跟随coupon_id code 领取
	public static final String POST_RECEIVE_COUPON = BASE_URL + "/store/coupon/collectCoupon";
	//查看优惠券列表
	public static final String POST_ALL_COUPON = BASE_URL + "/store/coupon/findCouponFullInfoByPage";
	//免费优惠券的使用
	public static final String POST_USE_COUPON = BASE_URL + "/store/coupon/transactCoupon";
	//查询我的优惠券
	public static final String POST_MY_COUPON = BASE_URL + "/store/coupon/findMemberCouponFullInfoByPage";

	//查询优惠券类型
	public static final String GET_COUPON_TYPE = BASE_URL + "/store/coupon/findAllCouponType";
	/**
	 * Although it sits among the coupon constants, it resolves under /giftcard/giftCard, the same
	 * controller path as GIFT_EXCHANGE, not under /store/coupon.
	 */
	public static final String UPLOAD_GIFT_PIC = BASE_URL + "/giftcard/giftCard/imageUpload";
	//查询优惠券详情
	public static final String GET_COUPON_DETAIL = BASE_URL + "/store/coupon/findCouponFullInfoById?couponId=";
	/**
	 * Takes a relMcId value, not the couponId that GET_COUPON_DETAIL takes, so the two detail
	 * lookups cannot share an id. Appending 42 gives
	 * ".../findMemberCouponFullInfoById?relMcId=42".
	 */
	public static final String GET_MY_COUPON_DETAIL = BASE_URL + "/store/coupon/findMemberCouponFullInfoById?relMcId=";
}
