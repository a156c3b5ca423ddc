/*
 * Base of the debug panel pages: buildView makes a full-size vertical page with a back button,
 * then calls the subclass addRows for the page's own rows. The static helpers add a text view that
 * fills the remaining space, a switch row and an input row. The switch and input rows load their
 * starting value from ul_mc_config and write every change straight back under their key.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.module.modulecheck.ModuleLayoutCreator;
import cn.norrovia.utils.ConfigStore;

/**
 * A page over the debug panel: a back button that removes it, then the page's rows.
 */
public abstract class PageBase {
    /**
     * The preferences file shared by the switches and inputs of all pages.
     */
    protected static final String MC_CONFIG = "ul_mc_config";

    public View buildView(Activity activity) {
        final LinearLayout page = ModuleLayoutCreator.createBlackVerticalLayout(activity);
        // The params are FrameLayout ones that fill both ways, so the page covers its parent when
        // added to a FrameLayout.
        page.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button back = ModuleLayoutCreator.createWeightedButton(activity, "返回",
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Back removes the page from its parent; the page must still be attached when the button
        // is pressed, since its parent is cast and used.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        });
        page.addView(back);
        // Rows go below the back button, in the order addRows adds them.
        addRows(activity, page);
        return page;
    }

    protected abstract void addRows(Activity activity, LinearLayout page);

    /** A scrollable text filling the rest of the page. */
    protected static TextView addText(Activity activity, LinearLayout page, String text) {
        // A height of 0 with weight 1 makes the text take the space left over by the other rows.
        TextView view = ModuleLayoutCreator.createSelectableTextView(activity, text,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        page.addView(view);
        return view;
    }

    /** A label and a switch kept under key in ul_mc_config. */
    protected static Switch addSwitchRow(final Activity activity, LinearLayout page, String label,
                                         String switchLabel, final String key) {
        LinearLayout row = ModuleLayoutCreator.createHorizontalRow(activity);
        Pair<FrameLayout, Switch> pair = ModuleLayoutCreator.createLabeledSwitchRow(activity, switchLabel, 1f);
        // The stored value is set before the listener is attached, so loading it does not write it
        // back.
        pair.second.setChecked(ConfigStore.getInstance().getBoolean(activity, MC_CONFIG, key, false));
        pair.second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ConfigStore.getInstance().putBoolean(activity, MC_CONFIG, key, checked);
            }
        });
        row.addView(ModuleLayoutCreator.createLabel(activity, label));
        row.addView(pair.first);
        page.addView(row);
        return pair.second;
    }

    /** A label and an input kept under key in ul_mc_config. */
    protected static EditText addInputRow(final Activity activity, LinearLayout page, String label,
                                          final String key, String def) {
        LinearLayout row = ModuleLayoutCreator.createHorizontalRow(activity);
        EditText edit = ModuleLayoutCreator.createWeightedEditText(activity, label, 2f);
        // The stored text, or def when none is stored, is set before the watcher is added, so def
        // is saved only once the user edits the field.
        edit.setText(ConfigStore.getInstance().getString(activity, MC_CONFIG, key, def));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit saves the whole text at once, with no separate confirm step.
                ConfigStore.getInstance().putString(activity, MC_CONFIG, key, s.toString());
            }
        });
        row.addView(ModuleLayoutCreator.createLabel(activity, label));
        row.addView(edit);
        page.addView(row);
        return edit;
    }
}
