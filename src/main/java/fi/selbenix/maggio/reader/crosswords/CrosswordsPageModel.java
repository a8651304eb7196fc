package fi.selbenix.maggio.reader.crosswords;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.ResultKt;

/** A data object representing crossword puzzle as page layer. */
public final class CrosswordsPageModel {

    /**
     * Gson key "crosswords"; one page layer may hold several puzzles.
     */
    @SerializedName("crosswords")
    private final ArrayList<CrosswordsModel> crosswords;

    public final ArrayList<CrosswordsModel> getCrosswords() {
        return crosswords;
    }

    public CrosswordsPageModel(ArrayList<CrosswordsModel> crosswords) {
        ResultKt.checkNotNullParameter(crosswords, "crosswords");
        this.crosswords = crosswords;
    }
}
