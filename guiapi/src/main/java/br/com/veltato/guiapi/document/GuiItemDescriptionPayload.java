/*
 * An item description carried as one line of document text: the item stack held as a class_2487
 * tag, as in GuiItemIcon, plus the width at which the client wraps the description lines. encode
 * makes the line that server code puts into a text node or a message popup line; decode turns it
 * back, and resolve rebuilds the stack with the client's class_7874 registries. The line starts
 * with control characters that ordinary text does not hold, so it cannot be mistaken for text.
 */
package br.com.veltato.guiapi.document;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_7225;

public record GuiItemDescriptionPayload(
    class_2487 stackTag,
    int wrap
) {

    public static final int DEFAULT_WRAP = 40;

    private static final String PREFIX = "\u0001cbbr_guiapi:item_description\u0002";
    private static final char SEPARATOR = '\u0002';

    public GuiItemDescriptionPayload {
        stackTag = stackTag == null ? new class_2487() : stackTag.method_10553();
    }

    /**
     * An empty stack gives an empty tag, which resolves to the empty stack and so hides the text
     * node on the client.
     */
    public static String encode(class_1799 stack, class_7225.class_7874 registries, int wrap) {
        GuiItemIcon icon = GuiItemIcon.of(stack, registries);
        return PREFIX + wrap + SEPARATOR + icon.stackTag().method_10714();
    }

    public static String encode(class_1799 stack, class_7225.class_7874 registries) {
        return encode(stack, registries, DEFAULT_WRAP);
    }

    public static boolean isEncoded(String line) {
        return line != null && line.startsWith(PREFIX);
    }

    /**
     * Null when the line is not a payload, or when its wrap or its tag cannot be read.
     */
    public static GuiItemDescriptionPayload decode(String line) {
        if (!isEncoded(line)) {
            return null;
        }
        int separator = line.indexOf(SEPARATOR, PREFIX.length());
        if (separator < 0) {
            return null;
        }
        try {
            int wrap = Integer.parseInt(line.substring(PREFIX.length(), separator));
            return new GuiItemDescriptionPayload(class_2522.method_10718(line.substring(separator + 1)), wrap);
        } catch (Exception exception) {
            return null;
        }
    }

    public class_1799 resolve(class_7225.class_7874 registries) {
        return new GuiItemIcon(stackTag, GuiItemIcon.DEFAULT_SIZE).resolve(registries);
    }
}
