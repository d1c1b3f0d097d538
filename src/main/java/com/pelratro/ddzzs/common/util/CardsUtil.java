/*
 * Represents a hand or play as a string of rank chars, and classifies and compares plays.
 * CARD_INDEX gives each char a strength from 0 to 14, and cardsToArray turns a string into
 * per-rank counts on the same scale, which the plane, four-with-two and pair-run checks and
 * several comparisons build on. legal asks whether a string is any recognised play type, and
 * greater picks the type of the earlier play and decides whether the later play beats it. getLeft
 * and contains use count arithmetic to remove played cards from a hand or to check that a hand
 * holds them. Several checks read chars by position, so the same cards in another order can be
 * classified or compared differently.
 */
package com.pelratro.ddzzs.common.util;

import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CardsUtil {

    /**
     * Full 54-card deck in rank order: four each of the thirteen ranks from 3 up to 2, then one X
     * and one D.
     */
    public static final String INIT_CARDS = "3333444455556666777788889999TTTTJJJJQQQQKKKKAAAA2222XD";

    /**
     * Maps each rank char to its strength order 0 to 14, where lower means weaker; every count
     * array is indexed by these values, and a char missing from the map makes get return null,
     * which throws NullPointerException when unboxed.
     */
    public static final Map<Character, Integer> CARD_INDEX = new HashMap<>();

    /**
     * Inverse of CARD_INDEX: position i holds the char whose index is i, used to turn counts back
     * into a sorted string.
     */
    public static final char[] INDEX_CARD;

    static {
        CARD_INDEX.put('3', 0);
        CARD_INDEX.put('4', 1);
        CARD_INDEX.put('5', 2);
        CARD_INDEX.put('6', 3);
        CARD_INDEX.put('7', 4);
        CARD_INDEX.put('8', 5);
        CARD_INDEX.put('9', 6);
        CARD_INDEX.put('T', 7);
        CARD_INDEX.put('J', 8);
        CARD_INDEX.put('Q', 9);
        CARD_INDEX.put('K', 10);
        CARD_INDEX.put('A', 11);
        CARD_INDEX.put('2', 12);
        CARD_INDEX.put('X', 13);
        CARD_INDEX.put('D', 14);
        INDEX_CARD = new char[]{
                '3', '4', '5', '6', '7', '8', '9', 'T', 'J', 'Q', 'K', 'A', '2', 'X', 'D',
        };
    }

    /**
     * 判断一个字符串表示的牌能不能打
     * 一共有如下11种牌
     * 1. 单张
     * 2. 对子
     * 3. 王炸（小王+大王）
     * 4. 三个
     * 5. 普通炸弹
     * 6. 三带1
     * 7. 三带2
     * 8. 5张以上牌的连子
     * 9. 含3对以上的连对
     * 10. 飞机
     * 11. 四带2
     *
     * @param cards 牌
     * @return 是否合法
     */
    public static boolean legal(String cards) {
        // An empty or null string counts as legal.
        if (StringUtils.isEmpty(cards)) {// 空串
            return true;
        }
        return isSingleCard(cards)
                || isCouple(cards)
                || isKingBomb(cards)
                || isThree(cards)
                || isCommonBomb(cards)
                || is3Carry1(cards)
                || is3Carry2(cards)
                || isContinuous(cards)
                || isContinuousCouple(cards)
                || isPlane(cards)
                || is4Carry2(cards);
    }

    /**
     * Any single char counts, including X and D.
     */
    public static boolean isSingleCard(String cards) {
        return StringUtils.isNotEmpty(cards) && cards.length() == 1;
    }

    /**
     * True when the right card outranks the left, which means the right play beats the left; e.g.
     * left 3 (index 0) and right 4 (index 1) gives true, and equal ranks give false.
     */
    public static boolean singleCardGreater(String leftCards, String rightCards) {
        return CARD_INDEX.get(leftCards.charAt(0)) < CARD_INDEX.get(rightCards.charAt(0));
    }

    /**
     * Pairs compare by the first char alone, because both chars are equal.
     */
    public static boolean coupleCardsGreater(String leftCards, String rightCards) {
        return CARD_INDEX.get(leftCards.charAt(0)) < CARD_INDEX.get(rightCards.charAt(0));
    }

    /**
     * Only the first char is read, which is the triple's rank.
     */
    public static boolean threeCardsGreater(String leftCards, String rightCards) {
        return CARD_INDEX.get(leftCards.charAt(0)) < CARD_INDEX.get(rightCards.charAt(0));
    }

    /**
     * Used for both three-with-one and three-with-two: it finds the rank held exactly three times
     * in each hand and lets the right win when its triple is higher. Example: 3334 against 5553
     * finds index 0 and index 2, so the result is true.
     */
    public static boolean threeCarryGreater(String leftCards, String rightCards) {
        int[] leftCardsArray = cardsToArray(leftCards);
        int[] rightCardsArray = cardsToArray(rightCards);
        int leftIndex = -1, rightIndex = -1;
        // Both arrays have the same length, so one loop scans both; the last match wins, which
        // gives the highest such rank.
        for (int i = 0; i < leftCardsArray.length; i++) {
            if (leftCardsArray[i] == 3) {
                leftIndex = i;
            }
            if (rightCardsArray[i] == 3) {
                rightIndex = i;
            }
        }
        return rightIndex > leftIndex;
    }

    /**
     * Four of a kind compare by rank; the king bomb is handled in greater.
     */
    public static boolean commonBombGreater(String leftCards, String rightCards) {
        return CARD_INDEX.get(leftCards.charAt(0)) < CARD_INDEX.get(rightCards.charAt(0));
    }

    /**
     * Runs of different lengths never beat each other; equal-length runs compare by their first
     * char, which is the lowest card only when the string is in rank order. Example: 34567 against
     * 45678 gives 0 < 1, so true.
     */
    public static boolean continuousGreater(String leftCards, String rightCards) {
        if (leftCards.length() == rightCards.length()) {
            return CARD_INDEX.get(leftCards.charAt(0)) < CARD_INDEX.get(rightCards.charAt(0));
        }
        return false;
    }

    /**
     * Compares the rank held exactly four times; four with two singles and four with two pairs
     * differ in length and never beat each other. Example: 33334455 against 55556677 compares
     * index 0 with index 2.
     */
    public static boolean fourCarryGreater(String leftCards, String rightCards) {
        if (leftCards.length() != rightCards.length()) {
            return false;
        }
        int[] leftCardsArray = cardsToArray(leftCards);
        int[] rightCardsArray = cardsToArray(rightCards);
        int leftIndex = -1, rightIndex = -1;
        for (int i = 0; i < leftCardsArray.length; i++) {
            if (leftCardsArray[i] == 4) {
                leftIndex = i;
            }
            if (rightCardsArray[i] == 4) {
                rightIndex = i;
            }
        }
        return rightIndex > leftIndex;
    }

    /**
     * Same rule as continuousGreater: the lengths must be equal, then the first char decides.
     * Example: 334455 against 445566 gives true.
     */
    public static boolean continuousCoupleGreater(String leftCards, String rightCards) {
        if (leftCards.length() == rightCards.length()) {
            return CARD_INDEX.get(leftCards.charAt(0)) < CARD_INDEX.get(rightCards.charAt(0));
        }
        return false;
    }

    /**
     * Planes of different lengths never beat each other. With several triples, the highest rank
     * held exactly three times is used. Example: 333444 against 555666 compares index 1 with
     * index 3.
     */
    public static boolean planeGreater(String leftCards, String rightCards) {
        if (leftCards.length() != rightCards.length()) {
            return false;
        }
        int[] leftCardsArray = cardsToArray(leftCards);
        int[] rightCardsArray = cardsToArray(rightCards);
        int leftIndex = -1, rightIndex = -1;
        for (int i = 0; i < leftCardsArray.length; i++) {
            if (leftCardsArray[i] == 3) {
                leftIndex = i;
            }
            if (rightCardsArray[i] == 3) {
                rightIndex = i;
            }
        }
        return rightIndex > leftIndex;
    }

    /**
     * Two equal chars; XD is not a pair because its chars differ.
     */
    public static boolean isCouple(String cards) {
        return StringUtils.isNotEmpty(cards) && cards.length() == 2 && cards.charAt(0) == cards.charAt(1);
    }

    public static boolean isKingBomb(String cards) {
        return "XD".equals(cards);
    }

    /**
     * True for a lone X or D.
     */
    public static boolean isSingleKing(String cards) {
        return isSingleCard(cards) && ("X".equals(cards) || "D".equals(cards));
    }

    public static boolean isThree(String cards) {
        return StringUtils.isNotEmpty(cards) && (cards.length() == 3)
                && (cards.charAt(0) == cards.charAt(1)) && (cards.charAt(1) == cards.charAt(2));
    }

    public static boolean isCommonBomb(String cards) {
        if (StringUtils.isEmpty(cards)) {
            return false;
        }
        if (cards.length() != 4) {
            return false;
        }

        char first = cards.charAt(0);
        for (char c : cards.toCharArray()) {
            if (!Objects.equals(first, c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Three with one needs the triple as one block at the start or end: 3334 and 4333 pass, while
     * 3433 fails because no three neighbouring chars match.
     */
    public static boolean is3Carry1(String cards) {
        if (StringUtils.isEmpty(cards)) {
            return false;
        }
        if (cards.length() != 4) {
            return false;
        }
        char[] chars = cards.toCharArray();
        // Four of a kind is a bomb, not three with one.
        return chars[0] != chars[3] && ((chars[0] == chars[1] && chars[1] == chars[2])
                || (chars[1] == chars[2] && chars[2] == chars[3]));
    }

    public static boolean is3Carry2(String cards) {
        if (StringUtils.isEmpty(cards)) {
            return false;
        }
        if (cards.length() != 5) {
            return false;
        }
        char[] chars = cards.toCharArray();
        // Accepts a pair then a triple, or a triple then a pair, each grouped together, e.g. 33444
        // or 44433; the inequality checks keep the pair and the triple from being the same rank.
        return ((chars[0] == chars[1] && chars[1] != chars[2])
                && (chars[2] == chars[3] && chars[3] == chars[4]))
                ||
                ((chars[0] == chars[1] && chars[1] == chars[2])
                        && (chars[2] != chars[3] && chars[3] == chars[4]));
    }

    /**
     * Returns true when rightCards beats leftCards. The type of leftCards picks the branch, and
     * the right play must be the same type and higher, or any bomb; a common bomb is beaten only
     * by a higher bomb or the king bomb, and nothing beats the king bomb.
     */
    public static boolean greater(String leftCards, String rightCards) {

        // Example: left 5 against right 3 gives false, while right 5555 gives true through isBomb.
        if (isSingleCard(leftCards)) {
            return (isSingleCard(rightCards) && singleCardGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (isCouple(leftCards)) {

            return (isCouple(rightCards) && coupleCardsGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (isKingBomb(leftCards)) {
            // 王炸最大，无法压过
            return false;
        } else if (isThree(leftCards)) {

            return (isThree(rightCards) && threeCardsGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (is3Carry1(leftCards)) {

            return (is3Carry1(rightCards) && threeCarryGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (isCommonBomb(leftCards)) {

            // Example: left 3333 against right 4444 gives true, and right XD also gives true.
            return (isCommonBomb(rightCards) && commonBombGreater(leftCards, rightCards))
                    // 普通炸弹只能被更大的炸弹或王炸压过
                    || isKingBomb(rightCards);
        } else if (is3Carry2(leftCards)) {

            // Three with two reuses threeCarryGreater, which reads only the triple's rank.
            return (is3Carry2(rightCards) && threeCarryGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (isContinuous(leftCards)) {

            return (isContinuous(rightCards) && continuousGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (is4Carry2(leftCards)) {

            return (is4Carry2(rightCards) && fourCarryGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (isContinuousCouple(leftCards)) {
            return (isContinuousCouple(rightCards) && continuousCoupleGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else if (isPlane(leftCards)) {
            return (isPlane(rightCards) && planeGreater(leftCards, rightCards))
                    // 下面是炸弹情况
                    || isBomb(rightCards);
        } else {
            // 未识别的牌型只比较长度
            return rightCards.length() == leftCards.length();
        }
    }

    /**
     * Removes the played cards from init by rank counts and returns what is left, rebuilt in rank
     * order. Example: init 33345 and played 35 leave counts 3:2, 4:1, 5:0, giving 334.
     */
    public static String getLeft(String init, String played) {
        // With nothing played, init is returned as given, without the rank sorting below.
        if (StringUtils.isEmpty(played)) {
            return init;
        }
        int[] array = new int[GameConfig.CARD_COUNT];

        for (char c : init.toCharArray()) {
            array[CARD_INDEX.get(c)]++;
        }

        for (char c : played.toCharArray()) {
            int index = CARD_INDEX.get(c);
            // Playing a rank more times than init holds throws RuntimeException, so every played
            // card must be covered by init's counts.
            if (array[index] <= 0) {
                throw new RuntimeException("剩余牌不存在");
            } else {
                array[index] = array[index] - 1;
            }
        }

        StringBuilder builder = new StringBuilder();

        // Walking the counts upward from index 0 emits the weakest cards first, so this result is
        // in rank order.
        for (int i = 0; i < GameConfig.CARD_COUNT; i++) {
            while (array[i] > 0) {
                builder.append(INDEX_CARD[i]);
                array[i] = array[i] - 1;
            }
        }

        return builder.toString();
    }

    /**
     * 牌转数组表示
     *
     * @param cards 牌字符串
     * @return 数组
     */
    public static int[] cardsToArray(String cards) {
        // Counts cards per rank, e.g. 3344X gives 2 at index 0, 2 at index 1 and 1 at index 13,
        // with zero elsewhere.
        int[] array = new int[GameConfig.CARD_COUNT];

        for (char c : cards.toCharArray()) {
            array[CARD_INDEX.get(c)]++;
        }

        return array;
    }

    /**
     * 判断是否为炸弹
     *
     * @param cards 牌
     * @return true or false
     */
    public static boolean isBomb(String cards) {
        // Either the XD king bomb or four of one rank.
        return isKingBomb(cards) || isCommonBomb(cards);
    }

    /**
     * 判断是否为飞机。不包括4带2等特殊情况
     *
     * @param cards 牌
     * @return true or false
     */
    public static boolean isPlane(String cards) {
        // 飞机至少是6张
        if (StringUtils.isEmpty(cards) || cards.length() < 6) {
            return false;
        }

        int[] array = cardsToArray(cards);

        // Needs two neighbouring ranks each held exactly three times, e.g. 333444 and 33344456
        // both pass.
        for (int i = 0; i < array.length - 1; i++) {
            if (array[i] == 3 && array[i + 1] == 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否为4带2
     *
     * @param cards 牌
     * @return true or false
     */
    public static boolean is4Carry2(String cards) {
        // Only 6 or 8 cards can be four with two.
        if (cards.length() != 6 && cards.length() != 8) {
            return false;
        }

        int[] array = cardsToArray(cards);

        // fours counts ranks held four times, and pairs counts ranks held twice. Example: 33334455
        // gives fours = 1 and pairs = 2.
        int fours = 0, pairs = 0;

        for (int i = 0; i < array.length - 1; i++) {
            if (array[i] == 2) {
                pairs++;
            } else if (array[i] == 4) {
                fours++;
            }
        }

        // Six cards need exactly one rank held four times; eight cards also need exactly two ranks
        // held twice.
        return (cards.length() == 6 && fours == 1)
                || (cards.length() == 8 && fours == 1 && pairs == 2);
    }

    /**
     * 单顺：判断是否为由不少于五张的单牌组成的连续牌
     *
     * @param cards 待判断牌
     * @return true or false
     */
    public static boolean isContinuous(String cards) {
        // 至少是5张
        if (StringUtils.isEmpty(cards) || cards.length() < 5) {
            return false;
        }

        // Each char must be exactly one rank above the one before it, so the string must be sorted
        // with no repeats, and the run ends at A at the highest. Example: 34567 passes, 34568 and
        // TJQKA2 fail.
        int current = CARD_INDEX.get(cards.charAt(0));

        for (int i = 1; i < cards.length(); i++) {
            int next = CARD_INDEX.get(cards.charAt(i));
            if (next == (current + 1) && next <= CARD_INDEX.get('A')) {
                current = next;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 双顺：判断是否含有三个以上连续的对子（最大到A）
     *
     * @param cards 待判断牌
     * @return true or false
     */
    public static boolean isContinuousCouple(String cards) {
        // 至少是5张
        if (StringUtils.isEmpty(cards) || cards.length() < 5) {
            return false;
        }
        // Looks for three neighbouring ranks each held exactly twice, e.g. 334455.
        int[] array = cardsToArray(cards);

        for (int i = 0; i < array.length - 5; i++) {
            if (array[i] == 2 && array[i + 1] == 2 && array[i + 2] == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断cards是否包含must, 这里就得统计后判断了
     * <p>
     * 判断逻辑应当如下：
     * 1. 统计每个子的个数
     * 2. 同一个子：cards上的不能小于must的
     *
     * @param cards 牌
     * @param must  必须包含的牌
     * @return 是否包含
     */
    public static boolean contains(String cards, String must) {
        // An empty must is always contained; empty cards cannot then hold a non-empty must.
        if (StringUtils.isEmpty(must)) {
            return true;
        }
        if (StringUtils.isEmpty(cards)) {
            return false;
        }
        int[] cardArray = cardsToArray(cards);
        int[] mustArray = cardsToArray(must);

        // Every rank in cards must be held at least as often as in must. Example: 3345 contains 33
        // but not 333.
        for (int i = 0; i < cardArray.length; i++) {
            if (cardArray[i] < mustArray[i]) {
                return false;
            }
        }
        return true;
    }

}
