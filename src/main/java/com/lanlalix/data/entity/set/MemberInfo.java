/*
 * Serializable user profile carrying account data, guest registration fields and two navigation
 * flags. Two helpers turn the first-login string and the phone-binding number into booleans for
 * callers.
 */
package com.lanlalix.data.entity.set;

import java.io.Serializable;

public class MemberInfo implements Serializable {
    public String avatar;
    public String userSex;
    public String email;
    public String userAddress;

    //游客登陆的注册信息
    public String localHeaer;
    public String nickName;
    public String company;
    public String position;

    public int userId;
    public String username;
    public String userTrueName;
    public String userBirthday;
    public String userQQ;
    public String money;
    public int gold;
    public String userAuth;
    public String userIsOneLogin; //是否是第一次登陆 1第一次 0不是第一次
    public String mobile;
    public int mobileAuth;//是否绑定手机 1绑定
    public String inviteCode;
    public boolean isJump;  //游客登陆,用户登陆标记
    public boolean isExitApp; //退出应用标记

    /**
     * Builds a flags-only instance; every profile field stays null or zero.
     */
    public MemberInfo(boolean isJump) {
        this.isJump = isJump;
    }

    public MemberInfo(boolean isJump, boolean isExitApp) {
        this.isJump = isJump;
        this.isExitApp = isExitApp;
    }

    /**
     * Fills only the guest registration fields, so userIsOneLogin stays null and mobileAuth stays
     * 0: isNeedAddInfo then returns false and isBindPhoneInfo returns true.
     */
    public MemberInfo(String localHeaer, String nickname, String company, String position, String email, String address) {
        this.localHeaer = localHeaer;
        this.nickName = nickname;
        this.company = company;
        this.position = position;
        this.email = email;
        this.userAddress = address;
    }

    /**
     * True only for the exact string "1"; null, "0" or any other value give false.
     */
    public boolean isNeedAddInfo(){
        return "1".equals(userIsOneLogin);
    }

    /**
     * Returns true when mobileAuth is 0, so true means no phone is bound yet; any nonzero value,
     * not just 1, gives false.
     */
    public boolean isBindPhoneInfo(){
        return mobileAuth==0;
    }
}
