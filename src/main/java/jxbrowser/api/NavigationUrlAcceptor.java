package jxbrowser.api;

public interface NavigationUrlAcceptor {

    /**
     * @return true when the browser may load the URL
     */
    boolean acceptURL(String url);
}
