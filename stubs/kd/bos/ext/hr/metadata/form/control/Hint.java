// Stand-in for the host platform: a hint panel showing prompts.
package kd.bos.ext.hr.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Hint extends Control {

    private final Map<Long, String> contents = new LinkedHashMap<>();

    public void setContent(Long promptId, String content) {
        contents.put(promptId, content);
        fact("hint " + getKey() + " " + promptId + " = " + content);
    }

    public Map<Long, String> getContents() {
        return contents;
    }
}
