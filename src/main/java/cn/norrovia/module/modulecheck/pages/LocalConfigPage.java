/*
 * Builds a search page over four JSON configs: the local config from ULConfig, and the default,
 * server and effective cop from CopManager. Each button both names its source and selects it. A
 * click lists the members of that source whose names contain the keyword, replacing the previous
 * result.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.CopManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.modulecheck.ModuleLayoutCreator;

import com.eclipsesource.json.JsonObject;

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
        buttons.addView(searchButton(activity, ModuleLayoutCreator.LOCAL_PARAM_CONFIG));
        buttons.addView(searchButton(activity, ModuleLayoutCreator.DEFAULT_COP));
        buttons.addView(searchButton(activity, ModuleLayoutCreator.REMOTE_COP));
        buttons.addView(searchButton(activity, ModuleLayoutCreator.EFFECTIVE_COP));
        page.addView(buttons);
        result = addText(activity, page, ModuleLayoutCreator.PARAM_CONFIG_HINT);
    }

    /**
     * The button's text is also the value that source() maps to a config, so the labels and that
     * mapping must stay in step.
     */
    private Button searchButton(Activity activity, final String name) {
        Button button = ModuleLayoutCreator.createButton(activity, name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder text = new StringBuilder(name).append(":\n");
                JsonObject config = source(name);
                // A null config leaves only the heading line.
                if (config != null) {
                    for (JsonObject.Member member : config) {
                        // The keyword is read at each click and matched case-sensitively as a
                        // substring; an empty keyword lists every member, since every string
                        // contains the empty string.
                        if (member.getName().contains(keyword.getText().toString())) {
                            // Values print in JSON form, so a string value keeps its quotes, e.g.
                            // key = "abc".
                            text.append(member.getName()).append(" = ").append(member.getValue()).append("\n");
                        }
                    }
                }
                result.setText(text);
            }
        });
        return button;
    }

    private static JsonObject source(String name) {
        if (ModuleLayoutCreator.LOCAL_PARAM_CONFIG.equals(name)) {
            return ULConfig.getConfigJson();
        } else if (ModuleLayoutCreator.DEFAULT_COP.equals(name)) {
            return CopManager.getDefaultCopInfo();
        } else if (ModuleLayoutCreator.REMOTE_COP.equals(name)) {
            return CopManager.getServerCopInfo();
        }
        // Any name not matched above, which here means only EFFECTIVE_COP, falls through to the
        // effective cop.
        return CopManager.getCopJsonObject();
    }
}
