// Stand-in for the form platform's request context: the current user and language, set from the console.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private String userName;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
