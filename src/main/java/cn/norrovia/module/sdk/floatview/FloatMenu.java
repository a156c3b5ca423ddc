/*
 * Inflates a menu layout by resource name and lets an ItemBinder first list the item ids, then
 * bind each item view found for them.
 */
package cn.norrovia.module.sdk.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import cn.norrovia.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The float window's menu: inflated from a layout, each listed item bound by the ItemBinder.
 */
public class FloatMenu {

    public interface ItemBinder {
        /** Adds the ids (resource names) of the menu items. */
        void addItems(List<String> itemIds);

        void bind(String itemId, View view);
    }

    static View create(Activity activity, String layoutName, ItemBinder binder) {
        // Inflating with a null root leaves the layout's own root params unused; FloatWindow gives
        // the menu its own params when adding it.
        View menu = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
        if (binder != null) {
            List<String> itemIds = new ArrayList<>();
            binder.addItems(itemIds);
            for (String itemId : itemIds) {
                View item = menu.findViewById(ResourceUtils.getId(activity, itemId));
                // Ids with no view in the layout are skipped without notice, and a null binder
                // leaves the menu unbound.
                if (item != null) {
                    binder.bind(itemId, item);
                }
            }
        }
        return menu;
    }
}
