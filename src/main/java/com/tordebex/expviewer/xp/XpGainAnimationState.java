/*
 * Tracks changes in the player's experience and turns them into short-lived notification lines, a
 * bounded history and running session totals, all held in one shared instance. onExperienceUpdate
 * compares each new total against a stored baseline. Increases become GAIN lines, and decreases
 * become spend lines only when the caller flags an enchant spend, or an anvil spend that
 * captureRepairs has already classified. captureRepairs also records the damage value of each
 * inventory slot and emits mending lines when that damage drops on an item for which hasMending
 * reports a level above zero. getActiveLines trims and expires lines before copying them, and
 * snapshots export and restore the history and stats.
 */
package com.tordebex.expviewer.xp;

import com.tordebex.expviewer.config.ExpViewerConfig;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1890;

public final class XpGainAnimationState {
    private static final XpGainAnimationState INSTANCE = new XpGainAnimationState();
    /**
     * prune drops a line once more than this many ms have passed since its creation, so a line
     * created at 1000 stays through 4000 and goes from 4001.
     */
    private static final long LINE_LIFETIME_MS = 3000L;
    /**
     * Maximum history size when performanceMode is off; trimHistory removes the oldest entries
     * first.
     */
    private static final int HISTORY_LIMIT_NORMAL = 240;
    private static final int HISTORY_LIMIT_PERFORMANCE = 80;
    /**
     * Resolved once at class load and null if the lookup fails, which makes hasMending always
     * return false.
     */
    private static final Object MENDING_REF = resolveMendingRef();
    /**
     * Declared after MENDING_REF so the static initializer has already resolved it, letting this
     * lookup filter candidates by its type.
     */
    private static final Method ENCHANTMENT_LEVEL_METHOD = resolveEnchantmentLevelMethod();

    /**
     * Visible lines, oldest at the front, with ids ascending.
     */
    private final ArrayDeque<GainLine> lines = new ArrayDeque<>();
    /**
     * Oldest entry at the front, because recordHistory appends at the end and trimHistory removes
     * from the front.
     */
    private final ArrayDeque<HistoryEntry> history = new ArrayDeque<>();
    /**
     * Keyed by "main:i", "armor:n" or "offhand:0", so a repair is measured between two captures of
     * the same slot.
     */
    private final Map<String, SlotSnapshot> snapshots = new HashMap<>();
    /**
     * MIN_VALUE means there is no baseline yet, so the first update only stores the values and
     * emits nothing.
     */
    private int lastTotalExperience = Integer.MIN_VALUE;
    private int lastLevel = Integer.MIN_VALUE;
    private long nextLineId = 1L;
    /**
     * Set by captureAnvilRepairKind and used by the next anvil spend only; cleared whenever the
     * current screen is not a class_471.
     */
    private NotificationKind pendingAnvilRepairKind;
    /**
     * -1 means no session yet; the first onExperienceUpdate stamps it.
     */
    private long sessionStartMs = -1L;
    private int sessionGainTotal;
    private int sessionSpendTotal;
    /**
     * Sum of gain amounts since the last recorded spend.
     */
    private int currentGainStreak;
    private int bestGainStreak;
    private int largestGain;
    private int largestSpend;

    private XpGainAnimationState() {
    }

    public static XpGainAnimationState getInstance() {
        return INSTANCE;
    }

