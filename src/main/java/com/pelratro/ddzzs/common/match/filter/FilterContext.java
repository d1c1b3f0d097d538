/*
 * State passed along the filter chain: the current item list, which filters replace, plus records
 * and messages kept only when debug is on. It starts from every detected item of a scene match,
 * sorted by x. At the end, getFinalResult turns the remaining items into an action string.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.common.match.MatchResult;
import com.pelratro.ddzzs.common.match.SceneMatchResult;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.ui.game.Game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Getter
public class FilterContext {
  private final Game game;
  private final SceneMatchResult matchResult;
  private final boolean debug;
  // 当前有效元素集合
  @Setter private List<MatchItem> items;

  private final List<FilterRecord> filterRecords;

  private final List<String> debugInfos;

  public FilterContext(Game game, SceneMatchResult matchResult, boolean debug) {
    this.game = game;
    this.matchResult = matchResult;
    this.debug = debug;
    this.items = new ArrayList<>();
    for (MatchResult mr : matchResult.getMatchResults()) {
      // Results with a count of zero add nothing.
      if (mr.getCount() > 0) {
        items.addAll(mr.getMatchItems());
      }
    }
    // 按x坐标排序
    this.items.sort(Comparator.comparingInt(o -> o.getPoint().x));

    this.filterRecords = new ArrayList<>();
    this.debugInfos = new ArrayList<>();
  }

  public void addRecord( FilterRecord record) {
    if (debug) {
      this.filterRecords.add(record);
    }
  }

  /**
   * The message is built only in debug mode, so callers can pass costly formatting without paying
   * for it otherwise.
   */
  public void addDebugInfo(Supplier<String> infoSupplier) {
    if (debug) {
      this.debugInfos.add(infoSupplier.get());
    }
  }

  public Optional<String> getFinalResult() {
    if (items.isEmpty()) {
      return Optional.empty();
    }
    // Only the first item decides pass or wait. After ActionJudgeFilter runs, the list holds items
    // of a single group.
    if ("pass".equals(items.get(0).getMatchIcon().getName())) {
      return Optional.of("pass");
    }
    if ("wait".equals(items.get(0).getMatchIcon().getName())) {
      return Optional.of("wait");
    }
    // Cards are joined in card-index order. Then each "DD" becomes "XD", and afterwards each "XX"
    // becomes "XD"; for example, a built string "DD" comes out as "XD".
    StringBuilder action = new StringBuilder();
    items.stream()
        .sorted(Comparator.comparingInt(o -> o.getMatchIcon().getCardIndex()))
        .forEach(card -> action.append(CardsUtil.INDEX_CARD[card.getMatchIcon().getCardIndex()]));
    return Optional.of(action.toString().replace("DD", "XD").replace("XX", "XD"));
  }

  /**
   * The short form uses item names only and feeds FilterRecord; the full form uses toString and
   * feeds the debug messages.
   */
  public String getShortSnapshot() {
    return items.stream().map(MatchItem::getName).collect(Collectors.joining("|"));
  }

  public String getFullSnapshot() {
    return items.stream().map(MatchItem::toString).collect(Collectors.joining("|"));
  }

  public List<String> getRecordList() {
    return filterRecords.stream().map(FilterRecord::toString).collect(Collectors.toList());
  }

  @Data
  public static class FilterRecord {
    // 过滤器名称
    private String filterName;
    // 执行前快照
    private String beforeSnapshot;
    // 执行后快照
    private String afterSnapshot;

    @Override
    public String toString() {
      // When nothing changed, the after part prints as SAME, for example
      // "CountLimitFilter:a|b,SAME".
      return filterName
          + ":"
          + beforeSnapshot
          + ","
          + (StringUtils.equals(beforeSnapshot, afterSnapshot) ? "SAME" : afterSnapshot );
    }
  }
}
