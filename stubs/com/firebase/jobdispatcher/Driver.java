// Stand-in for Firebase JobDispatcher: the scheduler a dispatcher runs jobs on.
package com.firebase.jobdispatcher;

public interface Driver {
}