    /**
     * Example: with a baseline of 100 points at level 5, a call with 60 points at level 3 and
     * enchantSpend set gives spent = 5 - 3 = 2 and an ENCHANT_SPEND line of 2. A decrease with
     * neither flag set, or with anvilSpend set but no pending kind, emits nothing, but it still
     * moves the baseline.
     */
    public void onExperienceUpdate(int totalExperience, int experienceLevel, boolean enchantSpend, boolean anvilSpend, long nowMs) {
        if (sessionStartMs < 0L) sessionStartMs = nowMs;
        if (lastTotalExperience != Integer.MIN_VALUE) {
            int delta = totalExperience - lastTotalExperience;
            if (delta > 0) {
                addLine(delta, NotificationKind.GAIN, nowMs);
                recordHistory(delta, NotificationKind.GAIN, true, nowMs);
            } else if (delta < 0) {
                // Spending is reported in levels, not raw experience points
                int spent = Math.max(1, lastLevel == Integer.MIN_VALUE ? 0 : Math.max(0, lastLevel - experienceLevel));
                // If points fell without the level dropping, or there was no previous level, spent
                // is still 1 because of the Math.max(1, ...).
                if (enchantSpend) {
                    addLine(spent, NotificationKind.ENCHANT_SPEND, nowMs);
                    recordHistory(spent, NotificationKind.ENCHANT_SPEND, false, nowMs);
                } else if (anvilSpend && pendingAnvilRepairKind != null) {
                    addLine(spent, pendingAnvilRepairKind, nowMs);
                    recordHistory(spent, pendingAnvilRepairKind, false, nowMs);
                    // Cleared so one captured repair is used for only one spend.
                    pendingAnvilRepairKind = null;
                }
            }
        }
        // Updated on every call, including ignored decreases, so the next delta is measured from
        // these values.
        lastTotalExperience = totalExperience;
        lastLevel = experienceLevel;
        prune(nowMs);
    }

    /**
     * A null player returns before the pending anvil kind is touched. Otherwise every inventory
     * slot is passed through captureStack, so mending is detected from changes between consecutive
     * calls.
     */
    public void captureRepairs(net.minecraft.class_746 player, net.minecraft.class_437 screen, long nowMs) {
        if (player == null) return;
        if (screen instanceof net.minecraft.class_471) {
            captureAnvilRepairKind(player);
        } else {
            pendingAnvilRepairKind = null;
        }
        net.minecraft.class_1661 inventory = player.method_31548();
        // Reads public static int fields of class_1661 by name, falling back to 36 and 40 when
        // they are absent.
        int mainSize = getInventoryStaticInt("MAIN_SIZE", 36);
        int offHandSlot = getInventoryStaticInt("OFF_HAND_SLOT", 40);
        // The four armor slots follow directly after the main inventory
        int armorStart = mainSize;
        // With mainSize 36, slots 36 to 39 map to armor:0 to armor:3.
        int armorEnd = armorStart + 4;
        int size = inventory.method_5439();
        for (int i = 0; i < size; i++) {
            net.minecraft.class_1799 stack = inventory.method_5438(i);
            // The off-hand check comes first, so it wins if that slot falls inside the armor
            // range.
            if (i == offHandSlot) captureStack("offhand:0", stack, false, nowMs);
            else if (i >= armorStart && i < armorEnd) captureStack("armor:" + (i - armorStart), stack, true, nowMs);
            else captureStack("main:" + i, stack, false, nowMs);
        }
    }

    private static int getInventoryStaticInt(String name, int fallback) {
        try {
            java.lang.reflect.Field field = net.minecraft.class_1661.class.getField(name);
            return field.getInt(null);
        } catch (ReflectiveOperationException ignored) {
            return fallback;
        }
    }

    /**
     * Classifies a repair only when the handler is a class_1706 with at least three slots. Slots 0
     * and 2 must hold non-empty stacks that pass method_7963, of the same item, and the slot 2
     * damage must be lower. For example, left damage 120 and right damage 40 qualifies. Early
     * returns leave any earlier classification in place.
     */
    private void captureAnvilRepairKind(net.minecraft.class_746 player) {
        net.minecraft.class_1703 handler = player.field_7512;
        if (!(handler instanceof net.minecraft.class_1706)) return;
        if (handler.field_7761.size() < 3) return;
        net.minecraft.class_1799 left = handler.method_7611(0).method_7677();
        net.minecraft.class_1799 right = handler.method_7611(2).method_7677();
        if (left.method_7960() || right.method_7960() || !left.method_7963() || !right.method_7963()) return;
        if (left.method_7909() != right.method_7909()) return;
        if (right.method_7919() >= left.method_7919()) return;
        pendingAnvilRepairKind = isArmorItem(right.method_7909()) ? NotificationKind.ANVIL_ARMOR : NotificationKind.ANVIL_TOOL;
    }

    /**
     * Trims first because the configured limit may have shrunk since the last add. Returns a copy,
     * so later changes to lines do not show in the caller's list.
     */
    public List<GainLine> getActiveLines(long nowMs) {
        trimToConfiguredLimit();
        prune(nowMs);
        return new ArrayList<>(lines);
    }

