/*
 * Collects statistics for items that were accepted as actions. For each of three action indexes it
 * counts card, pass and wait items and keeps running averages of their screen coordinates. A
 * repeated report for the same game and action index as the last one is ignored.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.common.match.MatchScene;
import com.pelratro.ddzzs.ui.game.Game;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public class LegalActionDataHolder {
  /**
   * Every array is indexed by the scene's action index, so that index must be 0, 1 or 2.
   */
  private final long[] cardYCount = new long[3];
  private final double[] cardYAvg = new double[3];

  private final long[] passXCount = new long[3];
  private final double[] passXAvg = new double[3];
  private final long[] passYCount = new long[3];
  private final double[] passYAvg = new double[3];

  private final long[] waitXCount = new long[3];
  private final double[] waitXAvg = new double[3];
  private final long[] waitYCount = new long[3];
  private final double[] waitYAvg = new double[3];

  private String lastAddedGameId = "NONE";
  /**
   * -1 matches no valid action index, so the very first call is never skipped as a repeat.
   */
  private int lastAddedActionIndex = -1;
  public void addLegalItems(Game game, MatchScene scene, List<MatchItem> items){
    if(items==null||items.isEmpty()){
      return;
    }
    // Only the last added game and index are remembered, so returning to an earlier index of the
    // same game counts again.
    if(StringUtils.equals(game.getId(), lastAddedGameId)&&lastAddedActionIndex== scene.getActionIndex()){
      return;
    }
    for(MatchItem item:items) {
      if ("pass".equals(item.getMatchIcon().getName())) {
        // Running mean: new average = (old average × (count − 1) + value) / count. For example, an
        // average of 10 over one item plus x = 20 gives (10 × 1 + 20) / 2 = 15.
        passXCount[scene.getActionIndex()] ++;
        passXAvg[scene.getActionIndex()] = (passXAvg[scene.getActionIndex()]*(passXCount[scene.getActionIndex()]-1)+ item.getPoint().x)/ passXCount[scene.getActionIndex()];
        passYCount[scene.getActionIndex()] ++;
        passYAvg[scene.getActionIndex()] = (passYAvg[scene.getActionIndex()]*(passYCount[scene.getActionIndex()]-1)+ item.getPoint().y)/ passYCount[scene.getActionIndex()];
      } else if ("wait".equals(item.getMatchIcon().getName())) {
        waitXCount[scene.getActionIndex()] ++;
        waitXAvg[scene.getActionIndex()] = (waitXAvg[scene.getActionIndex()]*(waitXCount[scene.getActionIndex()]-1)+ item.getPoint().x)/ waitXCount[scene.getActionIndex()];
        waitYCount[scene.getActionIndex()] ++;
        waitYAvg[scene.getActionIndex()] = (waitYAvg[scene.getActionIndex()]*(waitYCount[scene.getActionIndex()]-1)+ item.getPoint().y)/ waitYCount[scene.getActionIndex()];
      } else {
        // Card items update only the y statistics.
        cardYCount[scene.getActionIndex()] ++;
        cardYAvg[scene.getActionIndex()] = (cardYAvg[scene.getActionIndex()]*(cardYCount[scene.getActionIndex()]-1)+ item.getPoint().y)/ cardYCount[scene.getActionIndex()];
      }
    }
    // Stored after the loop, so a null or empty list leaves the last-seen key unchanged.
    this.lastAddedGameId = game.getId();
    this.lastAddedActionIndex = scene.getActionIndex();
  }

  @Override
  public String toString() {
    // One line per item kind, with each array printed in action-index order.
    return String.format("卡牌数量:%s,Y平均值:%s\n", Arrays.toString(cardYCount),Arrays.toString(cardYAvg))
            +String.format("不出数量:%s,X平均值:%s,Y平均值:%s\n", Arrays.toString(passXCount),Arrays.toString(passXAvg),Arrays.toString(passYAvg))
            +String.format("等待数量:%s,X平均值:%s,Y平均值:%s\n", Arrays.toString(waitXCount),Arrays.toString(waitXAvg),Arrays.toString(waitYAvg));
  }
}
