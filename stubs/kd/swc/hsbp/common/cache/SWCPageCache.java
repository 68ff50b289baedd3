// Stand-in for the salary base library's page cache: values of any type, kept as JSON in the page cache.
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class SWCPageCache {

    private final IFormView view;

    public SWCPageCache(IFormView view) {
        this.view = view;
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, JSON.toJSONString(value));
    }

    public Object get(String key, Class<?> type) {
        String value = view.getPageCache().get(key);
        return value == null ? null : JSON.parseObject(value, type);
    }
}