    /**
     * Also drops the experience baseline, so the next onExperienceUpdate emits nothing.
     */
    public void clear() {
        lines.clear();
        history.clear();
        snapshots.clear();
        pendingAnvilRepairKind = null;
        lastTotalExperience = Integer.MIN_VALUE;
        lastLevel = Integer.MIN_VALUE;
        nextLineId = 1L;
        sessionStartMs = -1L;
        sessionGainTotal = 0;
        sessionSpendTotal = 0;
        currentGainStreak = 0;
        bestGainStreak = 0;
        largestGain = 0;
        largestSpend = 0;
    }

    /**
     * Staggered timestamps keep the five lines in a fixed order. No history or stats are recorded,
     * and a configured limit below five trims the oldest.
     */
    public void debugPushAll(long nowMs) {
        clear();
        addLine(14, NotificationKind.GAIN, nowMs);
        addLine(1, NotificationKind.MENDING_ARMOR, nowMs + 1);
        addLine(1, NotificationKind.MENDING_TOOL, nowMs + 2);
        addLine(3, NotificationKind.ENCHANT_SPEND, nowMs + 3);
        addLine(2, NotificationKind.ANVIL_ARMOR, nowMs + 4);
    }

    public void debugPushSingle(NotificationKind kind, long nowMs) {
        // GAIN lines use 14 and every other kind uses 2.
        int amount = kind == NotificationKind.GAIN ? 14 : 2;
        addLine(amount, kind, nowMs);
    }

    /**
     * Empty stacks and stacks failing method_7963 lose their snapshot. Outside the armor slots,
     * armor items also lose it. Otherwise the snapshot is replaced on every call, and a line is
     * emitted only when the item id is unchanged and the damage fell.
     */
    private void captureStack(String key, net.minecraft.class_1799 stack, boolean armorLike, long nowMs) {
        if (stack.method_7960() || !stack.method_7963()) {
            snapshots.remove(key);
            return;
        }
        if (!armorLike && !isToolOrUtility(stack)) {
            snapshots.remove(key);
            return;
        }
        SlotSnapshot previous = snapshots.get(key);
        SlotSnapshot current = SlotSnapshot.from(stack);
        snapshots.put(key, current);
        if (previous == null) return;
        if (previous.itemId != current.itemId) return;
        // Example: damage going from 50 to 45 gives damageRepaired = 5 and restoredXp = (5 + 1) /
        // 2 = 3.
        int damageRepaired = previous.damage - current.damage;
        if (damageRepaired <= 0) return;
        if (!hasMending(stack)) return;
        // Mending repairs two durability points per experience point
        int restoredXp = Math.max(1, (damageRepaired + 1) / 2);
        addLine(restoredXp, armorLike ? NotificationKind.MENDING_ARMOR : NotificationKind.MENDING_TOOL, nowMs);
    }

    /**
     * Any non-armor item qualifies, which keeps armor pieces in the main slots from being tracked.
     */
    private boolean isToolOrUtility(net.minecraft.class_1799 stack) {
        return !isArmorItem(stack.method_7909());
    }

