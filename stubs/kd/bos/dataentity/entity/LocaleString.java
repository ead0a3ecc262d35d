// Stand-in for the host platform: a text per language, written as {zh_CN=...}.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().getLangTag(), value);
    }

    public String getLocaleValue() {
        return get(RequestContext.get().getLang().getLangTag());
    }
}
