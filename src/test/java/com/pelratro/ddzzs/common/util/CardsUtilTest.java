/*
 * Checks CardsUtil as plain functions with no Android runtime. It covers which strings of card
 * characters form a legal play, when greater(previous, next) lets the second play beat the first,
 * and how getLeft and contains treat a hand held as a string.
 */
package com.pelratro.ddzzs.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The card rules the tracker and its legality check rest on.
 */
public class CardsUtilTest {

    @Test
    public void shapesAreLegalOrNot() {
        // The empty string counts as legal. The other cases cover singles through bombs, runs,
        // pairs in a row, a plane, and four with two.
        for (String legal : new String[]{"", "3", "44", "XD", "555", "6666", "7778", "88899", "34567", "334455", "333444", "666634"}) {
            assertTrue(legal, CardsUtil.legal(legal));
        }
        // A run of singles ends at the ace.
        for (String illegal : new String[]{"34", "3345", "34568", "XX2", "TJQKA2", "JQKA2X"}) {
            assertFalse(illegal, CardsUtil.legal(illegal));
        }
    }

    @Test
    public void onlyTheSameShapeHigherOrABombBeatsAPlay() {
        // The argument order matters: the second play must beat the first, so "3" followed by "4"
        // is true and the reverse is false.
        assertTrue(CardsUtil.greater("3", "4"));
        assertFalse(CardsUtil.greater("4", "3"));
        assertFalse(CardsUtil.greater("3", "44"));
        assertTrue(CardsUtil.greater("3334", "5556"));
        assertTrue(CardsUtil.greater("34567", "45678"));
        // A run of five cannot be answered with a run of six, even a higher one, because lengths
        // must match.
        assertFalse(CardsUtil.greater("34567", "456789"));
        // Planes and four with two beat only the same length.
        assertTrue(CardsUtil.greater("333444", "555666"));
        assertFalse(CardsUtil.greater("33344456", "555666"));
        assertFalse(CardsUtil.greater("33334455", "444456"));
        // A bomb beats a pair even though 3 ranks below K.
        assertTrue(CardsUtil.greater("KK", "3333"));
        // A bomb is beaten only by a higher bomb or the king bomb, never by three with one.
        assertFalse(CardsUtil.greater("3333", "4445"));
        assertTrue(CardsUtil.greater("3333", "4444"));
        // The king bomb ("XD") beats the highest four-card bomb, and no bomb beats it.
        assertTrue(CardsUtil.greater("2222", "XD"));
        assertFalse(CardsUtil.greater("XD", "2222"));
    }

    @Test
    public void playedCardsLeaveTheRestSortedAndMustBeHeld() {
        // Removes one card per character played, so "63453" minus "35" drops one 3 and the 5 and
        // leaves 6, 4, 3, returned sorted as "346".
        assertEquals("346", CardsUtil.getLeft("63453", "35"));
        assertEquals("3345", CardsUtil.getLeft("3345", ""));
        assertTrue(CardsUtil.contains("3345", "33"));
        // contains counts copies: the hand holds two 3s, not three.
        assertFalse(CardsUtil.contains("3345", "333"));
        // Playing a card the hand does not hold, here a second 3, throws instead of returning a
        // partial hand.
        assertThrows(RuntimeException.class, () -> CardsUtil.getLeft("345", "33"));
    }
}
