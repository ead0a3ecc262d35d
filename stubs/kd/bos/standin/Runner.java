// Stand-in for the host platform: the runner; it loads data, opens a form and performs the user's actions, printing what the plug-ins did.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;

/**
 * Usage: [--data FILE]... [--status ADDNEW|EDIT|VIEW] [--pk ID] [-f ACTIONS_FILE] FORM [PARAMS_JSON] [ACTION]...
 * <p>
 * Actions (FORM is a form id; the newest open view of that form acts): click FORM KEY · item FORM
 * TOOLBAR ITEM [JSON] · set FORM FIELD VALUE · tips FORM KEY · rowclick FORM ENTRY ROW · f7 FORM
 * FIELD · pick FORM ROW... · op FORM OPERATION · callback FORM NAME · custom FORM KEY EVENT JSON ·
 * close FORM
 */
public class Runner {

    private static final Map<FormView, Boolean> CHANGED = new HashMap<>();

    public static void main(String[] args) throws IOException {
        List<String> positional = new ArrayList<>();
        String status = null;
        String pk = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data":
                    DataStore.get().loadFile(args[++i]);
                    break;
                case "--status":
                    status = args[++i];
                    break;
                case "--pk":
                    pk = args[++i];
                    break;
                case "-f":
                    Files.readAllLines(Paths.get(args[++i]), StandardCharsets.UTF_8).stream()
                            .filter(line -> !line.trim().isEmpty() && !line.startsWith("#")).forEach(positional::add);
                    break;
                default:
                    positional.add(args[i]);
            }
        }
        if (positional.isEmpty()) {
            System.err.println("usage: [--data FILE]... [--status S] [--pk ID] [-f ACTIONS] FORM [PARAMS_JSON] [ACTION]...");
            System.exit(2);
        }
        String params = positional.size() > 1 && positional.get(1).trim().startsWith("{") ? positional.remove(1) : null;
        System.out.println("> open " + positional.get(0) + (params == null ? "" : " " + params));
        open(positional.get(0), params, status, pk);
        print();
        for (String action : positional.subList(1, positional.size())) {
            System.out.println("> " + action);
            act(action);
            print();
        }
    }

    /** Opens the first form, as the host does for a user. */
    public static FormView open(String formId, String paramsJson, String status, Object pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (paramsJson != null) {
            parameter.setCustomParams(JSON.parseObject(paramsJson));
        }
        if (status != null) {
            parameter.setStatus(OperationStatus.valueOf(status));
        }
        if (pk != null) {
            parameter.setPkId(Long.valueOf(pk.toString()));
        }
        return FormView.open(parameter, null);
    }

    /** Performs one action. */
    public static void act(String action) {
        String[] words = action.trim().split("\\s+", 3);
        FormView view = FormView.find(words[1]);
        String rest = words.length > 2 ? words[2] : "";
        String[] parts = rest.split("\\s+", 3);
        switch (words[0]) {
            case "click":
                view.click(rest);
                break;
            case "item":
                view.itemClick(parts[0], parts[1], parts.length > 2 ? JSON.parseObject(parts[2]) : null);
                break;
            case "set":
                String[] fieldValue = rest.split("\\s+", 2);
                view.set(fieldValue[0], fieldValue.length > 1 ? fieldValue[1] : "");
                break;
            case "tips":
                view.tips(rest);
                break;
            case "rowclick":
                view.rowClick(parts[0], Integer.parseInt(parts[1]));
                break;
            case "f7":
                view.openF7(view.getControl(rest));
                break;
            case "pick":
                view.pick(Arrays.stream(rest.split("\\s+")).mapToInt(Integer::parseInt).toArray());
                break;
            case "op":
                view.operate(rest);
                break;
            case "callback":
                view.clientCallBack(rest);
                break;
            case "custom":
                view.customEvent(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
                break;
            case "close":
                view.userClose();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static void print() {
        for (FormView view : FormView.views()) {
            boolean changed = view.getDataModel().getDataEntity() != null && view.getDataModel().isDataChanged();
            if (!view.isClosed() && view.getStatus() != OperationStatus.VIEW && !Boolean.valueOf(changed).equals(CHANGED.get(view))) {
                view.fact("data changed = " + changed);
            }
            CHANGED.put(view, changed);
        }
        FormView.drain().forEach(System.out::println);
    }
}
