/*
 * Maps each numeric request code to the action name of a server call and to a new BaseEntry object
 * for that call's response, and defines bit flags for project states. A caller picks a
 * REQUEST_CODE_ constant, passes it to getAction for the action string and to getPaser for the
 * parser. The two switches are independent, so a new code must get a case in both to be fully
 * handled. Unknown codes fall back to an empty action and a DefaultEntry.
 */
package com.garnovo.yqp.http;

import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.Entry.AdvertiseEntry;
import com.garnovo.yqp.model.Entry.CertificationStatusEntry;
import com.garnovo.yqp.model.Entry.ComPanyCertificationDetailEntry;
import com.garnovo.yqp.model.Entry.DefaultEntry;
import com.garnovo.yqp.model.Entry.FeedBackEntry;
import com.garnovo.yqp.model.Entry.HelpDetailEntry;
import com.garnovo.yqp.model.Entry.HelpEntry;
import com.garnovo.yqp.model.Entry.JoinProjectEntry;
import com.garnovo.yqp.model.Entry.LoginEntry;
import com.garnovo.yqp.model.Entry.MyInvestmentEntry;
import com.garnovo.yqp.model.Entry.OfflineMsgEntry;
import com.garnovo.yqp.model.Entry.PersionCertificationDetailEntry;
import com.garnovo.yqp.model.Entry.ProjectDetailEntry;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.model.Entry.ProjectInvolvementEntry;
import com.garnovo.yqp.model.Entry.UserIfoEntry;
import com.garnovo.yqp.model.Entry.VersionInfoEntry;
import com.garnovo.yqp.model.PaymentEntry;

/**
 * Holds only static constants and static methods, with no instance state, so both lookups need no
 * setup and give the same mapping wherever they are called.
 */
public class HttpRes {
	// ===========================================================
    // 请求标注
    // ===========================================================   
    public static final int TYPE_MY_LAUNCH = 0x0A;//我的发起
    /**
     * The single-state flags must stay distinct powers of two. If two of them shared a bit, the
     * combined values below would no longer tell those states apart.
     */
    public static final int TYPE_NOT_THROUGH = 0x01;// 未通过
    public static final int TYPE_ENDED = 0x02;// 已结束
    public static final int TYPE_SCHEDULING = 0x04;// 可预约
    /**
     * 0x0E is 0x02|0x04|0x08, which covers ended, bookable and ongoing. It leaves out not-passed
     * (0x01) and pending review (0x10).
     */
    public static final int TYPE_MAIN = 0x0E;// 主页
    public static final int TYPE_ONGOING = 0x08;// 进行中
    public static final int TYPE_TO_AUDIT = 0x10;// 待审核
    /**
     * 0x1F sets all five single-state bits (1+2+4+8+16 = 31). A bitwise AND of this value with any
     * single-state flag is therefore nonzero.
     */
    public static final int TYPE_ALL = 0x1F;// 全部
    
	// ===========================================================
    // 请求标识
    // ===========================================================
    public static final String REQUEST_URL_VERSION_INFO = "version_info";//获取版本信息
    /**
     * Every code is a case label in both getAction and getPaser, so each value must be unique. A
     * duplicate value fails to compile as a duplicate case label.
     */
    public static final int REQUEST_CODE_VERSION_INFO = 1;//获取版本信息
    
    public static final String REQUEST_URL_GET_AUTHCODE = "get_authcode";//获取验证码
    public static final int REQUEST_CODE_GET_AUTHCODE = 2;//获取验证码
    
    public static final String REQUEST_URL_LOGIN = "login";//用户登入
    public static final int REQUEST_CODE_LOGIN = 3;//用户登入
    
    public static final String REQUEST_URL_SET_TOKEN = "set_token";//设置终端唯一标识
    public static final int REQUEST_CODE_SET_TOKEN = 4;//设置终端唯一标识
    
    public static final String REQUEST_URL_LOGOUT = "logout";//登出
    public static final int REQUEST_CODE_LOGOUT = 5;//登出
    
    public static final String REQUEST_URL_PERSONAL_INFO = "personal_info";//个人信息
    public static final int REQUEST_CODE_PERSONAL_INFO = 6;//个人信息
    
    /**
     * From here the codes start at 10001 and count upward, covering project, payment, advertising,
     * certification, help and chat calls.
     */
    public static final String REQUEST_URL_PROJECT_LIST = "project_list";//项目列表
    public static final int REQUEST_CODE_PROJECT_LIST = 10001;//项目列表
    
    public static final String REQUEST_URL_MY_PROJECT_LIST = "my_project_list";//我的项目列表
    public static final int REQUEST_CODE_MY_PROJECT_LIST = 10002;//我的项目列表
    
