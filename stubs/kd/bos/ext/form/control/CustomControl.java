// Stand-in for the form platform's custom control: the data the page sends to its client-side component.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public void setData(Object data) {
        this.data = data;
        show("data " + getKey() + " " + JSON.toJSONString(data));
    }

    public Object getData() {
        return data;
    }
}
