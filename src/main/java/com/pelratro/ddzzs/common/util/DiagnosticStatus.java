/*
 * success and fail both set the phase; success clears the failure count and records the time,
 * while fail adds one and keeps the reason. reset starts a new game at the hand-card phase with
 * both flags cleared. isWarning and getDisplayText turn these values into the window's warning
 * state and text.
 */
package com.pelratro.ddzzs.common.util;

/**
 * 识别循环的诊断状态: 当前阶段、连续失败次数与原因、上次成功时间, 以及是否需要手动输入底牌或选择角色.
 * The capture loop writes it and the main thread reads it for the floating window, so every field
 * is volatile.
 */
public class DiagnosticStatus {

    /**
     * Consecutive failures from which the status text is shown as a warning.
     */
    private static final int WARNING_FAILURES = 10;

    /**
     * Each phase pairs a code string, equal to the constant's name, with the Chinese text that
     * getDisplayText shows.
     */
    public enum Phase implements BaseEnum {
        WAIT_HAND_CARDS("WAIT_HAND_CARDS", "识别手牌"),
        WAIT_ROLE("WAIT_ROLE", "等待确定地主"),
        WAIT_BOTTOM_CARDS("WAIT_BOTTOM_CARDS", "识别底牌"),
        PLAYING("PLAYING", "对局中");

        private final String code;
        private final String desc;

        Phase(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getDesc() {
            return desc;
        }
    }

    /**
     * Starts at the hand-card phase, the same value that reset restores.
     */
    private volatile Phase currentPhase = Phase.WAIT_HAND_CARDS;
    private volatile int consecutiveFailures;
    private volatile String lastFailReason = "";
    /**
     * Stays zero until the first success; reset leaves it unchanged, so it carries over from one
     * game to the next.
     */
    private volatile long lastSuccessTime;
    /**
     * Changes only through its setter and reset; success and fail leave both flags alone.
     */
    private volatile boolean longTimeNoBottomCards;
    private volatile boolean needRoleSelection;

    public Phase getCurrentPhase() {
        return currentPhase;
    }

    public int getConsecutiveFailures() {
        return consecutiveFailures;
    }

    public String getLastFailReason() {
        return lastFailReason;
    }

    public long getLastSuccessTime() {
        return lastSuccessTime;
    }

    public boolean isLongTimeNoBottomCards() {
        return longTimeNoBottomCards;
    }

    public void setLongTimeNoBottomCards(boolean longTimeNoBottomCards) {
        this.longTimeNoBottomCards = longTimeNoBottomCards;
    }

    public boolean isNeedRoleSelection() {
        return needRoleSelection;
    }

    public void setNeedRoleSelection(boolean needRoleSelection) {
        this.needRoleSelection = needRoleSelection;
    }

    /**
     * 本阶段的一步成功: 清零连续失败.
     */
    public void success(Phase phase) {
        this.currentPhase = phase;
        this.consecutiveFailures = 0;
        this.lastFailReason = "";
        // Wall-clock milliseconds, so a change to the device clock also moves this value.
        this.lastSuccessTime = System.currentTimeMillis();
    }

    /**
     * 本阶段的一步失败: 记下原因并累计连续失败.
     */
    public void fail(Phase phase, String reason) {
        this.currentPhase = phase;
        // The count does not restart when the phase changes: three failures in one phase and two
        // in the next give 5, and only success or reset clears it.
        this.consecutiveFailures++;
        this.lastFailReason = reason;
    }

    public boolean isWarning() {
        // With WARNING_FAILURES at 10, nine failures in a row give false and the tenth gives true;
        // the next success clears the warning.
        return consecutiveFailures >= WARNING_FAILURES;
    }

    /**
     * 一局结束后回到初始状态, 上次成功时间保留.
     */
    public void reset() {
        this.currentPhase = Phase.WAIT_HAND_CARDS;
        this.consecutiveFailures = 0;
        this.lastFailReason = "";
        this.longTimeNoBottomCards = false;
        this.needRoleSelection = false;
    }

    /**
     * e.g. "识别底牌 失败3次:未识别到底牌", or just the phase when nothing failed.
     */
    public String getDisplayText() {
        // Zero means the last step succeeded or nothing has run since reset, so no reason is
        // shown.
        if (consecutiveFailures == 0) {
            return currentPhase.getDesc();
        }
        // The reason comes from the latest fail call; a null reason is printed as "null".
        return String.format("%s 失败%d次:%s", currentPhase.getDesc(), consecutiveFailures, lastFailReason);
    }
}
