/*
 * Gathers the places one icon matched, with a count and the best score seen. The no-argument
 * constructor starts count and bestScore at zero and leaves the icon and the list null. The
 * toString override reads the icon's name, so it throws NullPointerException until an icon is set.
 */
package com.pelratro.ddzzs.common.match;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class MatchResult {

    private MatchIcon matchIcon;
    private List<MatchItem> matchItems;
    private int count;
    private double bestScore;

    public MatchResult(MatchIcon matchIcon, List<MatchItem> matchItems, int count, double bestScore) {
        this.matchIcon = matchIcon;
        this.matchItems = matchItems;
        this.count = count;
        this.bestScore = bestScore;
    }

    public MatchResult() {
        count = 0;
        bestScore = 0.0;
    }

    public MatchIcon getMatchIcon() {
        return matchIcon;
    }

    public List<MatchItem> getMatchItems() {
        return matchItems;
    }

    public int getCount() {
        return count;
    }

    public double getBestScore() {
        return bestScore;
    }

    @Override
    public String toString() {
        return String.format("%s,%s,%s",
                matchIcon.getName(), count, bestScore);
    }
}
