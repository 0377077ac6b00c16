// Stand-in for the engine type RequestCompletedParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class RequestCompletedParams {
}
