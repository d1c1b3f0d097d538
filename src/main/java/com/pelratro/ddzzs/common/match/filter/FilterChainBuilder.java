/*
 * Builds a FilterChain from filters given in run order.
 */
package com.pelratro.ddzzs.common.match.filter;

public class FilterChainBuilder {
  /**
   * An empty argument list gives an empty chain whose execute does nothing.
   */
  public static FilterChain build(AbstractFilter... filters) {
    FilterChain chain = new FilterChain();
    for (AbstractFilter filter : filters) {
      chain.addFilter(filter);
    }
    return chain;
  }

  /**
   * Needs at least one filter; a null others array is accepted and yields a chain of one filter.
   */
  public static FilterChain chain(AbstractFilter firstFilter, AbstractFilter... others) {
    FilterChain chain = new FilterChain();
    chain.addFilter(firstFilter);
    if (others != null) {
      for (AbstractFilter filter : others) {
        chain.addFilter(filter);
      }
    }
    return chain;
  }
}
