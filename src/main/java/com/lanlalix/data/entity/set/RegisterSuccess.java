/*
 * Serializable result carrying member data after registration or password reset; the constructor
 * leaves codeType at its default of 0.
 */
package com.lanlalix.data.entity.set;

import java.io.Serializable;

public class RegisterSuccess implements Serializable {

    public boolean isRegister;
    public MemberInfo memberInfo;
    public int codeType; //区分注册,还是忘记密码

    public RegisterSuccess(boolean isRegister, MemberInfo memberInfo) {
        this.isRegister = isRegister;
        this.memberInfo = memberInfo;
    }
}
