/*
 * Shared constants for the app: the application and device ids sent by UpdateManager's version
 * check, preference and intent keys, relative server paths, display strings and small numeric
 * codes. The class has only static members and no methods, so nothing here needs an order of
 * calls.
 */
package com.welsanex.app.utils;

public class Const {
	/**
	 * Unlike the other numbers this one is not final, so any code can reassign it, and readers see
	 * the current value rather than a compile-time constant.
	 */
	public static int Local_error = -1;
	/**
	 * UpdateManager sends APPLICATIONID as "ApplicationID" and DEVICEID as "DeviceID" in its check
	 * request, so changing either changes what the server receives.
	 */
	public final static int APPLICATIONID = 11;// 应用程序编号
	public final static int DEVICEID = 2;// 设备类型

	/**
	 * The audio value (1) and the Bluetooth value (2) must stay distinct for the chosen meter type
	 * to be told apart.
	 */
	public final static int DEVICE_BLUETOOTH = 2;// 选择血糖设备为蓝牙
	public final static int DEVICE_AUDIO = 1;// 选择血糖设备为音频
	
	public final static String CONFIG_APP_INDEX_ = "appIndex";// 首页
	public final static String CONFIG_APP_USERCENTER_ = "appUserCenter";// 用户中心
	public final static String CONFIG_APP_FIRST_USE = "appFirstUse";// 应用程序第一次运行
	public final static String CONFIG_APP_UPGRADE_USE = "appUpgradeUse";// 应用程序升级后第一次运行
	public final static String CONFIG_APP_EXCEPTION_IF = "appExceptionIf";// 应用程序错误发送
	public final static String CONFIG_APP_EXCEPTION_VALUE = "appExceptionValue";// 应用程序错误发送

	// /////////////////////////////////////// app设置
	public final static String CONFIG_APP_ILLNESS_ = "appIllness";// 疾病评估
	public final static String CONFIG_APP_ASK_ = "appAsk";// 病情咨询

	// //////////////////文章
	public final static String CONFIG_APP_getArticleList = "article/getArticleList"; // 文章列表
	public final static String CONFIG_APP_getArticleDetail = "article/getArticleDetail"; // 文章详情
	public final static String CONFIG_APP_favourArticle = "article/favourArticle"; // 点赞
	/**
	 * The Expert constants hold doctor/ paths, so go by the value rather than the name.
	 */
	public final static String CONFIG_APP_getExpertDetail = "doctor/getDoctorProfile"; // 获取医生信息
	public final static String CONFIG_APP_getExpertList = "doctor/getDoctorList"; // 获取医生列表
	public final static String CONFIG_APP_cancleFavourArticle = "article/cancleFavourArticle"; // 取消点赞
	public final static String CONFIG_APP_collectionArticle = "article/collectionArticle"; // 收藏
	public final static String CONFIG_APP_cancleCollectionArticle = "article/cancleCollectionArticle"; // 取消收藏
	public final static String CONFIG_APP_getMyArticleList = "article/getMyArticleList"; // 我的文章列表

	public final static String CONFIG_APP_comprehensiveEvaluateList = "evaluate/comprehensiveEvaluateList"; // 综合评估列表
	public final static String CONFIG_APP_comprehensiveEvaluateDetail = "evaluate/comprehensiveEvaluateDetail"; // 综合评估详情
	public final static String CONFIG_APP_comprehensiveEvaluate = "evaluate/comprehensiveEvaluate"; // 综合评估
	public final static String CONFIG_APP_BloodGlucoseAssessList = "bloodGlucose/BloodGlucoseAssessList"; // 血糖评估列表
	public final static String CONFIG_APP_BloodGlucoseAssess = "bloodGlucose/BloodGlucoseAssess"; // 血糖评估
	public final static String CONFIG_APP_bgMeasureNum = "bloodGlucose/bgMeasureNum"; // 获取血糖可测次数
	
	
	/**
	 * Keys for passing scan results and the device type between components; each key is its own
	 * literal text.
	 */
	public static final String SCAN_DATA = "scan_data"; // 扫描数据
	public static final String SCAN_RESULT = "scan_result"; // 扫描结果
	public static final String SCAN_COUNT = "scan_count"; // 扫描次数
	public static final String DEVICE_TYPE = "device_type"; // 设备类型

