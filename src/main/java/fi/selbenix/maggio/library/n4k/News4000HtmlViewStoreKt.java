/*
 * Collects every node of a News4000View tree whose content is HTML, paired with that HTML,
 * depth-first with each node before its descendants. Views inside Alternatives and Choices content
 * are searched only when includingChoices is true. Subviews are always searched, and a null root
 * gives an empty list.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

public final class News4000HtmlViewStoreKt {
    public static final List<Pair<News4000View, News4000Html>> news4000HtmlNodes(News4000View view, boolean includingChoices) {
        ArrayList<Pair<News4000View, News4000Html>> result = new ArrayList<>();

        if (view != null) {
            collectHtmlNodes(result, includingChoices, view);
        }
        return result;
    }

    /**
     * Within one node, alternative or choice views are visited before subviews, so their HTML
     * nodes come earlier in the list.
     */
    private static final void collectHtmlNodes(List<Pair<News4000View, News4000Html>> result, boolean includingChoices, News4000View node) {
        News4000Content content = node.getContent();

        if ((content instanceof News4000Content.Html)) {
            News4000Html sourceHtml = ((News4000Content.Html)content).getHtml();

            result.add(new Pair<>(node, sourceHtml));
        }
        else if ((content instanceof News4000Content.Alternatives)) {
            if (includingChoices) {
                Iterator<News4000Alternative> iterator =
                    ((News4000Content.Alternatives)content).getAlternatives().iterator();

                while (iterator.hasNext()) {
                    News4000View alternativeView = iterator.next().getView();

                    collectHtmlNodes(result, includingChoices, alternativeView);
                }
            }
        }
        else if ((content instanceof News4000Content.Choices)) {
            if (includingChoices) {
                Iterator<News4000Choice> iterator =
                    ((News4000Content.Choices)content).getChoices().iterator();

                while (iterator.hasNext()) {
                    News4000View choiceView = iterator.next().getView();

                    collectHtmlNodes(result, includingChoices, choiceView);
                }
            }
        }

        // Subviews are walked for every content kind, HTML included, so HTML nested below an HTML
        // node is listed as well.
        Iterator<News4000View> iterator = node.getSubviews().iterator();
        while (iterator.hasNext()) {
            News4000View subview = iterator.next();

            collectHtmlNodes(result, includingChoices, subview);
        }
    }
}
