/*
 * Collapses overlapping detections. Items whose rectangles overlap are grouped, and each group is
 * reduced to its highest-scoring item, so one screen position yields one item.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class DuplicateFilter extends AbstractFilter {


  public DuplicateFilter( GameConfig gameConfig) {
    super(gameConfig);
  }

  @Override
  protected void doFilterInternal(FilterContext context) {
    if (context.getItems().isEmpty()) {
      return;
    }

    // Each group holds the items that overlap by position, as decided by MatchItemGrouping. The
    // debug line joins items with "|" and groups with "#".
    List<List<MatchItem>> itemGroupListByPos =
        MatchItemGrouping.groupOverlappingRectangles(context.getItems());
    context.addDebugInfo(
        () ->
            String.format(
                "按位置重叠分组之后:%s",
                itemGroupListByPos.stream()
                    .map(
                        r ->
                            r.stream()
                                .map(MatchItem::toString)
                                .collect(Collectors.joining("|")))
                    .collect(Collectors.joining("#"))));
    // The output has one item per group, in group order. When scores tie, the stable sort keeps
    // the earlier item of the group.
    context.setItems(
        itemGroupListByPos.stream()
            .map(
                list ->
                    list.stream()
                        .sorted(Comparator.comparingDouble(MatchItem::getScore).reversed())
                        .findFirst()
                        .get())
            .collect(Collectors.toList()));
  }

}
