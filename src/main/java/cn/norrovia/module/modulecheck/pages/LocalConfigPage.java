package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.modulecheck.ModuleLayoutCreator;

import com.eclipsesource.json.JsonObject;

import java.util.function.Supplier;

/**
 * 本地参数配置: finds the keys containing a word in the local config and the default, remote and
 * effective cop.
 */
public class LocalConfigPage extends PageBase {
    private EditText keyword;
    private TextView result;

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        LinearLayout row = ModuleLayoutCreator.createHorizontalRow(activity);
        keyword = ModuleLayoutCreator.createWeightedEditText(activity, ModuleLayoutCreator.INPUT_PARAM_HINT, 2f);
        row.addView(ModuleLayoutCreator.createLabel(activity, ModuleLayoutCreator.PARAM_KEYWORD));
        row.addView(keyword);
        page.addView(row);
        LinearLayout buttons = ModuleLayoutCreator.createHorizontalRow(activity);
        buttons.addView(searchButton(activity, ModuleLayoutCreator.LOCAL_PARAM_CONFIG, ULConfig::getConfigJson));
        buttons.addView(searchButton(activity, ModuleLayoutCreator.DEFAULT_COP, CopManager::getDefaultCopInfo));
        buttons.addView(searchButton(activity, ModuleLayoutCreator.REMOTE_COP, CopManager::getServerCopInfo));
        buttons.addView(searchButton(activity, ModuleLayoutCreator.EFFECTIVE_COP, CopManager::getCopJsonObject));
        page.addView(buttons);
        result = addText(activity, page, ModuleLayoutCreator.PARAM_CONFIG_HINT);
    }

    private Button searchButton(Activity activity, final String name, final Supplier<JsonObject> source) {
        Button button = ModuleLayoutCreator.createButton(activity, name);
        button.setOnClickListener(v -> {
            StringBuilder text = new StringBuilder(name).append(":\n");
            JsonObject config = source.get();
            if (config != null) {
                for (JsonObject.Member member : config) {
                    if (member.getName().contains(keyword.getText().toString())) {
                        text.append(member.getName()).append(" = ").append(member.getValue()).append("\n");
                    }
                }
            }
            result.setText(text);
        });
        return button;
    }
}