    /**
     * Walks the whole superclass chain, so subclasses of a matching class also count; a null item
     * returns false.
     */
    private static boolean isArmorItem(net.minecraft.class_1792 item) {
        if (item == null) return false;
        Class<?> current = item.getClass();
        while (current != null) {
            String simpleName = current.getSimpleName();
            String fullName = current.getName();
            if ("ArmorItem".equals(simpleName)) return true;
            if ("net.minecraft.item.ArmorItem".equals(fullName)) return true;
            if ("net.minecraft.item.equipment.ArmorItem".equals(fullName)) return true;
            if ("net.minecraft.class_1738".equals(fullName)) return true;
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * Any reflective failure or a non-Number result is treated as no enchantment.
     */
    private boolean hasMending(net.minecraft.class_1799 stack) {
        if (MENDING_REF == null || ENCHANTMENT_LEVEL_METHOD == null) return false;
        try {
            Object result = ENCHANTMENT_LEVEL_METHOD.invoke(null, MENDING_REF, stack);
            if (!(result instanceof Number number)) return false;
            return number.intValue() > 0;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static Object resolveMendingRef() {
        try {
            Class<?> cls = Class.forName("net.minecraft.class_1893");
            return cls.getField("field_9101").get(null);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * This takes the first public method_8225 (getLevel) with two parameters whose second accepts
     * class_1799 and, when MENDING_REF is known, whose first accepts its type. It returns null if
     * none match.
     */
    private static Method resolveEnchantmentLevelMethod() {
        for (Method method : class_1890.class.getMethods()) {
            if (!"method_8225".equals(method.getName())) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 2) continue;
            if (!net.minecraft.class_1799.class.isAssignableFrom(params[1])) continue;
            if (MENDING_REF != null && !params[0].isAssignableFrom(MENDING_REF.getClass())) continue;
            return method;
        }
        return null;
    }

    /**
     * Non-positive amounts are ignored. Ids grow by one per accepted line, and clear resets them
     * to 1.
     */
    private void addLine(int amount, NotificationKind kind, long nowMs) {
        if (amount <= 0) return;
        lines.addLast(new GainLine(nextLineId++, amount, kind, nowMs));
        trimToConfiguredLimit();
    }

    /**
     * Stops at the first line still within its lifetime, so lines behind it are not checked even
     * if they are older.
     */
    private void prune(long nowMs) {
        while (!lines.isEmpty()) {
            GainLine first = lines.peekFirst();
            if (first == null) return;
            if (nowMs - first.createdAtMs <= LINE_LIFETIME_MS) return;
            lines.removeFirst();
        }
    }

    public static long getLineLifetimeMs() {
        return LINE_LIFETIME_MS;
    }

    private void trimToConfiguredLimit() {
        int limit = ExpViewerConfig.clampLineCount(ExpViewerConfig.get().maxNotificationLines);
        while (lines.size() > limit) lines.removeFirst();
    }

    /**
     * Walks from the newest entry and returns at most max(1, limit) fresh copies, so a limit of 0
     * still yields one entry when history is not empty.
     */
    public List<HistoryEntry> getHistoryEntries(int limit) {
        int safeLimit = Math.max(1, limit);
        ArrayList<HistoryEntry> out = new ArrayList<>(Math.min(history.size(), safeLimit));
        for (Iterator<HistoryEntry> it = history.descendingIterator(); it.hasNext() && out.size() < safeLimit; ) {
            HistoryEntry entry = it.next();
            HistoryEntry copy = new HistoryEntry();
            copy.timestampMs = entry.timestampMs;
            copy.amount = entry.amount;
            copy.kind = entry.kind;
            copy.gain = entry.gain;
            out.add(copy);
        }
        return out;
    }

    /**
     * Before any update, the start is nowMs and the duration is 0.
     */
    public SessionStats getSessionStats(long nowMs) {
        SessionStats stats = new SessionStats();
        stats.sessionStartMs = sessionStartMs < 0L ? nowMs : sessionStartMs;
        stats.sessionDurationMs = Math.max(0L, nowMs - stats.sessionStartMs);
        stats.totalGained = sessionGainTotal;
        stats.totalSpent = sessionSpendTotal;
        // Can be negative when more was spent than gained.
        stats.net = sessionGainTotal - sessionSpendTotal;
        stats.currentGainStreak = currentGainStreak;
        stats.bestGainStreak = bestGainStreak;
        stats.largestGain = largestGain;
        stats.largestSpend = largestSpend;
        stats.historySize = history.size();
        return stats;
    }

    public HistorySnapshot createSnapshot(long nowMs) {
        HistorySnapshot snapshot = new HistorySnapshot();
        snapshot.exportedAtMs = nowMs;
        snapshot.stats = getSessionStats(nowMs);
        // Integer.MAX_VALUE returns every stored entry, newest first.
        snapshot.history = getHistoryEntries(Integer.MAX_VALUE);
        return snapshot;
    }

    /**
     * Only history and session stats are replaced. Visible lines, slot snapshots and the
     * experience baseline are kept. Negative stats are clamped to 0, and entries with a null kind
     * or non-positive amount are skipped. History comes newest first, as createSnapshot writes it.
     */
    public void applySnapshot(HistorySnapshot snapshot) {
        if (snapshot == null) return;
        // Cleared first, so a snapshot without stats leaves every total at zero and the start
        // unset.
        clearSessionData();
        if (snapshot.stats != null) {
            // Taken as is without clamping, so a negative value reads as no session and the next
            // experience update restamps it.
            sessionStartMs = snapshot.stats.sessionStartMs;
            sessionGainTotal = Math.max(0, snapshot.stats.totalGained);
            sessionSpendTotal = Math.max(0, snapshot.stats.totalSpent);
            currentGainStreak = Math.max(0, snapshot.stats.currentGainStreak);
            bestGainStreak = Math.max(0, snapshot.stats.bestGainStreak);
            largestGain = Math.max(0, snapshot.stats.largestGain);
            largestSpend = Math.max(0, snapshot.stats.largestSpend);
        }
        if (snapshot.history != null) {
            for (int i = 0; i < snapshot.history.size(); i++) {
                HistoryEntry entry = snapshot.history.get(i);
                if (entry == null || entry.amount <= 0 || entry.kind == null) continue;
                // addFirst turns the newest-first list back into oldest-first order, storing the
                // given objects themselves.
                history.addFirst(entry);
            }
        }
        // Uses the current mode's limit, so an imported history larger than that is cut from the
        // oldest end.
        trimHistory();
    }

    /**
     * Leaves visible lines, slot snapshots and the experience baseline untouched.
     */
    public void clearSessionData() {
        history.clear();
        sessionStartMs = -1L;
        sessionGainTotal = 0;
        sessionSpendTotal = 0;
        currentGainStreak = 0;
        bestGainStreak = 0;
        largestGain = 0;
        largestSpend = 0;
    }

    /**
     * Example: gains of 5 and 7 give a streak of 12 and a best of 12. A following spend resets the
     * streak to 0, while the best stays 12.
     */
    private void recordHistory(int amount, NotificationKind kind, boolean gain, long timestampMs) {
        if (amount <= 0) return;
        HistoryEntry entry = new HistoryEntry();
        entry.timestampMs = timestampMs;
        entry.amount = amount;
        entry.kind = kind;
        entry.gain = gain;
        history.addLast(entry);
        if (gain) {
            sessionGainTotal += amount;
            currentGainStreak += amount;
            if (currentGainStreak > bestGainStreak) bestGainStreak = currentGainStreak;
            if (amount > largestGain) largestGain = amount;
        } else {
            sessionSpendTotal += amount;
            currentGainStreak = 0;
            if (amount > largestSpend) largestSpend = amount;
        }
        trimHistory();
    }

    private void trimHistory() {
        // The limit is read on each call, so switching to performance mode cuts history to 80 at
        // the next record or import.
        int limit = ExpViewerConfig.get().performanceMode ? HISTORY_LIMIT_PERFORMANCE : HISTORY_LIMIT_NORMAL;
        while (history.size() > limit) history.removeFirst();
    }

    public enum NotificationKind {
        GAIN,
        ENCHANT_SPEND,
        MENDING_ARMOR,
        MENDING_TOOL,
        ANVIL_ARMOR,
        ANVIL_TOOL
    }

    public static final class GainLine {
        public final long id;
        public final int amount;
        public final NotificationKind kind;
        public final long createdAtMs;

        public GainLine(long id, int amount, NotificationKind kind, long createdAtMs) {
            this.id = id;
            this.amount = amount;
            this.kind = kind;
            this.createdAtMs = createdAtMs;
        }
    }

    public static final class HistoryEntry {
        public long timestampMs;
        public int amount;
        public NotificationKind kind;
        public boolean gain;
    }

    public static final class SessionStats {
        public long sessionStartMs;
        public long sessionDurationMs;
        public int totalGained;
        public int totalSpent;
        public int net;
        public int currentGainStreak;
        public int bestGainStreak;
        public int largestGain;
        public int largestSpend;
        public int historySize;
    }

    public static final class HistorySnapshot {
        public long exportedAtMs;
        public SessionStats stats;
        public List<HistoryEntry> history;
    }

    /**
     * Holds the integer from class_1792.method_7880 and the damage value, compared only for
     * equality and difference between captures.
     */
    private static final class SlotSnapshot {
        private final int itemId;
        private final int damage;

        private SlotSnapshot(int itemId, int damage) {
            this.itemId = itemId;
            this.damage = damage;
        }

        private static SlotSnapshot from(net.minecraft.class_1799 stack) {
            return new SlotSnapshot(net.minecraft.class_1792.method_7880(stack.method_7909()), stack.method_7919());
        }
    }
}
