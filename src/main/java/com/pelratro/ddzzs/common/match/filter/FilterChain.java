/*
 * Singly linked chain of filters: execute starts the head, and each filter then calls its
 * successor itself.
 */
package com.pelratro.ddzzs.common.match.filter;

public class FilterChain{
    private AbstractFilter head;
    private AbstractFilter tail;

    public void addFilter(AbstractFilter filter) {
        if (head == null) {
            head = filter;
            tail = filter;
        } else {
            // The new filter is linked after the current tail, so filters run in the order they
            // were added.
            tail.setNext(filter);
            tail = filter;
        }
    }

    public void execute(FilterContext context) {
        if (head != null) {
            // An empty chain leaves the context exactly as it was built.
            head.doFilter(context);
        }
    }
}
