/*
 * A Compose Saver that keeps an EditionsReaderModel across state saving by storing only its
 * spreads, as a parcelable list under the key "spreads". The edition itself is not saved; restore
 * takes it from the initial model given to the constructor.
 */
package fi.selbenix.editions.reader.editions.compose;

import android.os.Build;
import android.os.Bundle;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;

import fi.selbenix.editions.reader.editions.EditionsReaderModel;
import fi.selbenix.editions.reader.editions.EditionsSpreadModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

final class EditionsReaderModelSaver implements Saver<EditionsReaderModel, Bundle> {

    @NotNull
    private final EditionsReaderModel initialModel;

    public EditionsReaderModelSaver(@NotNull EditionsReaderModel initialModel) {
        this.initialModel = initialModel;
    }

    @Override
    public EditionsReaderModel restore(@NotNull Bundle value) {
        ArrayList spreads;
        // From API 33 the typed getParcelableArrayList overload is used; older versions use the
        // untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            spreads = value.getParcelableArrayList("spreads", EditionsSpreadModel.class);
        } else {
            spreads = value.getParcelableArrayList("spreads");
        }
        // A bundle without the key falls back to a copy of the initial model's spreads.
        if (spreads == null) {
            spreads = new ArrayList(this.initialModel.getSpreads());
        }
        return new EditionsReaderModel(this.initialModel.getEdition(), spreads);
    }

    @Override
    public Bundle save(@NotNull SaverScope saverScope, @NotNull EditionsReaderModel value) {
        Bundle bundle = new Bundle();
        // The spreads are copied into an ArrayList because putParcelableArrayList accepts only
        // that type.
        bundle.putParcelableArrayList("spreads", new ArrayList<>(value.getSpreads()));
        return bundle;
    }
}
