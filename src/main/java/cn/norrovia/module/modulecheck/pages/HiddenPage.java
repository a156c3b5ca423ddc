/*
 * Builds the cop debug page: a switch, two spinners for carrier and city, and a template id input.
 * Each control is saved in ul_mc_config under its key as soon as it changes. Spinner entries are
 * "id_name" strings, and only the numeric id before the first underscore is stored.
 */
package cn.norrovia.module.modulecheck.pages;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.norrovia.module.modulecheck.ModuleLayoutCreator;
import cn.norrovia.utils.ConfigStore;
import cn.norrovia.utils.ResourceUtils;

/**
 * Cop debug mode: the switch, carrier and city ("id_name" entries) and template id that CopManager
 * sends with the cop request.
 */
public class HiddenPage extends PageBase {

    @Override
    protected void addRows(Activity activity, LinearLayout page) {
        addSwitchRow(activity, page, ModuleLayoutCreator.ENABLE_COP_DEBUG_MODE, ModuleLayoutCreator.COP_DEBUG_SWITCH, "isCopDebugOpen");
        LinearLayout row = ModuleLayoutCreator.createHorizontalRow(activity);
        row.addView(ModuleLayoutCreator.createLabel(activity, ModuleLayoutCreator.SELECT_CARRIER_AND_CITY_ID));
        // The carrier list is fixed here, while the city list comes from the ul_city_id array
        // resource.
        row.addView(idSpinner(activity, new String[]{"0_未知", "1_移动", "2_联通", "3_电信"}, "copDebugProviderId"));
        row.addView(idSpinner(activity, activity.getResources().getStringArray(
                ResourceUtils.getArrayId(activity, "ul_city_id")), "copDebugCityId"));
        page.addView(row);
        addInputRow(activity, page, ModuleLayoutCreator.INPUT_COP_TEMPLATE_ID, "copDebugTemplateId", "");
    }

    /** A spinner of "id_name" entries keeping the chosen id under key in ul_mc_config. */
    private Spinner idSpinner(final Activity activity, final String[] entries, final String key) {
        Spinner spinner = ModuleLayoutCreator.createSpinner(activity, entries);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // E.g. choosing "2_联通" stores 2; an entry whose part before "_" is not a number
                // makes parseInt throw.
                ConfigStore.getInstance().putInt(activity, MC_CONFIG, key,
                        Integer.parseInt(entries[position].split("_")[0]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        int id = ConfigStore.getInstance().getInt(activity, MC_CONFIG, key, 0);
        for (int i = 0; i < entries.length; i++) {
            // Matching on the id plus "_" keeps a stored 1 from selecting an entry such as "12_x".
            // The loop does not stop, so when several entries match, the last one wins; with no
            // match the selection stays as created.
            if (entries[i].startsWith(id + "_")) {
                spinner.setSelection(i);
            }
        }
        return spinner;
    }
}
