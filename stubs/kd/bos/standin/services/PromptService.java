// Stand-in for the host platform: the prompt service: a form hint's prompts (hrcs_prompt), those with a condition only when the data meets it.
package kd.bos.standin.services;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class PromptService {

    public Map<Long, String> queryPromptIdAndContent(String entityName, String hintKey, DynamicObject data) {
        Map<Long, String> prompts = new LinkedHashMap<>();
        DataStore.get().query("hrcs_prompt", new QFilter("formnum", "=", entityName), new QFilter("hintkey", "=", hintKey))
                .stream()
                .filter(prompt -> prompt.get("field") == null || new QFilter(prompt.getString("field"), "=", prompt.get("value")).test(data))
                .forEach(prompt -> prompts.put(prompt.getLong("id"), prompt.getString("content")));
        return prompts;
    }
}
