package com.pelratro.ddzzs.common.match;

/**
 * Tells which card region a MatchScene covers; stored in MatchScene.scene.
 */
public enum SceneEnum {
    BOTTOM_CARDS,   // (底牌)
    HAND_CARDS,   // (手牌)
    ACTION_CARDS,   // (出牌)
    ;
}