    public static final String REQUEST_URL_JOIN_PROJECT_LIST = "join_project_list";//我的投资
    public static final int REQUEST_CODE_JOIN_PROJECT_LIST = 10003;//我的投资
    
    public static final String REQUEST_URL_FAV_PROJECT_LIST = "fav_project_list";//我的收藏
    public static final int REQUEST_CODE_FAV_PROJECT_LIST = 10004;//我的收藏
    
    public static final String REQUEST_URL_PROJECT_DETAIL = "project_detail";//项目详情
    public static final int REQUEST_CODE_PROJECT_DETAIL = 10005;//项目详情
    
    public static final String REQUEST_URL_PROJECT_MODIFY = "project_do_modify";//项目管理
    public static final int REQUEST_CODE_PROJECT_MODIFY = 10006;//项目管理
    
    public static final String REQUEST_URL_PROJECT_CONSULTING = "project_consulting";//项目征询
    public static final int REQUEST_CODE_PROJECT_CONSULTING = 10007;//项目征询
    
    public static final String REQUEST_URL_MY_PROJECT_INVESTMENT = "my_project_investment";//我的投标
    public static final int REQUEST_CODE_MY_PROJECT_INVESTMENT = 10008;//我的投标
    
    public static final String REQUEST_URL_JOIN_PROJECT = "join_project";//我要投标
    public static final int REQUEST_CODE_JOIN_PROJECT = 10009;//我要投标
    
    public static final String REQUEST_URL_PAYMENT = "payment";//支付
    public static final int REQUEST_CODE_PAYMENT = 10010;//支付
    
    public static final String REQUEST_URL_QUERY_ORDER = "query_order";//订单查询
    public static final int REQUEST_CODE_QUERY_ORDER = 10011;//订单查询
    
    /**
     * This is the only action that starts with an upper-case letter. getAction returns it exactly
     * as written, with no case change.
     */
    public static final String REQUEST_URL_ADVERTISE = "Advertise";//广告
    public static final int REQUEST_CODE_ADVERTISE = 10012;//广告
    
    public static final String REQUEST_URL_CERTIFICATION_STATUS = "certification_status";//查询认证信息
    public static final int REQUEST_CODE_CERTIFICATION_STATUS = 10013;//查询认证信息
    
    public static final String REQUEST_URL_PERSONAL_DO_CERTIFICATION = "personal_do_certification";//个人认证
    public static final int REQUEST_CODE_PERSONAL_DO_CERTIFICATION = 10014;//个人认证
    
    public static final String REQUEST_URL_COMPANY_DO_CERTIFICATION = "company_do_certification";//企业认证
    public static final int REQUEST_CODE_COMPANY_DO_CERTIFICATION = 10015;//企业认证
    
    public static final String REQUEST_URL_HELP = "help";//帮助
    public static final int REQUEST_CODE_HELP = 10016;//帮助
    
    public static final String REQUEST_URL_HELP_DETAIL = "help_detail";//帮助详情
    public static final int REQUEST_CODE_HELP_DETAIL = 10017;//帮助详情
    
    public static final String REQUEST_URL_SET_FAV = "set_fav";//项目收藏
    public static final int REQUEST_CODE_SET_FAV = 10018;//项目收藏
    
    public static final String REQUEST_URL_CHAT_OFFLINEMESSAGE = "offline_message";//离线消息
    public static final int REQUEST_CODE_CHAT_OFFLINEMESSAGE = 10019;//离线消息
    
    public static final String REQUEST_URL_CHAT_MESSAGEREPORT = "messageReport";//消息回报
    public static final int REQUEST_CODE_CHAT_MESSAGEREPORT = 10020;//消息回报
    
    public static final String REQUEST_URL_USER_INFO = "user_info";//请求对方信息
    public static final int REQUEST_CODE_USER_INFO = 10021;//请求对方信息
    
    public static final String REQUEST_URL_EDIT_PERSONAL_INFO = "edit_personal_info";//编辑个人介绍
    public static final int REQUEST_CODE_EDIT_PERSONAL_INFO = 10024;//编辑个人介绍
    
    public static final String REQUEST_URL_SCHEME_DO_MODIFY = "scheme_do_modify";//修改方案信息
    public static final int REQUEST_CODE_SCHEME_DO_MODIFY = 10025;//修改方案信息
    
    /**
     * One action serves two codes. 10026 and 10027 both map to certification_detail in getAction
     * and differ only in getPaser, which picks a personal or a company detail parser.
     */
    public static final String REQUEST_URL_CERTIFICATION_DETAIL = "certification_detail";//查询认证详情
    public static final int REQUEST_CODE_PERSION_CERTIFICATION_DETAIL = 10026;//查询认证详情
    public static final int REQUEST_CODE_COMPANY_CERTIFICATION_DETAIL = 10027;//查询认证详情
    
