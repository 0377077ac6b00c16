// Stand-in for the engine type ResponseStartedParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class ResponseStartedParams {
}
