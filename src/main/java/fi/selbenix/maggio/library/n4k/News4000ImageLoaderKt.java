/*
 * Lists the URLs of every remote image source in a News4000View tree, depth-first, without
 * duplicates and in first-seen order. Unlike the HTML collector, it always descends into choice
 * and alternative views before subviews. A null root gives an empty list.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class News4000ImageLoaderKt {
    public static final List<String> news4000RemoteImageUrls(News4000View view) {
        // The LinkedHashSet drops repeated URLs but keeps each one at its first position, so a, b,
        // a yields [a, b].
        LinkedHashSet result = new LinkedHashSet();

        if (view != null) {
            collectRemoteImageUrls(result, view);
        }
        return CollectionsKt.toList(result);
    }

    private static final void collectRemoteImageUrls(LinkedHashSet<String> result, News4000View node) {
        News4000Content content = node.getContent();

        if ((content instanceof News4000Content.Image)) {
            News4000ImageSource source = ((News4000Content.Image)content).getSource();

            // Image content whose source is not remote adds nothing, though its subviews are still
            // searched.
            News4000ImageSource.Remote remote;
            if ((source instanceof News4000ImageSource.Remote)) {
                remote = (News4000ImageSource.Remote)source;
            }
            else {
                remote = null;
            }

            if (remote != null) {
                result.add(remote.getUrl());
            }
        }
        else if ((content instanceof News4000Content.Choices)) {
            Iterator<News4000Choice> iterator =
                ((News4000Content.Choices)content).getChoices().iterator();

            while (iterator.hasNext()) {
                News4000View choiceView = iterator.next().getView();

                collectRemoteImageUrls(result, choiceView);
            }
        }
        else if ((content instanceof News4000Content.Alternatives)) {
            Iterator<News4000Alternative> iterator =
                ((News4000Content.Alternatives)content).getAlternatives().iterator();

            while (iterator.hasNext()) {
                News4000View alternativeView = iterator.next().getView();

                collectRemoteImageUrls(result, alternativeView);
            }
        }

        // Subviews are searched after the node's own content, whatever kind that content is.
        Iterator<News4000View> iterator = node.getSubviews().iterator();
        while (iterator.hasNext()) {
            News4000View subview = iterator.next();

            collectRemoteImageUrls(result, subview);
        }
    }
}