    public static final String REQUEST_URL_PROJECT_INVOLVEMENT = "project_involvement";//项目介入
    /**
     * Codes 100221 to 100223 have six digits, unlike the 10001-range codes above. They are still
     * ordinary int case labels and need no special handling.
     */
    public static final int REQUEST_CODE_PROJECT_INVOLVEMENT = 100221;//项目介入
    
    public static final String REQUEST_URL_FEEDBACK = "opinion";//工作台反馈列表
    public static final int REQUEST_CODE_FEEDBACK = 100222;//工作台反馈列表
    
    public static final String REQUEST_URL_FEEDBACK_ADD = "add_opinion";//新增反馈结论
    public static final int REQUEST_CODE_FEEDBACK_ADD = 100223;//新增反馈结论
    
    /**
     * Resolves a request code to its action string with a plain switch. A code with no case, such
     * as 0 or 100224, falls through to the empty string rather than null. An unknown code can
     * therefore only be spotted as an empty result.
     */
    public static String getAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_VERSION_INFO:
                return REQUEST_URL_VERSION_INFO;
            case REQUEST_CODE_GET_AUTHCODE:
                return REQUEST_URL_GET_AUTHCODE;
            case REQUEST_CODE_LOGIN:
                return REQUEST_URL_LOGIN;
            case REQUEST_CODE_SET_TOKEN:
                return REQUEST_URL_SET_TOKEN;
            case REQUEST_CODE_LOGOUT:
                return REQUEST_URL_LOGOUT;
            case REQUEST_CODE_PERSONAL_INFO:
                return REQUEST_URL_PERSONAL_INFO;
            case REQUEST_CODE_PROJECT_LIST:
                return REQUEST_URL_PROJECT_LIST;
            case REQUEST_CODE_MY_PROJECT_LIST:
                return REQUEST_URL_MY_PROJECT_LIST;
            case REQUEST_CODE_JOIN_PROJECT_LIST:
                return REQUEST_URL_JOIN_PROJECT_LIST;
            case REQUEST_CODE_FAV_PROJECT_LIST:
                return REQUEST_URL_FAV_PROJECT_LIST;
            case REQUEST_CODE_PROJECT_DETAIL:
                return REQUEST_URL_PROJECT_DETAIL;
            case REQUEST_CODE_PROJECT_MODIFY:
                return REQUEST_URL_PROJECT_MODIFY;
            case REQUEST_CODE_PROJECT_CONSULTING:
                return REQUEST_URL_PROJECT_CONSULTING;
            case REQUEST_CODE_MY_PROJECT_INVESTMENT:
                return REQUEST_URL_MY_PROJECT_INVESTMENT;
            case REQUEST_CODE_JOIN_PROJECT:
                return REQUEST_URL_JOIN_PROJECT;
            case REQUEST_CODE_PAYMENT:
                return REQUEST_URL_PAYMENT;
            case REQUEST_CODE_QUERY_ORDER:
                return REQUEST_URL_QUERY_ORDER;
            case REQUEST_CODE_ADVERTISE:
                return REQUEST_URL_ADVERTISE;
            case REQUEST_CODE_CERTIFICATION_STATUS:
                return REQUEST_URL_CERTIFICATION_STATUS;
            case REQUEST_CODE_PERSONAL_DO_CERTIFICATION:
                return REQUEST_URL_PERSONAL_DO_CERTIFICATION;
            case REQUEST_CODE_COMPANY_DO_CERTIFICATION:
                return REQUEST_URL_COMPANY_DO_CERTIFICATION;
            case REQUEST_CODE_HELP:
                return REQUEST_URL_HELP;
            case REQUEST_CODE_HELP_DETAIL:
                return REQUEST_URL_HELP_DETAIL;
            case REQUEST_CODE_SET_FAV:
                return REQUEST_URL_SET_FAV;
            case REQUEST_CODE_CHAT_OFFLINEMESSAGE:
                return REQUEST_URL_CHAT_OFFLINEMESSAGE;
            case REQUEST_CODE_CHAT_MESSAGEREPORT:
                return REQUEST_URL_CHAT_MESSAGEREPORT;
            case REQUEST_CODE_USER_INFO:
                return REQUEST_URL_USER_INFO;
            case REQUEST_CODE_EDIT_PERSONAL_INFO:
                return REQUEST_URL_EDIT_PERSONAL_INFO;
            case REQUEST_CODE_SCHEME_DO_MODIFY:
                return REQUEST_URL_SCHEME_DO_MODIFY;
            // Both certification detail codes return the same action. Which response shape is
            // expected is decided only by the parser that getPaser returns for each code.
            case REQUEST_CODE_PERSION_CERTIFICATION_DETAIL:
                return REQUEST_URL_CERTIFICATION_DETAIL;
            case REQUEST_CODE_COMPANY_CERTIFICATION_DETAIL:
                return REQUEST_URL_CERTIFICATION_DETAIL;
            case REQUEST_CODE_PROJECT_INVOLVEMENT:
                return REQUEST_URL_PROJECT_INVOLVEMENT;
            case REQUEST_CODE_FEEDBACK:
                return REQUEST_URL_FEEDBACK;
            case REQUEST_CODE_FEEDBACK_ADD:
                return REQUEST_URL_FEEDBACK_ADD;
        }
        // Reached for any unmapped code. No exception is thrown and nothing is logged.
        return "";
    }
    
    /**
     * Builds the parser object for the response to the given code. Each call allocates a fresh
     * instance, so two requests with the same code never get the same object back.
     */
    public static BaseEntry getPaser(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_VERSION_INFO:
                return new VersionInfoEntry();
            // Codes with no dedicated entry class, like this one, share DefaultEntry. This is the
            // same type that is returned for unknown codes.
            case REQUEST_CODE_GET_AUTHCODE:
                return new DefaultEntry();
            case REQUEST_CODE_LOGIN:
                return new LoginEntry();
            case REQUEST_CODE_SET_TOKEN:
                return new DefaultEntry();
            case REQUEST_CODE_LOGOUT:
                return new DefaultEntry();
            // Personal info reuses LoginEntry, so its response is parsed with the same class as
            // the login response.
            case REQUEST_CODE_PERSONAL_INFO:
                return new LoginEntry();
            // The four project list codes (10001 to 10004) all get ProjectEntry here, even though
            // getAction gives each its own action name.
            case REQUEST_CODE_PROJECT_LIST:
                return new ProjectEntry();
            case REQUEST_CODE_MY_PROJECT_LIST:
                return new ProjectEntry();
            case REQUEST_CODE_JOIN_PROJECT_LIST:
                return new ProjectEntry();
            case REQUEST_CODE_FAV_PROJECT_LIST:
                return new ProjectEntry();
            case REQUEST_CODE_PROJECT_DETAIL:
                return new ProjectDetailEntry();
            case REQUEST_CODE_PROJECT_MODIFY:
                return new DefaultEntry();
            case REQUEST_CODE_PROJECT_CONSULTING:
                return new DefaultEntry();
            case REQUEST_CODE_MY_PROJECT_INVESTMENT:
                return new MyInvestmentEntry();
            case REQUEST_CODE_JOIN_PROJECT:
                return new JoinProjectEntry();
            // PaymentEntry is imported from the model package, not model.Entry, unlike the other
            // response classes used in this switch.
            case REQUEST_CODE_PAYMENT:
                return new PaymentEntry();
            case REQUEST_CODE_QUERY_ORDER:
                return new DefaultEntry();
            case REQUEST_CODE_ADVERTISE:
                return new AdvertiseEntry();
            case REQUEST_CODE_CERTIFICATION_STATUS:
                return new CertificationStatusEntry();
            case REQUEST_CODE_PERSONAL_DO_CERTIFICATION:
                return new DefaultEntry();
            case REQUEST_CODE_COMPANY_DO_CERTIFICATION:
                return new DefaultEntry();
            case REQUEST_CODE_HELP:
                return new HelpEntry();
            case REQUEST_CODE_HELP_DETAIL:
                return new HelpDetailEntry();
            case REQUEST_CODE_SET_FAV:
                return new DefaultEntry();
            case REQUEST_CODE_CHAT_OFFLINEMESSAGE:
                return new OfflineMsgEntry();
            case REQUEST_CODE_CHAT_MESSAGEREPORT:
                return new DefaultEntry();
            case REQUEST_CODE_USER_INFO:
                return new UserIfoEntry();
            case REQUEST_CODE_EDIT_PERSONAL_INFO:
                return new DefaultEntry();
            case REQUEST_CODE_SCHEME_DO_MODIFY:
                return new DefaultEntry();
            // Same action as the company detail code below, but parsed with the personal detail
            // class.
            case REQUEST_CODE_PERSION_CERTIFICATION_DETAIL:
                return new PersionCertificationDetailEntry();
            case REQUEST_CODE_COMPANY_CERTIFICATION_DETAIL:
                return new ComPanyCertificationDetailEntry();
            case REQUEST_CODE_PROJECT_INVOLVEMENT:
                return new ProjectInvolvementEntry();
            case REQUEST_CODE_FEEDBACK:
                return new FeedBackEntry();
            case REQUEST_CODE_FEEDBACK_ADD:
                return new DefaultEntry();
            
        }
        // Fallback for unmapped codes. Unlike getAction, this returns a usable object instead of
        // an empty value, so a code left out of this switch is not signalled. When adding a code,
        // add it to both switches.
        return new DefaultEntry();
		
    }

}
