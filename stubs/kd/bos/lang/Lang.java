// Stand-in for the form platform's language enum: the languages the console can set.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The current language. */
    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
