// Stand-in for the engine type CacheStorage: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class CacheStorage {
}
