// Stand-in for the engine type BeforeRedirectParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class BeforeRedirectParams {
}
