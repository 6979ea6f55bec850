/* Stand-in for Facebook share's Sharer. */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
