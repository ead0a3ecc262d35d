// Stand-in for the host platform: the current request's user and language.
package kd.bos.context;

import kd.bos.standin.Lang;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    /**
     * In this stub the user id comes from the system property standin.user, or 1 when it is unset,
     * instead of from the signed-in session as on the platform.
     */
    private long currUserId = Long.getLong("standin.user", 1L);

    private final Lang lang = new Lang(System.getProperty("standin.lang", "zh_CN"));

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return lang;
    }
}
