/*
 * Pairs a scene with the per-icon results found in it. The list starts empty and is filled through
 * the list that getMatchResults returns.
 */
package com.pelratro.ddzzs.common.match;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class SceneMatchResult {

    /**
     * Same strings as Constants.ICON_NAME_PASS and ICON_NAME_WAIT.
     */
    public static final String PASS = "pass";
    public static final String WAIT = "wait";

    private MatchScene matchScene;
    private List<MatchResult> matchResults;

    public SceneMatchResult(MatchScene matchScene) {
        this.matchScene = matchScene;
        this.matchResults = new ArrayList<>();
    }

    public MatchScene getMatchScene() {
        return matchScene;
    }

    public List<MatchResult> getMatchResults() {
        return matchResults;
    }

}
