/*
 * Three seat roles of a three-player game, each with a code, a description, a position code and a
 * card count of 20 for LANDLORD and 17 for the others. The position codes 0, 1 and 2 (LANDLORD_UP,
 * LANDLORD, LANDLORD_DOWN) set a turn order that wraps around, which the next and previous methods
 * walk. sameGroup pairs the two non-landlord roles.
 */
package com.pelratro.ddzzs.common.util;

public enum PlayerRole implements BaseEnum {
    LANDLORD("LANDLORD", "地主", 1, 20),
    LANDLORD_UP("LANDLORD_UP", "地主上家", 0, 17),
    LANDLORD_DOWN("LANDLORD_DOWN", "地主下家", 2, 17),
    ;
    private final String role;
    private final String desc;

    private final int positionCode;

    private final int cardsSize;

    PlayerRole(String role, String desc, int position, int cardsSize) {
        this.role = role;
        this.desc = desc;
        this.positionCode = position;
        this.cardsSize = cardsSize;
    }

    @Override
    public String getCode() {
        return this.role;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    /**
     * LANDLORD is grouped only with itself; two nulls also compare equal and return true.
     */
    public static boolean sameGroup(PlayerRole role1, PlayerRole role2) {
        if (role1 == role2) {
            return true;
        }
        if (role1 == LANDLORD_UP && role2 == LANDLORD_DOWN) {
            return true;
        }
        if (role1 == LANDLORD_DOWN && role2 == LANDLORD_UP) {
            return true;
        }
        return false;
    }

    public int getCardsSize() {
        return cardsSize;
    }

    public int getPositionCode() {
        return positionCode;
    }

    public PlayerRole getNextPlayerRole() {
        // Next is position plus 1, wrapping 2 back to 0; the three constants never reach the
        // default branch.
        switch (this.positionCode) {
            case 1:
                return LANDLORD_DOWN;
            case 2:
                return LANDLORD_UP;
            case 0:
                return LANDLORD;
            default:
                throw new RuntimeException("非法");
        }
    }

    public PlayerRole getPreviousPlayerRole() {
        // Previous is position minus 1, wrapping 0 to 2, the reverse of getNextPlayerRole.
        switch (this.positionCode) {
            case 1:
                return LANDLORD_UP;
            case 2:
                return LANDLORD;
            case 0:
                return LANDLORD_DOWN;
            default:
                throw new RuntimeException("非法");
        }
    }



}
