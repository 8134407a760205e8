/*
 * Maps server and certification status codes to Chinese display labels, and picks out one personal
 * or one organization certification bit from a combined mask. getStatus and getCertificationStatus
 * return an empty string for any code they do not list; the two judge methods test bits lowest
 * first and return 0 when none of their four bits is set.
 */
package com.garnovo.yqp.config;

import com.garnovo.yqp.http.HttpRes;

public class StatusManager {

    /**
     * The case labels are HttpRes constants, so the numbers come from there; an unlisted code
     * yields an empty label.
     */
    public static String getStatus(int statusCode) {
        String result = "";
        switch (statusCode) {
            case HttpRes.TYPE_NOT_THROUGH:
                result = "未通过";
                break;
            case HttpRes.TYPE_ENDED:
                result = "已结束";
                break;
            case HttpRes.TYPE_SCHEDULING:
                result = "排期中";
                break;
            case HttpRes.TYPE_ONGOING:
                result = "进行中";
                break;
            case HttpRes.TYPE_TO_AUDIT:
                result = "待审核";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each case is a single bit: 1 to 8 are personal states, 16 to 128 organization states. A
     * combined value such as 68 (4 | 64) matches no case and returns "", so split it first with
     * the judge methods.
     */
    public static String getCertificationStatus(int certificationStatusCode) {
        String result = "";
        switch (certificationStatusCode) {
            case 1:
                result = "个人未认证";
                break;
            case 2:
                result = "个人认证中";
                break;
            case 4:
                result = "个人认证已通过";
                break;
            case 8:
                result = "个人认证失败";
                break;
            case 16:
                result = "企业未认证";
                break;
            case 32:
                result = "企业认证中";
                break;
            case 64:
                result = "企业认证已通过";
                break;
            case 128:
                result = "企业认证失败";
                break;
            default:
                break;
        }
        return result;
    }

    public static int judgePersonStatus(int certificationStatusCode) {
        // Lower bits win: for 6 (2 | 4), bit 2 is tested first, so the result is 2 even though bit
        // 4 is also set.
        return (certificationStatusCode & 1) != 0 ? 1
                : (certificationStatusCode & 2) != 0 ? 2
                : (certificationStatusCode & 4) != 0 ? 4
                : (certificationStatusCode & 8) != 0 ? 8 : 0;
    }

    public static int judgeOrganizationStatus(int certificationStatusCode) {
        // Same order for organization bits; for 68 this returns 64, since 16 and 32 are clear, and
        // bits 1 to 8 are ignored.
        return (certificationStatusCode & 16) != 0 ? 16
                : (certificationStatusCode & 32) != 0 ? 32
                : (certificationStatusCode & 64) != 0 ? 64
                : (certificationStatusCode & 128) != 0 ? 128 : 0;
    }
}
