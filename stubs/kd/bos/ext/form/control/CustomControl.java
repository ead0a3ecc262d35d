// Stand-in for the host platform: a custom client control fed with data.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public void setData(Object data) {
        this.data = data;
        fact("data " + getKey() + " = " + JSON.toJSONString(data));
    }

    public Object getData() {
        return data;
    }
}
