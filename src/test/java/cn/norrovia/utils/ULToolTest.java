/*
 * Checks the ULTool helpers: the bound on used memory, an AES hex round trip when the hex comes
 * out short, a JSON merge that replaces a string with an object, and a weighted pick of strings.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared helpers of ULTool whose results the modules would rely on. */
@RunWith(RobolectricTestRunner.class)
public class ULToolTest {
    @Test
    public void usedMemoryIsAllocatedLessFree() {
        assertTrue(ULTool.getUsedMemory() <= Runtime.getRuntime().totalMemory());
    }

    @Test
    public void aesHexWithLeadingZeroBytesStrippedStillDecrypts() {
        String key = "0123456789abcdef";
        int i = 0;
        while (ULTool.aesEncryptHex("text" + i, key).length() > 30) i++;
        assertEquals("text" + i, ULTool.aesDecryptHex(ULTool.aesEncryptHex("text" + i, key), key));
    }

    @Test
    public void mergeReplacesAStringWithTheMastersObject() {
        JsonObject slave = new JsonObject().add("o", "text");
        ULTool.mergeJsonObjects(new JsonObject().add("o", new JsonObject().add("k", 1)), slave, true);
        assertEquals(1, slave.get("o").asObject().get("k").asInt());
    }

    @Test
    public void rateListOfStringsFallsBackToARandomPick() {
        JsonArray src = new JsonArray().add("a").add("b");
        String picked = ULTool.pickWeightedString(src, new JsonArray().add("50").add("50"), "none");
        assertTrue(picked, "a".equals(picked) || "b".equals(picked));
    }
}
