/*
 * Holds timed HUD messages until their deadline and gives static helpers that stack popups per
 * anchor. Callers pass one nanosecond clock to both add and activeMessages; while drawing, they
 * share one offsets map and call currentStackOffset, then advanceStack, for each message.
 */
package br.com.veltato.guiapi.runtime;

import br.com.veltato.guiapi.document.GuiHudMessage;
import br.com.veltato.guiapi.document.GuiMessagePopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class GuiHudMessageQueue {
  private final List<Entry> entries = new ArrayList<>();

  public void add(GuiHudMessage message, long nowNanos) {
    GuiHudMessage safeMessage = Objects.requireNonNull(message, "message");
    // Popups that are not visible are never queued.
    if (!safeMessage.popup().visible()) {
      return;
    }
    // For example, 1500 ms becomes 1_500_000_000 ns.
    long durationNanos = safeMessage.popup().durationMs() * 1_000_000L;
    entries.add(new Entry(safeMessage, nowNanos + durationNanos));
  }

  public List<Entry> activeMessages(long nowNanos) {
    // An entry expires at exactly its deadline. Expired entries are removed only here.
    entries.removeIf(entry -> entry.expiresAtNanos() <= nowNanos);
    return List.copyOf(entries);
  }

  public void clear() {
    entries.clear();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  public static int currentStackOffset(Map<GuiMessagePopup.Anchor, Integer> offsets, GuiMessagePopup.Anchor anchor) {
    Objects.requireNonNull(offsets, "offsets");
    Objects.requireNonNull(anchor, "anchor");
    return offsets.getOrDefault(anchor, 0);
  }

  public static void advanceStack(
    Map<GuiMessagePopup.Anchor, Integer> offsets,
    GuiMessagePopup.Anchor anchor,
    int messageHeight,
    int gap
  ) {
    int offset = currentStackOffset(offsets, anchor);
    // A negative height or gap counts as zero, so an offset never shrinks.
    offsets.put(anchor, offset + Math.max(0, messageHeight) + Math.max(0, gap));
  }

  public record Entry(GuiHudMessage message, long expiresAtNanos) {
    public Entry {
      Objects.requireNonNull(message, "message");
    }
  }
}
