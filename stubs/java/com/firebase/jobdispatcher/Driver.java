/* Stand-in for Firebase JobDispatcher's Driver. */
package com.firebase.jobdispatcher;

public interface Driver {
}