	/**
	 * Keys for stored counters of successful and failed glucose tests and the last test value.
	 */
	public static final String CONFIG_GLS_TEST_FM_COUNT_SUCCESS = "configGlsTestFmCountSuccess"; // 血糖测试成功次数
	public static final String CONFIG_GLS_TEST_FM_COUNT_FAIL = "configGlsTestFmCountFail"; // 血糖测试失败次数
	public static final String CONFIG_GLS_TEST_FM_LAST_VALUE = "configGlsTestFmLastValue"; // 血糖测试最后一次结果
	
	public static final String USER_INFO = "USER_INFO"; // 用户信息
	public static final String USER_SECURITY = "user_security"; // 登陆信息
	
	public static final String Medication ="Medication";//药品服用类型
	
	public static final String BLOOD_UPDATA_TIME = "bloodUpdataTime"; // 血糖仪上传时间
	/**
	 * Number of items requested per page in list calls.
	 */
	public static final int PAGESIZE = 50;

	public static final String[] FBG = { "诺和灵01", "诺和灵01", "诺和灵01", "诺和灵01",
			"诺和灵01", "诺和灵01", "诺和灵01" };
	public final static int MAN = 1; // 性别 男
	public final static int WOMEN = 2; // 性别 女
	/**
	 * Seven units addressed by position, for example UNIT[5] is "mmol/L" and UNIT[6] is "mmhg", so
	 * inserting an entry shifts every later index.
	 */
	public static final String[] UNIT = { "千卡", "g", "kg", "分钟", "次/分钟", "mmol/L",
			"mmhg" };// 单位
	/**
	 * Parallel to SPORT_TYPE_TIPS: index i of one goes with index i of the other, so index 1 pairs
	 * "中体力运动" with its tip text, and both arrays must keep three entries.
	 */
	public static final String[] SPORT_TYPE = { "轻体力运动", "中体力运动", "强体力运动" };
	public static final String[] SPORT_TYPE_TIPS = { "(散步,太极拳，做体操)", "(羽毛球,乒乓球,健美操)",
			"(自行车,爬楼,跳绳)" };

	/**
	 * Consecutive codes 0 to 4 for where a blood test is started or shown.
	 */
	public static final int BLOOD_TEST_DEVICE = 0;
	public static final int BLOOD_TEST_ADD = 1;
	public static final int BLOOD_TEST_HEALTH_LOG = 2;
	public static final int BLOOD_TEST_BLOOD_LOG = 3;
	public static final int BLOOD_TEST_FULL_LOG = 4;

	/**
	 * Medication route codes 1 to 4.
	 */
	public static class UseType {//用药类型
		public static final int ORALLY=1;//口服
		public static final int INJECT=2;//注射
		public static final int EXTERNAL=3;//外用
		public static final int SUCK=4;//吸入
	}

	/**
	 * Meal slots use even codes 2 to 12 in before/after pairs, where AFTER = BEFORE + 2 (AM 2 →
	 * 4). The REST pair breaks that rule (13 → 14), so code must not derive an after-code by
	 * adding 2.
	 */
	public static class MEAL {
		public static final int AM_BEFORE = 2;
		public static final int AM_AFTER = 4;
		public static final int PM_BEFORE = 6;
		public static final int PM_AFTER = 8;
		public static final int EN_BEFORE = 10;
		public static final int EN_AFTER = 12;
		public static final int REST_BEFORE = 13;
		public static final int REST_AFTER = 14;
	}

	/**
	 * Key names for stored user fields; each value equals its field name.
	 */
	public static class UserInfo {
		public final static String LoginToken = "LoginToken"; // 登录token
		public final static String UserID = "UserID"; // 用户ID
		public final static String NickName = "NickName"; // 顾客昵称
		public final static String MobilePhone = "MobilePhone"; // 用户手机号码
		public final static String Gender = "Gender"; // 顾客性别
		public final static String Height = "Height"; // 身高
		public final static String Weight = "Weight"; // 体重
		public final static String TrueName = "TrueName"; // 用户的真实姓名

		public final static String Hypertension = "Hypertension"; // 是否高血压
		public final static String Oculopathy = "Oculopathy"; // 是否眼病
		public final static String Nephroma = "Nephroma"; // 是否肾病
		public final static String CoronaryHeartDisease = "CoronaryHeartDisease"; // 是否冠心病
		public final static String FamilyGlycuresis = "FamilyGlycuresis"; // 家族史
		public final static String BirthYear = "BirthYear"; // 生日年
		public final static String BirthMonth = "BirthMonth"; // 生日月
		public final static String BirthDay = "BirthDay"; // 生日日
	}
}
