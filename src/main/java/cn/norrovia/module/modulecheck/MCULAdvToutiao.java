/*
 * Configures the shared ad test panel for Toutiao. It supplies the callback event, the title, the
 * platform name used in show event names, and the ULAdvToutiao class name that prefixes ID
 * lookups; onPress then fills in the spinner's display names and their type keys.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvToutiao;

import java.util.HashMap;

public class MCULAdvToutiao extends MCULAdvBase {

    /**
     * MCULManager creates modules through getConstructor().newInstance(), so this public
     * no-argument constructor is required.
     */
    public MCULAdvToutiao() {
    }

    @Override
    public String getCallbackEvent() {
        return "eventShowToutiaoAdvCallBack";
    }

    @Override
    public String getAdvClassName() {
        return ULAdvToutiao.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return "csj广告";
    }

    @Override
    public String getPlatformName() {
        // Spliced into show event names, for example "Video" gives "eventShowToutiaoVideoAdv".
        return "Toutiao";
    }

    @Override
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onPress() {
        // The first entry "默认" is the placeholder the base class treats as no choice, and each
        // name needs a key in the map below.
        String[] selectAdNames = new String[] {
                "默认",
                "新插屏",
                "新插屏（视频）",
                "视频",
                "横幅",
                "原生插屏",
                "原生横幅",
                "原生嵌入",
                "原生Fake插屏",
                "原生Fake横幅",
                "原生Fake嵌入"};
        HashMap<String, String> nameToKeyMap = new HashMap<>();
        nameToKeyMap.put("默认", "default");
        nameToKeyMap.put("新插屏", "Inter");
        nameToKeyMap.put("新插屏（视频）", "InterVideo");
        nameToKeyMap.put("视频", "Video");
        nameToKeyMap.put("横幅", "Banner");
        nameToKeyMap.put("原生插屏", "NativeInter");
        nameToKeyMap.put("原生横幅", "NativeBanner");
        nameToKeyMap.put("原生嵌入", "NativeEmbed");
        nameToKeyMap.put("原生Fake插屏", "NativeFakeInter");
        nameToKeyMap.put("原生Fake横幅", "NativeFakeBanner");
        nameToKeyMap.put("原生Fake嵌入", "NativeFakeEmbed");
        setModuleNames(selectAdNames);
        setNameToKeyMap(nameToKeyMap);
    }

    /**
     * Intentionally left empty for this platform.
     */
    @Override
    public void onDismiss() {

    }
}
