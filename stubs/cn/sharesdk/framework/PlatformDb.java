// Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform (always empty here).
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId, userName, userIcon, userGender;

    void clear() {
        userId = userName = userIcon = userGender = null;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getUserIcon() { return userIcon; }
    public String getUserGender() { return userGender; }
}
