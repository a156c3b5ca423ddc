/*
 * Adds native ad data to an ad object: subclasses fill nativeData, and the ad counts as
 * native-active exactly while that data is non-null.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * An ad whose content the game draws itself from the native data.
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    protected JsonObject nativeData;

    public ULAdvNativeObjectBase(String arg, String adKind, String objectKey) {
        super(arg, adKind, objectKey);
    }

    public abstract void closeNative(JsonObject data);

    public JsonObject getNativeData() {
        return nativeData;
    }

    public boolean isNativeActive() {
        return nativeData != null;
    }
}
