/*
 * Base of a chain of filters that each rewrite the item list in a shared FilterContext and then
 * hand it to the next filter. In debug mode each filter also records its name with snapshots of
 * the items before and after its own step.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.ui.game.GameConfig;

import lombok.Setter;

/** 抽象过滤器,使用责任链模式 */
@Setter
public abstract class AbstractFilter {
  protected GameConfig gameConfig;
  /** 下一个过滤器 */
  private AbstractFilter next;
  protected AbstractFilter(GameConfig gameConfig) {
    this.gameConfig = gameConfig;
  }


  /** 执行自己的过滤, 自动执行下一个过滤器 */
  public void doFilter(FilterContext context) {
    // The record is filled before and after the filter's own step, and it is added only when that
    // step finished without throwing.
    FilterContext.FilterRecord record=null;
    if (context.isDebug()) {
      record = new FilterContext.FilterRecord();
      record.setFilterName(getName());
      record.setBeforeSnapshot(context.getShortSnapshot());
      context.addDebugInfo(()->String.format("过滤器:%s\n执行前:%s\n", getName(),context.getFullSnapshot()));
    }
    try {
      doFilterInternal(context);
      if (context.isDebug()) {
        record.setAfterSnapshot(context.getShortSnapshot());
        context.addDebugInfo(()->String.format("执行后:%s\n", context.getFullSnapshot()));
      }
    } catch (Exception e) {
      // Wraps only this filter's own failure with its name. A failure further down comes from
      // next.doFilter, which is outside this try, so it passes up unwrapped.
      throw new RuntimeException("Filter [" + getName() + "] 执行异常", e);
    }
    if (context.isDebug()) {
      context.addRecord(record);
    }

    // 继续执行下一个过滤器
    if (next != null) {
      next.doFilter(context);
    }
  }

  /** 获取名字 */
  protected String getName() {
    return this.getClass().getSimpleName();
  }

  /** 执行过滤 */
  protected abstract void doFilterInternal(FilterContext context);
}
