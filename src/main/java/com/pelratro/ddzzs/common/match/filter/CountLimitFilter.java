/*
 * Caps the items at three, keeping either the rightmost or the leftmost ones by x position, as the
 * game config sets when the filter is built.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.Comparator;
import java.util.stream.Collectors;

public class CountLimitFilter extends AbstractFilter {

  /** 最多保留的数量 */
  private final int count;
  /** 是否要最右边的 */
  private final boolean takeRight;

  public CountLimitFilter(GameConfig gameConfig) {
    super(gameConfig);
    this.count = 3;
    this.takeRight = gameConfig.isBottomRight();
  }

  @Override
  protected void doFilterInternal(FilterContext context) {
    // Lists of three or fewer items pass through unchanged, in their current order.
    if (context.getItems().size() <= count) {
      return;
    }
    if (takeRight) {
      context.addDebugInfo(() -> "取最右侧");
      // Sorted by x descending, so the kept items come out right to left; for example, x values
      // 10, 50, 30 and 70 keep 70, 50 and 30.
      context.setItems(
          context.getItems().stream()
              .sorted((o1, o2) -> o2.getPoint().x - o1.getPoint().x)
              .limit(count)
              .collect(Collectors.toList()));
    } else {
      context.addDebugInfo(() -> "取最左侧");
      context.setItems(
          context.getItems().stream()
              .sorted(Comparator.comparingInt(o -> o.getPoint().x))
              .limit(count)
              .collect(Collectors.toList()));
    }
  }

}
