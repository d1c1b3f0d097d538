/*
 * Decides whether the current items show a pass, a wait or a set of cards by comparing the best
 * score of each group. It narrows the context to the winning group, checking with the game that
 * the action is legal, and empties the list when no group wins.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.ui.game.Game;
import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** 判断哪种行为 */
public class ActionJudgeFilter extends AbstractFilter {
  private final Game game;

  public ActionJudgeFilter(GameConfig gameConfig, Game game) {
    super(gameConfig);
    this.game = game;
  }

  @Override
  protected void doFilterInternal(FilterContext context) {
    if (context.getItems().isEmpty()) {
      return;
    }
    // Items named "pass" and "wait" form their own groups; every other item counts as a card.
    List<MatchItem> cardsItems = new ArrayList<>();
    List<MatchItem> passItems = new ArrayList<>();
    List<MatchItem> waitItems = new ArrayList<>();
    context
        .getItems()
        .forEach(
            item -> {
              if ("pass".equals(item.getMatchIcon().getName())) {
                passItems.add(item);
              } else if ("wait".equals(item.getMatchIcon().getName())) {
                waitItems.add(item);
              } else {
                cardsItems.add(item);
              }
            });
    // Best score per group, or 0 when the group is empty, so an absent group never wins a strict
    // comparison.
    double passMaxScore =
        passItems.stream()
            .sorted(Comparator.comparingDouble(MatchItem::getScore).reversed())
            .mapToDouble(MatchItem::getScore)
            .findFirst()
            .orElse(0);
    double waitMaxScore =
        waitItems.stream()
            .sorted(Comparator.comparingDouble(MatchItem::getScore).reversed())
            .mapToDouble(MatchItem::getScore)
            .findFirst()
            .orElse(0);
    double cardsMaxScore =
        cardsItems.stream()
            .sorted(Comparator.comparingDouble(MatchItem::getScore).reversed())
            .mapToDouble(MatchItem::getScore)
            .findFirst()
            .orElse(0);

    context.addDebugInfo(
        () ->
            String.format(
                "不要[%s,%s],等待[%s,%s],牌[%s,%s]",
                passItems.size(),
                passMaxScore,
                waitItems.size(),
                waitMaxScore,
                cardsItems.size(),
                cardsMaxScore));

    // 优先判断不要字样
    if (passMaxScore > waitMaxScore && passMaxScore > cardsMaxScore) {
      context.addDebugInfo(() -> "不出最匹配");
      // The pass group wins only when it is strictly above both other groups. If the game rejects
      // the action, the code goes on to the wait and card checks instead of stopping.
      String passAction = "";
      if (game.isLegalAction(passAction)) {
        context.setItems(passItems);
        return;
      } else {
        context.addDebugInfo(()->"不出不合法");
      }
    }

    // Ties go to the cards. For example, pass 0.8, wait 0.8 and cards 0.7 skips pass, because it
    // is not strictly highest, and picks wait. Wait 0.7 against cards 0.7 falls through to the
    // cards.
    if (waitMaxScore > cardsMaxScore) {
      context.addDebugInfo(() -> "等待最匹配");
      context.setItems(waitItems);
      return;
    }

    // A card maximum of exactly 0 is treated the same as having no cards at all.
    if (cardsMaxScore != 0) {
      context.addDebugInfo(() -> "出牌最匹配");
      StringBuilder action = new StringBuilder();
      // The action string lists the cards in card-index order, whatever their screen position.
      cardsItems.stream()
          .sorted(Comparator.comparingInt(o -> o.getMatchIcon().getCardIndex()))
          .forEach(card -> action.append(CardsUtil.INDEX_CARD[card.getMatchIcon().getCardIndex()]));
      String actionString = action.toString();
      context.addDebugInfo(() -> String.format("出牌:%s", actionString));
      if (game.isLegalAction(actionString)) {
        context.setItems(cardsItems);
        return;
      }else{
        context.addDebugInfo(()->"出牌不合法");
      }
    }
    // Reached when nothing won or the chosen cards were illegal; later filters then see an empty
    // list.
    context.addDebugInfo(()->"啥也没识别到");
    context.setItems(new ArrayList<>());
  }
}
