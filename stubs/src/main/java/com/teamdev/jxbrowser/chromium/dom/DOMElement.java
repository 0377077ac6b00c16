// Stand-in for the engine type DOMElement, over a jsoup element.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;

import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DOMElement extends DOMNode implements SearchContext {

    public DOMElement(Element element) {
        super(element);
    }

    public String getAttribute(String name) {
        return element.attr(name);
    }

    /** The stand-in runs no page scripts, so no DOM event ever fires: listeners are not kept. */
    public void addEventListener(DOMEventType type, DOMEventListener listener, boolean useCapture) {
    }

    public void removeEventListener(DOMEventType type, DOMEventListener listener, boolean useCapture) {
    }

    @Override
    public DOMElement findElement(By by) {
        final Element first = by.select(element).first();
        return first == null ? null : new DOMElement(first);
    }

    @Override
    public List<DOMElement> findElements(By by) {
        return by.select(element).stream().map(DOMElement::new).collect(Collectors.toList());
    }

    /**
     * The type argument is ignored here, so the first node matched is returned whatever type is
     * asked, unlike the engine, which honours the type.
     */
    @Override
    public XPathResult evaluate(String expression, XPathResultType type) {
        final Elements found = element.selectXpath(expression);
        return new XPathResult(found.isEmpty() ? null : new DOMElement(found.first()));
    }
}
