/*
 * Holds one cached composable lambda that draws the grid_button drawable as an Image. A getter
 * exposes it so callers reuse this single instance instead of building a new lambda on every
 * composition.
 */
package fi.selbenix.editions.reader.editions.compose;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.res.PainterResources_androidKt;

import fi.selbenix.editions.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$EditionsReaderPagesKt {
    public static final ComposableSingletons$EditionsReaderPagesKt INSTANCE = new ComposableSingletons$EditionsReaderPagesKt();
    private static Function2 lambda = new ComposableLambdaImpl(-1531300823, false, new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer changed) {
            int i = changed;
            GapComposer gapComposer = (GapComposer) composer;
            // When the changed flags allow it, the composer skips drawing and jumps to the group
            // end, reusing what was emitted before.
            if (gapComposer.shouldExecute(i & 1, (i & 3) != 2)) {
                // Passes a null content description, so accessibility services treat the image as
                // decorative.
                ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.grid_button, gapComposer, 0), null, null, null, null, 0.0f, null, gapComposer, 56, 124);
            } else {
                gapComposer.skipToGroupEnd();
            }
            return Unit.INSTANCE;
        }
    });

    public final Function2 getLambda$_1531300823$editions() {
        return lambda;
    }
}
